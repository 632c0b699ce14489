/*
 * Follows a saved video onto its save screen. The test checks that the player is given the saved
 * path and starts playing. "Share" must open a chooser wrapping a video send of that file, and
 * "Home" must go back to the menu on a fresh task. findVideo picks the player out of the screen's
 * root layout for the shadow checks.
 */
package com.dalmeTro.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.dalmeTro.MenuActivity;
import com.dalmeTro.R;
import com.dalmeTro.SaveActivity;
import com.dalmeTro.video.VideoTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveActivityTest extends VideoTestBase {

	@Test
	public void videoSaveScreenPlaysSharesAndGoesHome() throws Exception {
		// The intent that saving the editor's slideshow starts carries the saved file's path under
		// "KEY_LINK_VIDEO", the same key the gallery uses.
		Intent saved = save(openEditor(slideshow()));
		String video = saved.getStringExtra("KEY_LINK_VIDEO");
		SaveActivity screen = Robolectric.buildActivity(SaveActivity.class, saved).setup().get();

		ShadowVideoView player = shadowOf(findVideo(screen));
		assertEquals(video, player.getVideoPath());
		// START shows that playback is begun when the screen is set up, without any tap.
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

		Screens.click(screen, "Share");
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser only wraps the real send intent, so the type and stream are read from its
		// EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("video/*", share.getType());
		// The stream is compared as a file Uri of the saved path.
		assertEquals(Uri.fromFile(new File(video)), share.getParcelableExtra(Intent.EXTRA_STREAM));

		Screens.click(screen, "Home");
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), home.getComponent().getClassName());
		// Only these two flag bits are masked out, so other flags may also be set. Both must be
		// present, so the menu starts on a new task with the old screens cleared.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
				home.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
	}

	/**
	 * Only the direct children of layout_root are searched, and the first VideoView found is
	 * returned. The method gives null when the player sits deeper in the tree or is absent.
	 */
	static VideoView findVideo(SaveActivity screen) {
		ViewGroup root = screen.findViewById(R.id.layout_root);
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof VideoView)
				return (VideoView) root.getChildAt(i);
		}
		return null;
	}
}
