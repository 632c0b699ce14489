/*
 * Loads the love-video-maker theme catalogue in the background and appends each theme not yet
 * present locally to a caller-owned list shown in a grid. doInBackground builds items from the
 * JSON, keeping each entry's size and padding as strings. showItems then closes the shared
 * progress dialog, converts those strings to floats for ThemeItem objects and refreshes
 * ThemeActivity's adapter.
 */
package com.dalmeTro;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.dalmeTro.adapter.ThemeItem;
import com.dalmeTro.ladyload.JsonParser;
import com.dalmeTro.model.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoveVideoGridLoader extends AsyncTask<String, String, String> {
	
	JsonParser jsonParser = new JsonParser();	
    JSONArray jsonArray = null;
   
	Activity activity;
	
	GridView gridView;
	boolean visible;
	/**
	 * Replaced with a fresh list at the start of each doInBackground and read by showItems on the
	 * main thread.
	 */
	public ArrayList<HashMap<String, String>> items;
	private static String serverUrl;
	ArrayList<ThemeItem>  list;
    // constructor
    public LoveVideoGridLoader(Activity activity,ArrayList<ThemeItem>  list,GridView gridView, boolean visible) {
		this.activity = activity;
		this.gridView = gridView;
		this.visible = visible;
		this.list=list;
		// serverUrl is static, so each new loader sets it for all instances.
		serverUrl = AppPaths.getAllVideoMakerUrl();
	}
    
    @Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
    
    @Override
	protected String doInBackground(String... args) {
    	// Building Parameters
			items = new ArrayList<HashMap<String, String>>();
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// getting JSON string from URL
			JSONObject json = jsonParser.makeHttpRequest(serverUrl, "GET", params);
			// With no response, the empty string is returned and showItems then reports "No New
			// Item!".
			if (json == null) {
				return "";
			}
			// Check your log cat for JSON reponse
			Log.d("All Products: ", json.toString());

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt("success");

				// There is no else branch, so a success value other than 1 returns null and looks
				// like an empty catalogue, with no error toast.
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
						// Makes sure the app directories exist before the local file check; it
						// runs once per entry.
						AppPaths.createAppDirectories();
							// Themes whose file already exists under the border-theme path are
							// skipped.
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

				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return null;
	}
    
    protected void onPostExecute(String result) {
		showItems(result);
	}
    
    /**
	 * Updating parsed JSON data into the grid
	 * */

    protected void showItems(String args) {
	 
    	try {
    		// The progress dialog is closed first, so it is dismissed even when nothing is added
    		// or visible is false.
    		ProgressDialogHelper.dismiss();
			if (items.size() == 0) {
				Toast.makeText(activity, "No New Item!", Toast.LENGTH_SHORT).show();
			}

			// When visible is false the empty-list toast can still appear, but the grid is not
			// touched.
			if (visible == false)
				return;

			if (items.size() != 0) {
				gridView.setVisibility(View.VISIBLE);
				for (int i = 0; i < items.size(); i++) {
					String url = items.get(i).get("link");
					String icon = items.get(i).get("icon");
					// A non-numeric value throws here and the empty catch swallows it. Items
					// already appended to the list stay there, but the adapter is not notified.
					float w=Float.parseFloat(items.get(i).get("size_w"));
					float h=Float.parseFloat(items.get(i).get("size_h"));
					float x=Float.parseFloat(items.get(i).get("pad_x"));
					float y=Float.parseFloat(items.get(i).get("pad_y"));
					ThemeItem item=new ThemeItem(url,icon,w,h,x,y);
						list.add(item);					
				}
				// Notified once, after all items are added; this reads the static adapter on
				// ThemeActivity.
				ThemeActivity.themeAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
    	}
}
