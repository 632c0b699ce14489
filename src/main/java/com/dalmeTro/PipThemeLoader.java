/*
 * Fetches a picture-in-picture theme catalogue from a URL given by the caller. Only themes that
 * match the requested style and are not yet stored locally are appended to a list backing
 * ListFrameActivity's adapter. Parsing runs in doInBackground and fills items with string maps.
 * onPostExecute shows a toast for "Load Error", then showItems converts each map to a ThemeItem,
 * parsing size and padding as floats.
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

public class PipThemeLoader extends AsyncTask<String, String, String> {
	
	JsonParser jsonParser = new JsonParser();	
    JSONArray jsonArray = null;
   
	Activity activity;
	String style;
	ArrayList<ThemeItem>  list;
	public ArrayList<HashMap<String, String>> items;
	/**
	 * Static, so every instance uses the URL from the latest constructor call.
	 */
	private static String serverUrl;
    
    // constructor
    public PipThemeLoader(Activity activity, String style, String url, ArrayList<ThemeItem>  list) {
		this.activity = activity;
		// Compared with each entry's "style" field using equals, so matching is exact and
		// case-sensitive.
		this.style = style;
		this.list = list;
		serverUrl = url;
	}
    
    
    @Override
	protected String doInBackground(String... args) {
		// A single catch of Exception covers both the request and the parse. After a failure the
		// task returns null, keeping any entries collected so far.
		try {

			// Building Parameters
			items = new ArrayList<HashMap<String, String>>();
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// getting JSON string from URL
			JSONObject json = jsonParser.makeHttpRequest(serverUrl, "GET", params);

			if (json == null) {
				return "";
			}
			// Check your log cat for JSON reponse
			Log.d("All Products: ", json.toString());

			// Checking for SUCCESS TAG
			int success = json.getInt("success");

			if (success == 1) {

				jsonArray = json.getJSONArray("table_theme_music_editor_pip_2");


					
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject c = jsonArray.getJSONObject(i);
					String id = c.getString("id");
					String icon = c.getString("icon");
					String url = c.getString("link");
					String w = c.getString("size_w");
					String h = c.getString("size_h");
					String x = c.getString("pad_x");
					String y = c.getString("pad_y");
					String itemStyle=c.getString("style");
					AppPaths.createAppDirectories();
						// Two filters apply: the theme file must be absent locally, and the
						// entry's style must equal the requested one. For example, with style "2"
						// an entry styled "1" is dropped even if it has not been downloaded.
						if (!FileUtils.fileExists(AppPaths.getBorderThemeFile(url)))
						{	
							if(itemStyle.equals(style))
							{
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("id", id);
							map.put("icon", icon);
							map.put("link", url);
							map.put("size_w", ""+w);
							map.put("size_h", ""+h);
							map.put("pad_x", ""+x);
							map.put("pad_y", ""+y);
							map.put("style", ""+itemStyle);
							items.add(map);
							}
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
	 

	  if(items.size() == 0)
	  
	  {
		  
		  // Shown when no entry was kept: after a failed request, when no style matched, or when
		  // every matching theme is already downloaded.
		  Toast.makeText(activity, "Update Soon!. Please comeback A few days!", Toast.LENGTH_SHORT).show();
	  }
	  if(items.size() !=0)
	  {
		 
		  for(int i=0;i<items.size();i++)
   			{		   				
   				String url = items.get(i).get("link");
   				String icon= items.get(i).get("icon");
   				// A non-numeric value throws NumberFormatException, and this method has no catch.
   				float w=Float.parseFloat(items.get(i).get("size_w"));
				float h=Float.parseFloat(items.get(i).get("size_h"));
				float x=Float.parseFloat(items.get(i).get("pad_x"));
   				float y=Float.parseFloat(items.get(i).get("pad_y"));
   					ThemeItem item=new ThemeItem(url,icon,w,h,x,y);
    					list.add(item);
    					// The static adapter is notified once per added item.
    					ListFrameActivity.frameAdapter.notifyDataSetChanged();
   				
   					
   			}
	  }

				}
}
