/*
 * Covers the video editor's jobs: the border frame and its panel layout, the animated theme with
 * music, downloaded and local effect clips, music picked on the music screen, changing photo
 * durations, and plain saving. Each test builds a slideshow, writes the theme or effect files, or
 * serves them from the catalog, and then opens the editor. It drives panels by tapping and reads
 * the resulting file's streams, length and pixels through probe and pixel. VideoTestBase supplies
 * the shared slideshow, ffmpeg, serve and export steps.
 */
package com.dalmeTro.video;

import static com.dalmeTro.TestSupport.field;
import static com.dalmeTro.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalmeTro.AppPaths;
import com.dalmeTro.EditVideoActivity;
import com.dalmeTro.ListMusicActivity;
import com.dalmeTro.R;
import com.dalmeTro.model.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** The editor's jobs, from the video the gallery opens it on to the file SaveActivity is opened on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobsTest extends VideoTestBase {
	/**
	 * The stream listing a file should have: one video stream 640 wide, plus one audio stream when
	 * music is added.
	 */
	static final String VIDEO = "codec_type=video\nwidth=640\n", AUDIO = "codec_type=audio\n";

	/**
	 * Every duration entry is stripped from the probe output, so streams can be compared
	 * regardless of length.
	 */
	static String streams(File f) throws Exception {
		return probe(f).replaceAll("duration=.*", "");
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void borderFramePlacesTheVideoInItsWindow() throws Exception {
		File video = slideshow();
		// A red 640x640 frame with a clear 320x320 window at 160,160, as the theme store leaves it.
		ffmpeg(new File(AppPaths.getBorderThemeFile("bother1.png")), "-f", "lavfi", "-i",
				"color=c=red:s=640x640,format=rgba,geq=r=255:g=0:b=0:a='255*not(between(X,160,479)*between(Y,160,479))'", "-frames:v", "1");
		image(new File(AppPaths.getBorderThemeFile("icon_bother1.png")), 0xff0000);
		// The "_tst" file gives the window as x:y:w:h, here 160:160:320:320, matching the clear
		// area.
		FileUtils.writeText(null, AppPaths.getBorderThemeFile("icon_bother1_tst"), "160:160:320:320");
		EditVideoActivity activity = openEditor(video);
		tap(activity, toolbarButton(activity, 1));
		// The toolbar along the bottom, the theme panel just above it, both below the video.
		Rect videoArea = onScreen(field(activity, "videoContainer"));
		Rect panel = onScreen(field(activity, "themePanel")), toolbar = onScreen(field(activity, "toolbar"));
		// The toolbar's bottom edge is the bottom of the window.
		assertEquals(activity.getWindow().getDecorView().getHeight(), toolbar.bottom);
		assertEquals(toolbar.top, panel.bottom);
		assertTrue(videoArea.bottom <= panel.top);
		LinearLayout themes = field(activity, "themeList");
		tap(activity, ((ViewGroup) themes.getChildAt(1)).getChildAt(0));

		File out = export(activity);
		assertEquals(VIDEO, streams(out));
		assertEquals(seconds(video), seconds(out), 0.2);
		// At (40,40) the frame covers the video, and at the centre (320,320) the video shows
		// through the window.
		assertTrue(near(pixel(out, 40, 40), 0xff0000));
		assertTrue(near(pixel(out, 320, 320), 0x20c020));
	}

	@Test
	public void animatedThemeLaysItsFramesAndMusicOverTheVideo() throws Exception {
		File video = slideshow();
		File theme = new File(AppPaths.getAniThemeDir(), "theme1");
		image(new File(theme, "d1.png"), 0x0000ff);
		image(new File(theme, "d2.png"), 0x0000e0);
		image(new File(theme, "icon_theme1.png"), 0x0000ff);
		register(ffmpeg(new File(theme, "music.mp3"), "-f", "lavfi", "-i", "sine=d=1.5"));
		EditVideoActivity activity = openEditor(video);
		tap(activity, toolbarButton(activity, 2));
		LinearLayout themes = field(activity, "animationList");
		tap(activity, ((ViewGroup) themes.getChildAt(1)).getChildAt(0));
		// Applying the theme shows a progress dialog, and the field goes back to null when the
		// work ends.
		waitFor(() -> field(activity, "progressDialog") == null);
		// The frame timer's ticks, dealt one at a time on the main looper, draw d1, d2, then d1 again.
		ImageView preview = field(activity, "previewImage");
		ArrayList<Integer> drawn = new ArrayList<>();
		Bitmap shown = null;
		// Running one main-looper task at a time makes every frame tick observable. A new pixel is
		// recorded only when a different bitmap object is shown, and the loop gives up after 10 s.
		for (long end = System.currentTimeMillis() + 10000; drawn.size() < 3 && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			Bitmap now = preview.getDrawable() == null ? null : ((BitmapDrawable) preview.getDrawable()).getBitmap();
			if (now != shown)
				drawn.add((shown = now).getPixel(0, 0));
		}
		// d1, d2 and then d1 again show that the frames cycle rather than stop at the last one.
		assertEquals(Arrays.asList(0xff0000ff, 0xff0000e0, 0xff0000ff), drawn);

		File out = export(activity);
		// The theme's music adds the audio stream, while the length stays that of the video.
		assertEquals(VIDEO + AUDIO, streams(out));
		assertEquals(seconds(video), seconds(out), 0.2);
		assertTrue(near(pixel(out, 320, 320), 0x0000ff));
	}

	@Test
	public void effectClipsAreDownloadedAndBlendedOverTheVideo() throws Exception {
		File video = slideshow();
		File gray = ffmpeg(new File(AppPaths.getEffectVideoFile("snow.mp4")), "-f", "lavfi", "-i", "color=c=gray:s=320x320:d=1", "-vcodec", "mpeg4");
		register(gray);
		image(new File(AppPaths.getEffectVideoFile("icon_snow.png")), 0x808080);
		// The catalog lists one online clip, rain, using the catalog's own key "lenght" for its
		// length.
		serve("get_all_effect_video.json", "{\"table_effect_video\":[{\"id\":\"1\",\"icon\":\"icon_rain.png\",\"link\":\"rain.mp4\",\"lenght\":\"1\"}]}");
		image(serve("Effect_Video/icon_rain.png", ""), 0x0000ff);
		File served = ffmpeg(serve("Effect_Video/rain.mp4", ""), "-f", "lavfi", "-i", "color=c=blue:s=320x320:d=1", "-vcodec", "mpeg4");
		EditVideoActivity activity = openEditor(video);
		// The effect strip is shown as the editor opens.
		LinearLayout effects = field(activity, "effectList");
		// The strip fills in asynchronously; three children are expected, with the local snow clip
		// at 1 and online rain at 2.
		waitFor(() -> effects.getChildCount() == 3);
		ViewGroup online = (ViewGroup) effects.getChildAt(2);
		tap(activity, online.getChildAt(0));
		// The badge is hidden once the download ends, and the stored bytes must equal those
		// served.
		waitFor(() -> online.getChildAt(1).getVisibility() == View.INVISIBLE);
		assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(new File(AppPaths.getEffectVideoFile("rain.mp4")).toPath()));

		tap(activity, ((ViewGroup) effects.getChildAt(1)).getChildAt(0));
		waitFor(() -> field(activity, "progressDialog") == null);
		// Effects are rendered into a new file, and session.url points the editor at it.
		File out = new File(EditVideoActivity.session.url);
		assertTrue(out.getName().endsWith("effect.mp4"));
		assertEquals(VIDEO, streams(out));
		assertEquals(seconds(video), seconds(out), 0.2);
		// screen blend of gray over green
		assertTrue(near(pixel(out, 320, 320), 0x90e090));
	}

	@Test
	public void musicDownloadedOnTheMusicScreenIsMergedIntoTheExport() throws Exception {
		File video = slideshow();
		// The catalog offers one song of 6 s, longer than the slideshow.
		serve("get_all_music.json", "{\"table_music\":[{\"id\":\"1\",\"name\":\"Song\",\"link\":\"song.mp3\",\"duration\":\"6\"}]}");
		ffmpeg(serve("sound/song.mp3", ""), "-f", "lavfi", "-i", "sine=d=6");
		EditVideoActivity activity = openEditor(video);
		tap(activity, toolbarButton(activity, 3));
		tap(activity, field(activity, "musicLabel"));
		Intent open = shadowOf(activity).getNextStartedActivity();
		// The music screen is opened with a DURATION_FRAME of 1.
		assertEquals(1f, open.getFloatExtra("DURATION_FRAME", 0), 0);
		ListMusicActivity music = Robolectric.buildActivity(ListMusicActivity.class, open).setup().get();
		ListView list = field(music, "listView");
		waitFor(() -> list.getChildCount() == 1);
		// The download button reacts to a raw ACTION_UP touch, so one is sent directly instead of
		// a click.
		list.getChildAt(0).findViewById(R.id.download_online_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> !download.isShowing());
		register(new File(AppPaths.getMusicFile("song.mp3")));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Picking the song returns the editor's video path as "link_video", and that result is
		// handed back to the editor unchanged.
		assertEquals(video.getPath(), shadowOf(music).getResultIntent().getStringExtra("link_video"));
		shadowOf(activity).receiveResult(open, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());

		File out = export(activity);
		assertEquals(VIDEO + AUDIO, streams(out));
		// The export keeps the video's length even though the song runs 6 s.
		assertEquals(seconds(video), seconds(out), 0.2);
	}

	@Test
	public void durationChangeRendersThePhotosAgain() throws Exception {
		EditVideoActivity activity = openEditor(slideshow());
		tap(activity, toolbarButton(activity, 0));
		ViewGroup root = ShadowDialog.getLatestDialog().findViewById(R.id.layout_root_dialog);
		((ListView) root.getChildAt(2)).performItemClick(null, 8, 0);
		// The dialog's last child confirms the choice, and the alert that follows is accepted.
		root.getChildAt(root.getChildCount() - 1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> field(activity, "progressDialog") == null);

		File out = new File(EditVideoActivity.session.url);
		assertEquals(VIDEO, streams(out));
		// Three photos, 2 s each
		assertEquals(6, seconds(out), 0.02);
	}

	@Test
	public void savingAnUneditedVideoCopiesItToTheOutputFolder() throws Exception {
		File video = slideshow();
		File out = export(openEditor(video));
		assertEquals(AppPaths.getOutputDir(), out.getParent());
		// Identical probe output means the unedited video was copied as it was, not re-encoded.
		assertEquals(probe(video), probe(out));
		// The temporary working folder must be gone after saving.
		assertFalse(new File(AppPaths.getOutputTempDir()).exists());
	}
}
