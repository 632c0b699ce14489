/*
 * Checks the "My Creations" screen end to end under Robolectric. Both save folders are emptied,
 * then one real video is written into each, with distinct modified times. The screen is opened
 * from the intent the menu starts, and the test checks that the grid merges the two folders, lists
 * the newer file first, and that a tap hands that file's path to SaveActivity.
 */
package com.dalmeTro.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;

import com.dalmeTro.AppPaths;
import com.dalmeTro.MenuActivity;
import com.dalmeTro.MyVideoActivity;
import com.dalmeTro.SaveActivity;
import com.dalmeTro.adapter.VideoFileAdapter;
import com.dalmeTro.model.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyVideoActivityTest {
	@Test
	public void myCreationsListsSavedVideosNewestFirstAndOpensOne() throws Exception {
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		// Both folders are emptied so that only the two videos made here are counted; files left
		// by other tests would break the count of 2.
		FileUtils.delete(new File(AppPaths.getOutputDir()));
		FileUtils.delete(new File(AppPaths.getPhotocollageDir()));
		String older = Screens.makeVideo(new File(AppPaths.getOutputDir(), "saved.mp4"));
		// The first file is set a minute back so its time is clearly older than the second. Two
		// files written moments apart could otherwise share a timestamp and make the order depend
		// on chance.
		new File(older).setLastModified(System.currentTimeMillis() - 60000);
		String newer = Screens.makeVideo(new File(AppPaths.getPhotocollageDir(), "framed.mp4"));
		Screens.click(menu, "My Creations");
		// The screen is built from the exact intent the menu started, so it gets whatever extras
		// the menu put on it.
		MyVideoActivity screen = Robolectric.buildActivity(MyVideoActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();

		AdapterView<?> grid = Screens.list(screen.getWindow().getDecorView(), VideoFileAdapter.class);
		assertEquals(2, grid.getAdapter().getCount());
		// Item 0 comes from the collage folder and item 1 from the output folder, so the order
		// follows modified time, not which folder a file is in.
		assertEquals(newer, ((File) grid.getAdapter().getItem(0)).getPath());
		assertEquals(older, ((File) grid.getAdapter().getItem(1)).getPath());
		Screens.tap(grid, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(newer, next.getStringExtra("KEY_LINK_VIDEO"));
	}
}
