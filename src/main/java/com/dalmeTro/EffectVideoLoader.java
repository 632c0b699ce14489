/*
 * Fetches the effect-video catalogue from the server on a background thread and keeps only entries
 * whose video is not yet stored locally. On the main thread it adds one tappable thumbnail per
 * entry to a horizontal strip. doInBackground fills the static items list and returns a status
 * string. onPostExecute shows a toast for "Load Error" and hands off to showItems, which builds
 * each tile through addItemView. Tapping a tile either downloads the video through
 * FileDownloadTask or, once the file exists, applies it as the current effect in the editing
 * activity.
 */
package com.dalmeTro;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalmeTro.adapter.FileDownloadTask;
import com.dalmeTro.ladyload.JsonParser;
import com.dalmeTro.model.FileUtils;
import com.dalmeTro.model.MediaKey;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EffectVideoLoader extends AsyncTask<String, String, String> {
	JsonParser jsonParser = new JsonParser();
	JSONArray jsonArray = null;

	EditVideoActivity activity;
	LinearLayout layout;
	boolean visible;
	/**
	 * Static, so every instance shares it; each doInBackground replaces it with a new list before
	 * fetching.
	 */
	public static ArrayList<HashMap<String, String>> items;
	/**
	 * Static, and every constructor rewrites it with the fixed effect-video catalogue URL.
	 */
	private static String serverUrl;

	public EffectVideoLoader(EditVideoActivity editVideoActivity,
			LinearLayout layout, boolean visible) {
		this.activity = editVideoActivity;
		this.layout = layout;
		this.visible = visible;
		serverUrl = AppPaths.getAllEffectVideoUrl();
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
		// A null response returns the empty string, which is neither null nor "Load Error".
		// onPostExecute therefore shows no toast, and showItems finds items empty and returns.
		if (json == null) {
			return "";
		}
		// Check your log cat for JSON reponse
		Log.d("All Products: ", json.toString());

		try {
			// Checking for SUCCESS TAG
			int success = json.getInt("success");

			// Any success value other than 1 ends the task with "Load Error", which onPostExecute
			// turns into a toast.
			if (success == 1) {

				jsonArray = json.getJSONArray("table_effect_video");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject c = jsonArray.getJSONObject(i);
					String id = c.getString("id");
					String icon = c.getString("icon");
					String url = c.getString("link");
					// The key "lenght" is used as is, both in the server JSON and in the map.
					// showItems reads the value back with Integer.parseInt.
					int length = c.getInt("lenght");
					// Only effects whose video file is not yet on disk are listed, so the strip
					// offers downloads rather than effects already fetched.
					if (!FileUtils.fileExists(AppPaths.getEffectVideoFile(url))) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", id);
						map.put("icon", icon);
						map.put("lenght", "" + length);
						map.put("link", url);
						items.add(map);
					}

				}

			} else {
				return "Load Error";
			}
		} catch (JSONException e) {
			// A missing key or wrong type stops the loop here. Entries added before the failure
			// stay in items and are still shown, because the method then returns null.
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
	 * Updating parsed JSON data into the effect strip
	 * */

	protected void showItems(String args) {
		try {
			// There is nothing to show when the catalogue was empty, every effect is already
			// downloaded, or the request failed.
			if (items.size() == 0)
				return;

			// With visible false the items are still parsed, but no tiles are added and the strip
			// is left as it is.
			if (visible == false)
				return;

			if (items.size() != 0) {
				layout.setVisibility(View.VISIBLE);
				String linkArr[] = new String[items.size()];
				String iconArr[] = new String[items.size()];
				for (int i = 0; i < items.size(); i++) {
					iconArr[i] = items.get(i).get("icon");
					linkArr[i] = items.get(i).get("link");
					// Reverses the string conversion done in doInBackground. A non-numeric value
					// throws here, and the empty catch below stops any further tiles from being
					// added.
					int length = Integer.parseInt(items.get(i).get("lenght"));
					addItemView(layout,
							new MediaKey(length, iconArr[i], linkArr[i]));
				}
			}
		} catch (Exception e) {
		}

	}

	public void addItemView(LinearLayout root, final MediaKey videoItem) {
		// Tile sizes scale with screen height. For a 1920-pixel screen the frame is 192 pixels
		// square, and the thumbnail and badge are 172, because 1920 × 0.09 = 172.8 is truncated by
		// the int cast.
		FrameLayout frame = FileUtils.createFrameLayout(activity, 0, 0, (int)(EditVideoActivity.screenHeight*0.1),(int) (EditVideoActivity.screenHeight*0.1));
		final ImageView thumb = FileUtils.createImageView(activity, 0,
				0,  (int)(EditVideoActivity.screenHeight*0.09),  (int)(EditVideoActivity.screenHeight*0.09));
	    String url = AppPaths.effectVideoAssetUrl(videoItem.icon);
		ImageLoader.getInstance(activity).displayImage(url, thumb,200);
		frame.addView(thumb);

		final ImageView badge = FileUtils.createImageView(activity, 0, 0,
				 (int)(EditVideoActivity.screenHeight*0.09),  (int)(EditVideoActivity.screenHeight*0.09));
		// The badge sits over the thumbnail in the same frame and is handed to FileDownloadTask
		// when the tile is tapped.
		badge.setBackgroundResource(R.drawable.icon_mark_download);
		frame.addView(badge);
		root.addView(frame);
		thumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The local file is checked again at tap time, so a tile whose video has since
				// been downloaded applies the effect instead of starting another download.
				if (!FileUtils.fileExists(AppPaths.getEffectVideoFile(videoItem.link))) {
					Bitmap bm = FileUtils.getBitmapFromImageView(thumb);
					if (bm != null)
						FileUtils.saveBitmap(bm,AppPaths.getEffectVideoDir()  , videoItem.icon);
					FileUtils.recycleBitmap(bm);
					final ProgressDialog progressDialog = new ProgressDialog(activity);
					progressDialog.setMessage("Downloading file. Please wait...");
					progressDialog.setIndeterminate(false);
					progressDialog.setMax(100);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setCancelable(true);
					final FileDownloadTask task = new FileDownloadTask(activity, badge, progressDialog, AppPaths.effectVideoAssetUrl(videoItem.link),videoItem.link);
					task.execute();
					progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialogInterface) {
									// Dismissing the dialog before the task reports finished
									// counts as a cancel: the task is stopped and the saved
									// thumbnail is removed. A finished task leaves both alone.
									if (!task.isFinished()) {
										Toast.makeText(activity,
												"Download Canceled",
												Toast.LENGTH_SHORT)
												.show();
										task.cancel();
										FileUtils.deleteFile(new File(AppPaths
												.getEffectVideoDir()
												+ "/"
												+ videoItem.icon));
									}
								}
							});

				} else {
					// An effect whose length is 0 is never applied.
					if (videoItem.length != 0) {
						activity.applyEffect(videoItem);
						EditVideoActivity.session.currentEffect=videoItem;
					}
				}
			}
		});

	}
}
