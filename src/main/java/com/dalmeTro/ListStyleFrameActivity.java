/*
 * Fetches the frame-style table in the background while a wait dialog shows, then fills a
 * two-column grid. addTitledGrid lays out the title bar and grid, and ListFrameActivity uses it
 * too. StyleLoader builds the rows off the UI thread. Its onPostExecute closes the dialog, reports
 * an empty result and appends the rows to the list StyleAdapter already holds.
 */
package com.dalmeTro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.GridView;
import android.widget.Toast;

import com.dalmeTro.adapter.ItemLabel;
import com.dalmeTro.adapter.StyleAdapter;
import com.dalmeTro.ladyload.JsonParser;
import com.dalmeTro.model.FileUtils;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Photo frame styles from get_style_frame_editor_golbal.php; a style opens ListFrameActivity
 * (StyleAdapter builds that intent).
 */
public class ListStyleFrameActivity extends Activity {
	int screenWidth, screenHeight;

	ArrayList<ItemLabel> items = new ArrayList<ItemLabel>();
	StyleAdapter styleAdapter;
	GridView gridView;
	FrameLayout rootLayout;
	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		rootLayout = new FrameLayout(this);
		setContentView(rootLayout);
		gridView = addTitledGrid(this, rootLayout, screenWidth, screenHeight);

		// Style icons are shown 2:1 in two columns
		styleAdapter = new StyleAdapter(this, items, screenWidth / 2, screenWidth / 4);
		gridView.setAdapter(styleAdapter);

		AppPaths.createAppDirectories();
		progressDialog = ProgressDialogHelper.show(this, "Please Wait..", true);
		progressDialog.show();
		new StyleLoader().execute();
	}

	/** The library title bar over a two-column grid, the layout of the style and frame lists. */
	static GridView addTitledGrid(Activity activity, FrameLayout rootLayout, int screenWidth, int screenHeight) {
		rootLayout.setBackgroundColor(Color.parseColor("#494948"));
		// Keeps the title art's 1440:219 proportion. Multiplying first keeps integer precision,
		// since 219 / 1440 alone would be 0. At a width of 1080 the bar is 1080 * 219 / 1440 = 164
		// px.
		int titleHeight = screenWidth * 219 / 1440;
		FrameLayout titleBar = FileUtils.createFrameLayout(activity, 0, 0, screenWidth, titleHeight);
		titleBar.setBackgroundResource(R.drawable.title_library);
		rootLayout.addView(titleBar);

		GridView gridView = new GridView(activity);
		// The grid starts right under the bar and takes the remaining height, for example 1920 -
		// 164 = 1756 px.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, screenHeight - titleHeight);
		params.gravity = Gravity.TOP;
		params.topMargin = titleHeight;
		gridView.setLayoutParams(params);
		gridView.setNumColumns(2);
		rootLayout.addView(gridView);
		return gridView;
	}

	/**
	 * Reads the style table; each row becomes ItemLabel(link, style, icon).
	 */
	class StyleLoader extends AsyncTask<Void, Void, ArrayList<ItemLabel>> {
		@Override
		protected ArrayList<ItemLabel> doInBackground(Void... args) {
			ArrayList<ItemLabel> styles = new ArrayList<ItemLabel>();
			JSONObject json = new JsonParser().makeHttpRequest(AppPaths.getStyleFrameEditorGlobalUrl(), "GET", new ArrayList<NameValuePair>());
			try {
				// A null response or a success other than 1 leaves the list empty. A parse error
				// keeps the rows read before it.
				if (json != null && json.getInt("success") == 1) {
					JSONArray rows = json.getJSONArray("table_style_frame_editor_golbal");
					for (int i = 0; i < rows.length(); i++) {
						JSONObject row = rows.getJSONObject(i);
						styles.add(new ItemLabel(row.getString("link"), row.getString("style"), row.getString("icon")));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return styles;
		}

		@Override
		protected void onPostExecute(ArrayList<ItemLabel> styles) {
			// The dialog is closed in every case, before the empty-list toast.
			progressDialog.dismiss();
			// An empty list covers both a failed request and an empty table, so one message serves
			// both.
			if (styles.size() == 0) {
				Toast.makeText(ListStyleFrameActivity.this, "Can't load styles", Toast.LENGTH_SHORT).show();
			}
			// Appending to items, the list StyleAdapter was built on, and then notifying the
			// adapter makes the rows appear.
			items.addAll(styles);
			styleAdapter.notifyDataSetChanged();
		}
	}
}
