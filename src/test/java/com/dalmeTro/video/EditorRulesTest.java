/*
 * Checks how EditVideoActivity, run under Robolectric, deals with broken local content and with
 * its own teardown. Each test lays out files under AppPaths with the VideoTestBase helpers and
 * opens the editor on a real slideshow video. It then reads the activity's private lists, handlers
 * and dialog through field() to check the result. The last test drives a whole save (animation
 * tile, title-bar save icon, quality dialog) and waits for progressDialog to clear between steps.
 */
package com.dalmeTro.video;

import static com.dalmeTro.TestSupport.field;
import static com.dalmeTro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.dalmeTro.AppPaths;
import com.dalmeTro.EditVideoActivity;
import com.dalmeTro.R;
import com.dalmeTro.model.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorRulesTest extends VideoTestBase {

	@Test
	public void aFrameWithoutItsIconIsDeleted() throws Exception {
		// The frame and its info file are written, but no icon_bother5.png is written beside them;
		// the info text has the pad_x:pad_y:size_w:size_h layout that ThemeStoresTest reads back
		// from a download.
		File frame = image(new File(AppPaths.getBorderThemeFile("bother5.png")), 0xff0000);
		File info = new File(AppPaths.getBorderThemeFile("icon_bother5_tst"));
		FileUtils.writeText(null, info.getPath(), "0:0:10:10");
		EditVideoActivity activity = openEditor(slideshow());
		// 2 is the count ThemeStoresTest starts from before one download makes it 3, so the
		// unmatched frame added no entry.
		assertEquals(2, ((LinearLayout) field(activity, "themeList")).getChildCount());
		assertFalse(frame.exists());
		assertFalse(info.exists());
	}

	@Test
	public void anEffectFileThatDoesNotPlayIsDeletedWithItsIcon() throws Exception {
		File clip = new File(AppPaths.getEffectVideoFile("bad.mp4"));
		// A text file under an .mp4 name, never passed to register(), so the media shadows know no
		// length for it.
		FileUtils.writeText(null, clip.getPath(), "not a video");
		File icon = image(new File(AppPaths.getEffectVideoFile("icon_bad.png")), 0x808080);
		EditVideoActivity activity = openEditor(slideshow());
		// One child means bad.mp4 added no entry, and the checks after it expect the clip and its
		// icon both removed.
		assertEquals(1, ((LinearLayout) field(activity, "effectList")).getChildCount());
		assertFalse(clip.exists());
		assertFalse(icon.exists());
	}

	/** Once the video is prepared, the seek bar's updates stop with the screen. */
	@Test
	public void theSeekBarUpdatesEndWithTheScreen() throws Exception {
		// Built by hand rather than through openEditor so that the controller is kept for pause,
		// stop and destroy; KEY_DURATION is not set here.
		Intent intent = new Intent().putExtra("KEY_LINK_VIDEO", slideshow().getPath());
		ActivityController<EditVideoActivity> editor = Robolectric.buildActivity(EditVideoActivity.class, intent).setup();
		EditVideoActivity activity = editor.get();
		// The test fires the VideoView's prepared callback itself with a new MediaPlayer, and then
		// expects progressUpdater to be queued on progressHandler.
		shadowOf((VideoView) field(activity, "videoView")).getOnPreparedListener().onPrepared(new MediaPlayer());
		Handler handler = field(activity, "progressHandler");
		assertTrue(handler.hasCallbacks(field(activity, "progressUpdater")));
		// After the full teardown no progressUpdater may still be queued, or it would keep running
		// after the screen is gone.
		editor.pause().stop().destroy();
		assertFalse(handler.hasCallbacks(field(activity, "progressUpdater")));
	}

	/** A theme whose music holds no sound: the frames pass, the merge after them fails, and the save stops there and says so. */
	@Test
	public void aChainThatFailsMidwayStopsAndSaysSo() throws Exception {
		File theme = new File(AppPaths.getAniThemeDir(), "theme2");
		image(new File(theme, "d1.png"), 0x0000ff);
		image(new File(theme, "icon_theme2.png"), 0x0000ff);
		// An mp4 file under an .mp3 name that holds only a 1 s colour video, so it has a length
		// but no audio stream; register() gives the editor that 1000 ms length.
		register(ffmpeg(new File(theme, "music.mp3"), "-f", "lavfi", "-i", "color=d=1", "-f", "mp4"));
		EditVideoActivity activity = openEditor(slideshow());
		// Button 2 is the animation button.
		tap(activity, toolbarButton(activity, 2));
		// Taps the first child of animationList's second entry, which picks theme2 and starts the
		// frame step; the wait holds until progressDialog is cleared.
		tap(activity, ((ViewGroup) ((LinearLayout) field(activity, "animationList")).getChildAt(1)).getChildAt(0));
		waitFor(() -> field(activity, "progressDialog") == null);

		// The same taps as VideoTestBase.save, done by hand because save() waits for SaveActivity
		// to start, and here it must not.
		tap(activity, ((ViewGroup) ((ViewGroup) field(activity, "titleBar")).getChildAt(1)).getChildAt(0));
		ViewGroup root = ShadowDialog.getLatestDialog().findViewById(R.id.layout_root_dialog);
		root.getChildAt(root.getChildCount() - 1).performClick();
		waitFor(() -> field(activity, "progressDialog") == null);
		// No started activity means SaveActivity was never opened after the merge failed.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("Can't export video", ShadowToast.getTextOfLatestToast());
	}
}
