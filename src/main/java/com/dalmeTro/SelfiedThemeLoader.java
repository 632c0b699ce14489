/*
 * Loads the selfie-creative animated theme catalogue on a background thread and adds each theme
 * not yet downloaded to a caller-owned list shown in a grid. doInBackground decides what is new by
 * checking for a d1.png file inside each theme's local folder. showItems closes the shared
 * progress dialog, adds ThemeItem objects with zero size and padding, and refreshes
 * ThemeAniActivity's adapter.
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

public class SelfiedThemeLoader extends AsyncTask<String, String, String> {
	
	JsonParser jsonParser = new JsonParser();	
    JSONArray jsonArray = null;
   
	Activity activity;
	
	GridView gridView;
	boolean visible;
	public ArrayList<HashMap<String, String>> items;
	private static String serverUrl;
	ArrayList<ThemeItem>  list;
    // constructor
    public SelfiedThemeLoader(Activity activity,ArrayList<ThemeItem>  list,GridView gridView, boolean visible) {
		this.activity = activity;
		this.gridView = gridView;
		this.visible = visible;
		this.list=list;
		// serverUrl is static, and every constructor sets it to the same fixed catalogue URL.
		serverUrl = AppPaths.getAllThemeSelfiedCreativeUrl();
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
			// On a null response showItems still runs: it closes the dialog and reports "No New
			// Item!".
			if (json == null) {
				return "";
			}
			// Check your log cat for JSON reponse
			Log.d("All Products: ", json.toString());

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt("success");

				if (success == 1) {

					jsonArray = json.getJSONArray("table_theme_selfied_creative");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject c = jsonArray.getJSONObject(i);
						String id = c.getString("id");
						String icon = c.getString("icon");
						String url = c.getString("link");
						AppPaths.createAppDirectories();
							// A theme counts as downloaded when d1.png exists under the
							// animated-theme path built from its link; only themes without that
							// file are listed.
							if (!FileUtils.fileExists(AppPaths.getAniThemeFile(url+"/d1.png")))
							{					
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("id", id);
								map.put("icon", icon);
								map.put("link", url);
								items.add(map);
						}

					}

				} else {
					// This status adds an error toast in onPostExecute before showItems shows "No
					// New Item!".
					return "Load Error";
				}
			} catch (JSONException e) {
				// A JSON error ends parsing early; entries already collected are still shown.
				e.printStackTrace();
			}
		return null;
	}
    
    protected void onPostExecute(String result) {
		// The worker has no looper: its error is shown here, on the main thread.
		if ("Load Error".equals(result))
			Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
		showItems(result);
	}
    
    /**
	 * Updating parsed JSON data into the grid
	 * */

    protected void showItems(String args) {
	 
    	try {
    		// Dismissed before any check, so the dialog closes on every outcome.
    		ProgressDialogHelper.dismiss();
			if (items.size() == 0) {
				Toast.makeText(activity, "No New Item!", Toast.LENGTH_SHORT).show();
			}

			if (visible == false)
				return;

			if (items.size() != 0) {
				gridView.setVisibility(View.VISIBLE);
				for (int i = 0; i < items.size(); i++) {
					String url = items.get(i).get("link");
					String icon = items.get(i).get("icon");
					
					// These catalogue entries carry no size or padding, so all four values are 0.
					ThemeItem item=new ThemeItem(url,icon,0,0,0,0);
						list.add(item);					
				}
				// Called once after the loop, and only when at least one item was added.
				ThemeAniActivity.aniThemeAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
    	}
}
