/*
 * Opens the menu and taps its first four children in turn. For each tap it checks which screen
 * starts, that only the third sets GalleryActivity.KEY_PICK_ONE, and that the started screen comes
 * up without finishing at once. It also checks what the menu does at start: a positive screen
 * width and an existing output folder.
 */
package com.dalmeTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
	@Test
	public void menuOpensEachPart() {
		MenuActivity activity = Robolectric.setupActivity(MenuActivity.class);
		assertTrue(MenuActivity.screenWidth > 0);
		assertTrue(new File(AppPaths.getOutputDir()).isDirectory());
		ViewGroup root = activity.findViewById(R.id.layout_root);
		List<Class<? extends Activity>> screens = Arrays.asList(GalleryActivity.class, ListStyleFrameActivity.class, GalleryActivity.class, MyVideoActivity.class);
		for (int i = 0; i < screens.size(); i++) {
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// click it just made.
			root.getChildAt(i).performClick();
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens.get(i).getName(), next.getComponent().getClassName());
			// Index 2 is the second GalleryActivity entry, and only it asks for a single pick.
			assertEquals(i == 2, next.getBooleanExtra(GalleryActivity.KEY_PICK_ONE, false));
			assertFalse(Robolectric.buildActivity(screens.get(i), next).setup().get().isFinishing());
		}
	}
}
