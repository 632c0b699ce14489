/*
 * The request and the filtering run in doInBackground, collecting LibraryItem rows. onPostExecute
 * adds them on the UI thread only if activity.selectedFolder still equals this task's folder. The
 * folder is also sent as a query parameter.
 */
package com.dalmeTro;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.dalmeTro.ladyload.JsonParser;
import com.dalmeTro.model.FileUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the online stickers of one style and adds those not stored yet to the editor's sticker
 * row, unless another style has been opened meanwhile.
 */
public class SubStickerLoadTask extends AsyncTask<String, String, String> {

	JsonParser jsonParser = new JsonParser();
	EditNewPhotoActivity activity;
	LinearLayout layout;
	String folder;
	ArrayList<LibraryItem> items = new ArrayList<LibraryItem>();

	public SubStickerLoadTask(EditNewPhotoActivity activity, LinearLayout layout, String folder) {
		this.activity = activity;
		this.layout = layout;
		this.folder = folder;
	}

	@Override
	protected String doInBackground(String... args) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("folder", folder));
		JSONObject json = jsonParser.makeHttpRequest(AppPaths.getAllSubStickerUrl(), "GET", params);
		// With no response, items stays empty, so onPostExecute only hides the bar when the folder
		// still matches.
		if (json == null) {
			return "";
		}
		try {
			if (json.getInt("success") == 1) {
				// The table holds the stickers of every style: only this style's rows are kept.
				JSONArray jsonArray = json.getJSONArray("table_sub_sticker");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject c = jsonArray.getJSONObject(i);
					String name = c.getString("name");
					if (folder.equals(c.getString("folder"))
							&& !FileUtils.exists(AppPaths.getStickerFile(folder) + "/" + name)) {
						items.add(new LibraryItem(name, folder));
					}
				}
			}
		} catch (JSONException e) {
			Log.e("SubStickerLoadTask", "" + e.getMessage());
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// A stale result leaves folderLoadingBar alone, so the bar of the newer style's load is
		// not hidden early.
		if (!folder.equals(activity.selectedFolder)) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			activity.addLibraryItem(layout, items.get(i));
		}
		activity.folderLoadingBar.setVisibility(View.INVISIBLE);
	}
}
