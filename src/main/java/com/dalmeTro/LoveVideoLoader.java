/*
 * Fetches the love-video-maker theme catalogue from a URL given by the caller. Every theme not yet
 * stored locally is appended to a list that backs ListFrameActivity's adapter. doInBackground
 * parses the JSON into string maps on the worker thread. onPostExecute reports a "Load Error"
 * status, then showItems turns each map into a ThemeItem with float size and padding.
 */
package com.dalmeTro;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dalmeTro.adapter.ThemeItem;
import com.dalmeTro.ladyload.JsonParser;
import com.dalmeTro.model.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoveVideoLoader extends AsyncTask<String, String, String> {
	
	JsonParser jsonParser = new JsonParser();	
    JSONArray jsonArray = null;
   
	Activity activity;
	String style;
	ArrayList<ThemeItem>  list;
	public ArrayList<HashMap<String, String>> items;
	/**
	 * Static: every instance of this class fetches the URL passed to the most recent constructor
	 * call.
	 */
	private static String serverUrl;
    
    // constructor
    public LoveVideoLoader(Activity activity, String url, ArrayList<ThemeItem>  list) {
		this.activity = activity;
		this.list = list;
		serverUrl = url;
	}
    
    
    @Override
	protected String doInBackground(String... args) {
		// The whole request and parse sit inside one catch of Exception. A network or JSON failure
		// is printed, and the task returns null with whatever items it had collected.
		try {

			// Building Parameters
			items = new ArrayList<HashMap<String, String>>();
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// getting JSON string from URL
			JSONObject json = jsonParser.makeHttpRequest(serverUrl, "GET", params);

			// Returning the empty string skips the error toast; showItems then sees no items and
			// shows "No New Item!".
			if (json == null) {
				return "";
			}
			// Check your log cat for JSON reponse
			Log.d("All Products: ", json.toString());

			// Checking for SUCCESS TAG
			int success = json.getInt("success");

			if (success == 1) {

				jsonArray = json.getJSONArray("table_love_video_maker_2018");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject c = jsonArray.getJSONObject(i);
					String id = c.getString("id");
					String icon = c.getString("icon");
					String url = c.getString("link");
					String w = c.getString("size_w");
					String h = c.getString("size_h");
					String x = c.getString("pad_x");
					String y = c.getString("pad_y");
					// Runs once per entry, before checking whether that theme's file is already on
					// disk.
					AppPaths.createAppDirectories();
						if (!FileUtils.fileExists(AppPaths.getBorderThemeFile(url)))
						{					
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("id", id);
							map.put("icon", icon);
							map.put("link", url);
							map.put("size_w", ""+w);
							map.put("size_h", ""+h);
							map.put("pad_x", ""+x);
							map.put("pad_y", ""+y);
							items.add(map);
					}

				}

			} else {
				return "Load Error";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// The worker has no looper: its error is shown here, on the main thread.
		if ("Load Error".equals(result))
			Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
		showItems(result);
	}
	
	
	/**
	 * Updating parsed JSON data into the list
	 * */

    protected void showItems(String args) {
	 

	  // This is also reached after a failed request, so a "Load Error" toast can be followed by
	  // this one.
	  if(items.size() == 0)
	  {
	  
	  Toast.makeText(activity, "No New Item!", Toast.LENGTH_SHORT).show();
	  }
	  if(items.size() !=0)
	  {
		 
		  for(int i=0;i<items.size();i++)
   			{		   				
   				String url = items.get(i).get("link");
   				String icon= items.get(i).get("icon");
   				// A non-numeric size or padding throws NumberFormatException here, and nothing in
   				// this method catches it.
   				float w=Float.parseFloat(items.get(i).get("size_w"));
				float h=Float.parseFloat(items.get(i).get("size_h"));
				float x=Float.parseFloat(items.get(i).get("pad_x"));
   				float y=Float.parseFloat(items.get(i).get("pad_y"));
   					ThemeItem item=new ThemeItem(url,icon,w,h,x,y);
    					list.add(item);
    					// The adapter is refreshed after each added item rather than once at the
    					// end.
    					ListFrameActivity.frameAdapter.notifyDataSetChanged();
   				
   					
   			}
		  
	  
	  }
	

				}
}
