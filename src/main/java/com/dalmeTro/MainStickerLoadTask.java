/*
 * Runs the request and the JSON parsing in doInBackground, collecting StyleItem rows in items. It
 * adds them to the layout only in onPostExecute, on the UI thread. The editor's stickerLoadingBar
 * is hidden after the rows are added, even when none were found.
 */
package com.dalmeTro;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.dalmeTro.ladyload.JsonParser;
import com.dalmeTro.model.FileUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the online sticker styles and adds each to the editor's style row. With checkDownload,
 * a style already stored in the sticker folder is left out, as the editor has listed it.
 */
public class MainStickerLoadTask extends AsyncTask<String, String, String> {

	JsonParser jsonParser = new JsonParser();
	EditNewPhotoActivity activity;
	LinearLayout layout;
	boolean checkDownload;
	ArrayList<StyleItem> items = new ArrayList<StyleItem>();

	public MainStickerLoadTask(EditNewPhotoActivity activity, LinearLayout layout, boolean checkDownload) {
		this.activity = activity;
		this.layout = layout;
		this.checkDownload = checkDownload;
	}

	@Override
	protected String doInBackground(String... args) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject json = jsonParser.makeHttpRequest(AppPaths.getAllMainStickerUrl(), "GET", params);
		// With no response, items stays empty, so onPostExecute only hides the loading bar.
		if (json == null) {
			return "";
		}
		try {
			if (json.getInt("success") == 1) {
				JSONArray jsonArray = json.getJSONArray("table_main_sticker");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject c = jsonArray.getJSONObject(i);
					String folder = c.getString("folder");
					// A style counts as stored when its icon_style.png is in its sticker folder.
					if (checkDownload && FileUtils.exists(AppPaths.getStickerFile(folder) + "/icon_style.png")) {
						continue;
					}
					items.add(new StyleItem(c.getString("icon"), folder, c.getString("title")));
				}
			}
		} catch (JSONException e) {
			// Parsing stops at the first bad row. Rows read before it are still added.
			Log.e("MainStickerLoadTask", "" + e.getMessage());
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		for (int i = 0; i < items.size(); i++) {
			activity.addStyleItem(layout, items.get(i));
		}
		activity.stickerLoadingBar.setVisibility(View.INVISIBLE);
	}
}
