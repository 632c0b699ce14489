/*
 * Shared setup and helpers for the video screen tests. Before each test the app storage tree is
 * emptied and remade, and a local HTTP server is started on a catalog folder, with
 * AppConfig.serverUrl pointed at it. Media is made for real by the host's ffmpeg and measured with
 * ffprobe. register() then tells Robolectric's media shadows each file's length, since they do not
 * read media files. openEditor, tap, toolbarButton and save drive the editor as a user would and
 * reach private views through field().
 */
package com.dalmeTro.video;

import static com.dalmeTro.TestSupport.field;
import static com.dalmeTro.TestSupport.idle;
import static com.dalmeTro.TestSupport.picture;
import static com.dalmeTro.TestSupport.run;
import static com.dalmeTro.TestSupport.solid;
import static com.dalmeTro.TestSupport.waitFor;
import static com.dalmeTro.TestSupport.write;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalmeTro.AppConfig;
import com.dalmeTro.AppPaths;
import com.dalmeTro.EditVideoActivity;
import com.dalmeTro.R;
import com.dalmeTro.model.FileUtils;
import com.dalmeTro.stub.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Real media made with ffmpeg, the content server stand-in, and the editor opened as the gallery opens it. */
public abstract class VideoTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	ContentServer server;
	File catalog;

	@Before
	public void startServer() throws Exception {
		// Wiping storage first keeps files left by one test away from the next;
		// createAppDirectories then remakes the folders.
		FileUtils.delete(new File(AppPaths.storageDir));
		AppPaths.createAppDirectories();
		catalog = tmp.newFolder("catalog");
		// Every test gets an empty effect table by default; catalogsThatAnswerAnErrorSaySo deletes
		// it to get an error answer.
		serve("get_all_effect_video.json", "{\"table_effect_video\":[]}");
		// Port 0 lets the system pick a free port; start() returns it, and the URL is set before
		// any screen opens.
		server = new ContentServer(catalog, 0);
		AppConfig.serverUrl = "http://127.0.0.1:" + server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Writes a catalog file under public_html/android_ads/. */
	File serve(String path, String text) throws Exception {
		// The written file is returned so that callers can overwrite it with image() or compare
		// against it.
		return write(new File(catalog, "public_html/android_ads/" + path), text);
	}

	static File ffmpeg(File out, String... args) throws Exception {
		// -y overwrites an output that already exists, and -v error keeps ffmpeg's output down to
		// errors.
		ArrayList<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-v", "error", "-y"));
		cmd.addAll(Arrays.asList(args));
		out.getParentFile().mkdirs();
		// The output path goes last, after all the given arguments.
		cmd.add(out.getPath());
		run(cmd.toArray(new String[0]));
		return out;
	}

	/** ffprobe: "width=..", "duration=..", "audio" lines. */
	static String probe(File f) throws Exception {
		return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width:format=duration", "-of", "default=nw=1", f.getPath());
	}

	static double seconds(File f) throws Exception {
		// nk=1 leaves only the number, for example 3.000000, for parseDouble.
		return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "default=nw=1:nk=1", f.getPath()));
	}

	/** The RGB of pixel (x, y) of the frame at 0.5 s. */
	static int pixel(File video, int x, int y) throws Exception {
		// crop=2:2:x:y cuts a 2x2 block at (x, y) from the frame at 0.5 s, and rgb24 rawvideo
		// writes it to standard output at 3 bytes a pixel, so the first three bytes are pixel (x,
		// y).
		Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-ss", "0.5", "-i", video.getPath(), "-vf",
				"crop=2:2:" + x + ":" + y, "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
		byte[] b = p.getInputStream().readAllBytes();
		p.waitFor();
		// Packs the bytes as 0xRRGGBB, so 0x20, 0xc0, 0x20 give 0x20c020; & 0xff keeps a byte
		// above 0x7f from turning negative.
		return ((b[0] & 0xff) << 16) | ((b[1] & 0xff) << 8) | (b[2] & 0xff);
	}

	static boolean near(int rgb, int expected) {
		// s = 0, 8 and 16 picks blue, green and red, and each may differ by up to 40: 0x20c020
		// against 0x30b030 differs by 16 per channel and passes.
		for (int s = 0; s < 24; s += 8) {
			if (Math.abs(((rgb >> s) & 0xff) - ((expected >> s) & 0xff)) > 40) return false;
		}
		return true;
	}

	/** Tells the media shadows what a device reads from the file (its length, from ffprobe). */
	static void register(File f) throws Exception {
		// The cast drops fractions of a ms, so 3.0004 s gives 3000.
		int ms = (int) (seconds(f) * 1000);
		DataSource source = DataSource.toDataSource(f.getPath());
		// Both shadows are keyed by the path's DataSource, so the app gets the same length from
		// MediaPlayer or from MediaMetadataRetriever; the 0 is the player's preparation delay.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(ms, 0));
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
	}

	/** A 320x240 picture of one colour (0xRRGGBB). */
	static File image(File out, int rgb) throws Exception {
		// 0xff000000 adds full alpha to the 0xRRGGBB colour.
		return picture(out, solid(0xff000000 | rgb, 320, 240));
	}

	/** The gallery's output: input_image/0..2.jpg and their slideshow (1 s each), as GalleryActivity renders it. */
	protected File slideshow() throws Exception {
		for (int i = 0; i < 3; i++) image(new File(AppPaths.getInputImageDir(), i + ".jpg"), 0x20c020);
		// -start_number 0 starts at 0.jpg, and -framerate 1/1 shows each picture for 1 s, so the
		// three make 3 s; fps=20 and scale=640x640 then set the output rate and size.
		File video = ffmpeg(new File(tmp.getRoot(), "slide.mp4"), "-framerate", "1/1", "-start_number", "0", "-i",
				AppPaths.getInputImagePattern(), "-vcodec", "mpeg4", "-q:v", "3", "-vf", "fps=20,scale=640x640");
		register(video);
		return video;
	}

	protected EditVideoActivity openEditor(File video) {
		Intent intent = new Intent().putExtra("KEY_LINK_VIDEO", video.getPath()).putExtra("KEY_DURATION", 1f);
		EditVideoActivity activity = Robolectric.buildActivity(EditVideoActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	/** Where the view is on the screen. */
	static Rect onScreen(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
	}

	/** A finger's tap on the middle of the view, dealt to the activity's window as the screen deals it. */
	static void tap(Activity activity, View view) {
		// The tap lands at the view's centre in screen coordinates and goes through the decor
		// view, so it reaches whatever view is on top there, as a real finger would.
		Rect r = onScreen(view);
		// Both events carry one time stamp, so the pair reads as a tap with no hold.
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, r.centerX(), r.centerY(), 0));
		idle();
	}

	/** The toolbar's buttons, left to right: duration, theme, animation, music. */
	static View toolbarButton(EditVideoActivity activity, int i) {
		return ((ViewGroup) field(activity, "toolbar")).getChildAt(i);
	}

	/** Save through the title bar's save icon and the quality dialog; returns the intent the editor starts. */
	protected static Intent save(EditVideoActivity activity) throws Exception {
		ViewGroup titleBar = field(activity, "titleBar");
		// Child 0 of the title bar's second child is the save icon.
		tap(activity, ((ViewGroup) titleBar.getChildAt(1)).getChildAt(0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup root = dialog.findViewById(R.id.layout_root_dialog);
		// The dialog has its own window, so its button is clicked directly rather than tapped
		// through the activity's window.
		root.getChildAt(root.getChildCount() - 1).performClick();
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the array keeps the one the
		// poll finds.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		// Any started screen other than SaveActivity fails here.
		assertTrue(next[0].getComponent().getClassName().endsWith(".SaveActivity"));
		return next[0];
	}

	/** Save; returns the video SaveActivity is opened on. */
	static File export(EditVideoActivity activity) throws Exception {
		return new File(save(activity).getStringExtra("KEY_LINK_VIDEO"));
	}
}
