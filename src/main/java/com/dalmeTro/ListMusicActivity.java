/*
 * Shows a title bar and a list of music entries for the editor. Local file names are listed first.
 * MusicListTask then fetches the online table in the background and appends its links to the same
 * names list the adapter reads. A tap on an entry whose file is in the music folder returns its
 * path, together with EditVideoActivity.session.url, as the result.
 */
package com.dalmeTro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeTro.adapter.MusicOnlineAdapter;
import com.dalmeTro.ladyload.JsonParser;
import com.dalmeTro.model.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Music for the video being edited: the tracks of the music folder, then the online tracks not
 * stored yet (each with its download button). Picking a stored track returns it with the video.
 */
public class ListMusicActivity extends Activity {
	public static int screenWidth;
	public static int screenHeight;

	float duration;
	ArrayList<String> names = new ArrayList<String>();
	MusicOnlineAdapter adapter;
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		FrameLayout rootLayout = new FrameLayout(this);
		setContentView(rootLayout);

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// Defaults to 1 when the extra is missing, and is shown in the title as seconds per photo.
		duration = getIntent().getFloatExtra("DURATION_FRAME", 1);

		TextView title = new TextView(this);
		LayoutParams titleParams = new LayoutParams(screenWidth, (int) (screenHeight * 0.08));
		titleParams.gravity = Gravity.TOP;
		title.setLayoutParams(titleParams);
		title.setGravity(Gravity.CENTER);
		title.setText("Music (" + duration + " s a photo)");
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title.setBackgroundColor(Color.parseColor("#2c3947"));
		rootLayout.addView(title);

		listView = new ListView(this);
		// The title takes the top 8% and the list fills the rest. At a height of 1920 the title is
		// 153 px and the list is 1767 px, starting at 153.
		LayoutParams listParams = new LayoutParams(screenWidth, screenHeight - (int) (screenHeight * 0.08));
		listParams.gravity = Gravity.TOP;
		listParams.topMargin = (int) (screenHeight * 0.08);
		listView.setLayoutParams(listParams);
		rootLayout.addView(listView);

		File[] files = new File(AppPaths.getMusicDir()).listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				// Only plain files whose names do not start with "." are listed, in the path order
				// set by the sort above.
				if (file.isFile() && !file.getName().startsWith(".")) {
					names.add(file.getName());
				}
			}
		}
		// The adapter reads the names list itself, so entries appended later show up after
		// notifyDataSetChanged.
		adapter = new MusicOnlineAdapter(this, names, true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = AppPaths.getMusicFile(names.get(position));
				// A track still online is fetched with its download button first.
				if (!FileUtils.fileExists(path)) {
					return;
				}
				Intent data = new Intent();
				// "linkAudio" carries the chosen track's path and "link_video" carries the video
				// of the current edit session.
				data.putExtra("linkAudio", path);
				data.putExtra("link_video", EditVideoActivity.session.url);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		new MusicListTask().execute();
	}

	/**
	 * Reads the online music table and adds the tracks that are not in the list yet.
	 */
	class MusicListTask extends AsyncTask<Void, Void, ArrayList<String>> {
		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			ArrayList<String> links = new ArrayList<String>();
			JSONObject json = new JsonParser().makeHttpRequest(AppPaths.getAllMusicUrl(), "GET",
					new ArrayList<NameValuePair>());
			// Any failure, including a missing "success" field, ends parsing silently. Links read
			// before the failure are still returned.
			try {
				if (json != null && json.getInt("success") == 1) {
					JSONArray rows = json.getJSONArray("table_music");
					for (int i = 0; i < rows.length(); i++) {
						links.add(rows.getJSONObject(i).getString("link"));
					}
				}
			} catch (Exception e) {
			}
			return links;
		}

		@Override
		protected void onPostExecute(ArrayList<String> links) {
			// Runs on the UI thread, so it can change the adapter's list. A link equal to a name
			// already listed is not added twice.
			for (String link : links) {
				if (!names.contains(link)) {
					names.add(link);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
}
