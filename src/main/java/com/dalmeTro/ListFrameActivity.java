/*
 * Builds a fullscreen two-column grid of frames for the style named by the "style" extra. Stored
 * frames are added to items first. The same list is then handed to FrameAdapter and to whichever
 * loader runs, so stored frames head the grid. The "link" extra decides which loader runs.
 */
package com.dalmeTro;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.dalmeTro.adapter.FrameAdapter;
import com.dalmeTro.adapter.ThemeItem;
import com.dalmeTro.model.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Frames of one style: the frames already in the border theme folder, then the online ones not yet
 * downloaded. A style with a link reads that table (PipThemeLoader, rows of the style); without
 * one, the love-video frame table (LoveVideoLoader). FrameAdapter downloads or opens a frame.
 */
public class ListFrameActivity extends Activity {
	int screenWidth, screenHeight;
	/**
	 * Replaced on every onCreate, so it refers to the adapter of the most recently created frame
	 * list.
	 */
	public static FrameAdapter frameAdapter;

	ArrayList<ThemeItem> items = new ArrayList<ThemeItem>();
	GridView gridView;
	FrameLayout rootLayout;
	String link;
	String style;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		link = getIntent().getStringExtra("link");
		style = getIntent().getStringExtra("style");

		rootLayout = new FrameLayout(this);
		setContentView(rootLayout);
		gridView = ListStyleFrameActivity.addTitledGrid(this, rootLayout, screenWidth, screenHeight);

		AppPaths.createAppDirectories();
		// Runs before the adapter is built and before a loader starts, so stored frames take the
		// first grid cells.
		addStoredFrames();
		frameAdapter = new FrameAdapter(this, style, items, screenWidth / 2, screenWidth / 2);
		gridView.setAdapter(frameAdapter);

		// A null or empty link falls back to the love-video frame table. Otherwise the link is
		// appended to the server's android_ads path.
		if (link == null || link.length() == 0) {
			new LoveVideoLoader(this, AppPaths.getAllVideoMakerUrl(), items).execute();
		} else {
			new PipThemeLoader(this, style, AppConfig.serverUrl + "/public_html/android_ads/" + link, items).execute();
		}
	}

	/**
	 * A stored frame is a ".png" in the border theme folder, not an icon, with its
	 * "icon_" thumbnail beside it (as the adapters save them).
	 */
	void addStoredFrames() {
		File[] files = new File(AppPaths.getBorderThemeDir()).listFiles();
		if (files == null) {
			return;
		}
		// Sorts by path, so stored frames appear in name order.
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName();
			// For example, "rose.png" is kept when "icon_rose.png" exists beside it.
			// "icon_rose.png" itself is skipped, as is any name containing "icon" anywhere. Stored
			// frames get a zero video window.
			if (!name.contains("icon") && name.endsWith(".png")
					&& FileUtils.exists(AppPaths.getBorderThemeFile("icon_" + name))) {
				items.add(new ThemeItem(name, "icon_" + name, 0, 0, 0, 0));
			}
		}
	}
}
