/*
 * Fetches the sticker-group catalogue in the background and keeps the groups whose style folder
 * has no icon_style.png yet. On the main thread these are appended as DownloadInfo entries to a
 * caller-owned list backing a ThumbnailAdapter. doInBackground fills the static items list and
 * returns a status. onPostExecute toasts "Load Error" and hands off to showItems, which reveals
 * the given view and refreshes the adapter.
 */
package com.dalmeTro;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dalmeTro.adapter.ThumbnailAdapter;
import com.dalmeTro.ladyload.JsonParser;
import com.dalmeTro.model.DownloadInfo;
import com.dalmeTro.model.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerGroupLoader extends AsyncTask<String, String, String> {

	JsonParser jsonParser = new JsonParser();
	JSONArray jsonArray = null;
   
	ThemeLibrarySticker context;
	/**
	 * Static, so all instances share it; each doInBackground replaces it before fetching.
	 */
	public static ArrayList<HashMap<String, String>> items;
	private static String serverUrl;
	ThumbnailAdapter adapter;
	View view;
	ArrayList<DownloadInfo> stickers;
	boolean visible;

	public StickerGroupLoader(ThemeLibrarySticker context,
			ThumbnailAdapter adapter, ArrayList<DownloadInfo> stickers, View view,
			boolean visible) {
		this.context = context;
		this.view = view;
		this.adapter = adapter;
		this.stickers = stickers;
		this.visible = visible;
		serverUrl = AppPaths.getAllGroupStickerUrl();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... arg0) {
		// Building Parameters
		items = new ArrayList<HashMap<String, String>>();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// getting JSON string from URL
		JSONObject json = jsonParser.makeHttpRequest(serverUrl, "GET", params);
		// An empty-string result shows no toast, and showItems returns early because items is
		// empty.
		if (json == null) {
			return "";
		}
		// Check your log cat for JSON reponse
		Log.d("All Products: ", json.toString());

		try {
			// Checking for SUCCESS TAG
			int success = json.getInt("success");

			if (success == 1) {

				jsonArray = json.getJSONArray("table_group_sticker");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject c = jsonArray.getJSONObject(i);
					String id = c.getString("id");
					String icon = c.getString("icon");
					String style = c.getString("style");
					String name = c.getString("name");
					String url = c.getString("link");
					// A group counts as downloaded when icon_style.png exists in the sticker
					// directory under its style name. For style "love", the path checked is the
					// sticker directory plus "/love/icon_style.png".
					if (!FileUtils.fileExists(AppPaths.getStickerDir()+ "/" + style+ "/icon_style.png")) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", id);
						map.put("icon", icon);
						map.put("style", ""+style);
						map.put("name", ""+name);
						map.put("link", ""+url);
						items.add(map);
					}

				}

			} else {
				return "Load Error";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void onPostExecute(String result) {
		// The worker has no looper: its error is shown here, on the main thread.
		if ("Load Error".equals(result))
			Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
		showItems(result);
	}

	/**
	 * Updating parsed JSON data into the sticker list
	 * */

	protected void showItems(String args) {
		try {
			// Empty results, whether from a failed request or from every group already being
			// present, leave the view hidden and the list unchanged.
			if (items.size() == 0)
				return;

			// With visible false nothing is added, even though items were parsed.
			if (visible == false)
				return;

			if (items.size() != 0) {
				view.setVisibility(View.VISIBLE);
				for (int i = 0; i < items.size(); i++) {
					// DownloadInfo takes icon, style, name and link, in that order.
					stickers.add(new DownloadInfo(items.get(i).get("icon"), items.get(i).get("style"),
									items.get(i).get("name"), items.get(i).get("link")));
					// The adapter is notified after each added group rather than once at the end.
					adapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
		}

	}
}
