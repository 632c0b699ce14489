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
	public void myCreationsListsSavedVideoAndOpensIt() throws Exception {
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		FileUtils.delete(new File(AppPaths.getOutputDir()));
		String video = Screens.makeVideo(new File(AppPaths.getOutputDir(), "saved.mp4"));
		Screens.click(menu, "My Creations");
		MyVideoActivity screen = Robolectric.buildActivity(MyVideoActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();

		AdapterView<?> grid = Screens.list(screen.getWindow().getDecorView(), VideoFileAdapter.class);
		assertEquals(1, grid.getAdapter().getCount());
		Screens.tap(grid, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(video, next.getStringExtra("KEY_LINK_VIDEO"));
	}
}
