/*
 * Lists the files of the output and photocollage folders in one grid under two tabs. Both tabs
 * merge the two folders through listFiles and re-sort the merged list. showVideos then drops
 * non-.mp4 files and binds its own click listener, while showAll clears that listener and leaves
 * taps to SaveItemAdapter. onCreate must create both tabs and the grid before calling showVideos,
 * since selectTab and the adapters use them.
 */
package com.dalmeTro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.dalmeTro.adapter.SaveItemAdapter;
import com.dalmeTro.adapter.ThemeItem;
import com.dalmeTro.adapter.VideoFileAdapter;
import com.dalmeTro.collagephoto.ImageFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * "My creations": a two-column grid with two tabs. "Videos" lists the saved videos of the output
 * and photocollage folders (a tap opens SaveActivity); "All" lists every saved file of those
 * folders (SaveItemAdapter opens the matching save screen). Newest first.
 */
public class MyVideoActivity extends Activity {

	public static int screenWidth;
	int screenHeight;
	FrameLayout rootLayout;
	GridView grid;
	TextView videoTab;
	TextView allTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must run before setContentView below, since window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		rootLayout = new FrameLayout(this);
		rootLayout.setBackgroundColor(Color.parseColor("#2c3947"));
		setContentView(rootLayout);

		// Same 8% height as the bar from ImageFactory.addTopBar. The tabs sit in a second band of
		// that height, and the grid starts at twice it.
		int barHeight = (int) (screenHeight * 0.08);
		ImageFactory.addTopBar(this, rootLayout, screenWidth, screenHeight, "My Creations");

		videoTab = createTab("Videos", barHeight, Gravity.LEFT);
		allTab = createTab("All", barHeight, Gravity.RIGHT);
		videoTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showVideos();
			}
		});
		allTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAll();
			}
		});

		grid = new GridView(this);
		// At a height of 1920 each band is 153 px, so the grid starts at 306 and is 1614 px tall.
		FrameLayout.LayoutParams gridParams = new FrameLayout.LayoutParams(screenWidth, screenHeight - 2 * barHeight, Gravity.TOP);
		gridParams.topMargin = 2 * barHeight;
		grid.setLayoutParams(gridParams);
		grid.setNumColumns(2);
		rootLayout.addView(grid);

		showVideos();
	}

	TextView createTab(String text, int barHeight, int gravity) {
		TextView tab = new TextView(this);
		tab.setText(text);
		tab.setTextSize(18);
		tab.setGravity(Gravity.CENTER);
		// Each tab is half the screen width, pinned left or right by the gravity passed in.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth / 2, barHeight, Gravity.TOP | gravity);
		params.topMargin = barHeight;
		tab.setLayoutParams(params);
		rootLayout.addView(tab);
		return tab;
	}

	void selectTab(TextView selected) {
		// The chosen tab gets the darker colour and the other the light one, so one call with
		// either tab repaints both.
		videoTab.setBackgroundColor(Color.parseColor(selected == videoTab ? "#419ea9" : "#b2c7c9"));
		allTab.setBackgroundColor(Color.parseColor(selected == allTab ? "#419ea9" : "#b2c7c9"));
	}

	public void showVideos() {
		selectTab(videoTab);
		final ArrayList<File> files = listFiles(AppPaths.getOutputDir());
		files.addAll(listFiles(AppPaths.getPhotocollageDir()));
		// Each folder comes back already sorted, but the merged list needs sorting again to
		// interleave the two folders by date.
		sortNewestFirst(files);
		// Walks backwards so that removing an entry does not shift the entries still to be
		// checked.
		for (int i = files.size() - 1; i >= 0; i--) {
			if (!files.get(i).getName().endsWith(".mp4"))
				files.remove(i);
		}
		grid.setAdapter(new VideoFileAdapter(this, files, false));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyVideoActivity.this, SaveActivity.class);
				// The listener reads the same files list the adapter shows, so position maps
				// straight to a file.
				intent.putExtra("KEY_LINK_VIDEO", files.get(position).getPath());
				startActivity(intent);
			}
		});
	}

	public void showAll() {
		selectTab(allTab);
		ArrayList<File> files = listFiles(AppPaths.getOutputDir());
		files.addAll(listFiles(AppPaths.getPhotocollageDir()));
		sortNewestFirst(files);
		ArrayList<ThemeItem> items = new ArrayList<ThemeItem>();
		for (File file : files)
			items.add(new ThemeItem(file.getPath(), file.getName(), 0, 0, 0, 0));
		// Removes the Videos listener, so a tap here does not open SaveActivity through that
		// handler.
		grid.setOnItemClickListener(null);
		grid.setAdapter(new SaveItemAdapter(this, items, screenWidth / 2, screenWidth / 2));
	}

	/**
	 * The plain files of a folder (no hidden ones such as .nomedia), newest first.
	 */
	ArrayList<File> listFiles(String folder) {
		ArrayList<File> files = new ArrayList<File>();
		File[] list = new File(folder).listFiles();
		if (list != null) {
			for (File file : list) {
				// Subfolders and names starting with "." are left out.
				if (file.isFile() && !file.getName().startsWith("."))
					files.add(file);
			}
		}
		sortNewestFirst(files);
		return files;
	}

	void sortNewestFirst(ArrayList<File> files) {
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Compares b to a so the newest comes first. Long.compare avoids the overflow that
				// a subtracted difference cast to int could give.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
	}
}
