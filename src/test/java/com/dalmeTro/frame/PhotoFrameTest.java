/*
 * Runs the photo-frame flow on real pixels against a temporary catalog. It goes from the style
 * list to the frames of that style, downloads a frame, and opens the magazine editor, which places
 * a picked photo in the frame's transparent window. The saved result is then checked. setUp serves
 * one style, two frames of different styles and the pictures for the first, and moves storageDir
 * into the temporary folder. The other tests skip the download by writing a frame and its info
 * file straight into storage. Helpers find views by type, fake the gallery pick, build
 * multi-pointer touches and draw test frames.
 */
package com.dalmeTro.frame;

import static com.dalmeTro.TestSupport.field;
import static com.dalmeTro.TestSupport.idle;
import static com.dalmeTro.TestSupport.picture;
import static com.dalmeTro.TestSupport.solid;
import static com.dalmeTro.TestSupport.waitFor;
import static com.dalmeTro.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dalmeTro.AppConfig;
import com.dalmeTro.AppPaths;
import com.dalmeTro.DownloadDialogHelper;
import com.dalmeTro.ListFrameActivity;
import com.dalmeTro.ListStyleFrameActivity;
import com.dalmeTro.MenuActivity;
import com.dalmeTro.R;
import com.dalmeTro.collagephoto.ClipPathView;
import com.dalmeTro.collagephoto.MainMagazineActivity;
import com.dalmeTro.collagephoto.SaveActivity;
import com.dalmeTro.collagephoto.TouchImageView;
import com.dalmeTro.gesture.Vector2;
import com.dalmeTro.stub.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** Photo frames and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFrameTest {
	/**
	 * Pure colours far apart, so assertNear's tolerance cannot mistake one for the other.
	 */
	static final int BLUE = Color.rgb(0, 0, 255), RED = Color.rgb(255, 0, 0);

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	ContentServer server;
	String storageDir;

	@Before
	public void setUp() throws Exception {
		storageDir = AppPaths.storageDir;
		AppPaths.storageDir = tmp.newFolder("sd").getPath() + "/" + AppConfig.packageName;
		File catalog = tmp.newFolder("catalog");
		File ads = new File(catalog, "public_html/android_ads");
		write(new File(ads, "get_style_frame_editor_golbal.json"), "{\"table_style_frame_editor_golbal\":["
				+ "{\"id\":\"1\",\"icon\":\"love.png\",\"link\":\"get_all_theme_music_editor_pip_2.php\",\"style\":\"love\"}]}");
		// Two frames, one per style, so a list showing a single cell proves the style filter.
		write(new File(ads, "get_all_theme_music_editor_pip_2.json"), "{\"table_theme_music_editor_pip_2\":["
				+ "{\"id\":\"1\",\"icon\":\"icon_bother1.png\",\"link\":\"bother1.png\",\"size_w\":\"100\",\"size_h\":\"100\",\"pad_x\":\"50\",\"pad_y\":\"50\",\"style\":\"love\"},"
				+ "{\"id\":\"2\",\"icon\":\"icon_bother2.png\",\"link\":\"bother2.png\",\"size_w\":\"100\",\"size_h\":\"100\",\"pad_x\":\"50\",\"pad_y\":\"50\",\"style\":\"sea\"}]}");
		// Only the love frame's pictures are served, since the sea frame is never opened.
		picture(new File(ads, "STYLE_FRAME_EDITOR/love.png"), solid(RED, 80, 40));
		// A 100 by 100 window at (50, 50) in a 200 by 200 frame, matching the row's size and pad
		// values.
		picture(new File(ads, "VIDEO_MAKER_2018/bother1.png"), frame(50, 50, 100, 100));
		picture(new File(ads, "VIDEO_MAKER_2018/icon_bother1.png"), solid(BLUE, 40, 40));
		server = new ContentServer(catalog, 0);
		AppConfig.serverUrl = "http://127.0.0.1:" + server.start();
	}

	@After
	public void tearDown() {
		AppPaths.storageDir = storageDir;
		server.stop();
	}

	@Test
	public void styleToFrameToDownloadToPhotoToSave() throws Exception {
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		((ViewGroup) menu.findViewById(R.id.layout_root)).getChildAt(1).performClick();
		ListStyleFrameActivity styles = Robolectric.buildActivity(ListStyleFrameActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		final GridView styleGrid = find(styles.getWindow().getDecorView(), GridView.class);
		// Waits until the style icon is saved locally as well as the cell being shown.
		waitFor(() -> styleGrid.getChildCount() == 1 && new File(AppPaths.getStyleIconDir(), "love.png").exists());
		thumb(styleGrid).performClick();
		Intent toFrames = shadowOf(styles).getNextStartedActivity();
		// The style value from the served row travels on as the intent's style extra.
		assertEquals("love", toFrames.getStringExtra("style"));

		ListFrameActivity frames = Robolectric.buildActivity(ListFrameActivity.class, toFrames).setup().get();
		final GridView frameGrid = find(frames.getWindow().getDecorView(), GridView.class);
		waitFor(() -> frameGrid.getChildCount() == 1); // only the frame of this style
		thumb(frameGrid).performClick();
		// The dialog's status text is the only sign checked that the download finished.
		waitFor(() -> "OK Completed".contentEquals(DownloadDialogHelper.statusText.getText()));
		// Dismissing and then idling lets the dialog's closing work run before the list opens
		// again.
		ShadowDialog.getLatestDialog().dismiss();
		idle();
		// Back later: the frame is now a stored one (and no longer offered online)
		ListFrameActivity again = Robolectric.buildActivity(ListFrameActivity.class, toFrames).setup().get();
		final GridView storedGrid = find(again.getWindow().getDecorView(), GridView.class);
		waitFor(() -> storedGrid.getChildCount() == 1);
		thumb(storedGrid).performClick();
		Intent toMagazine = shadowOf(again).getNextStartedActivity();
		// The stored frame reaches the editor as its full storage path.
		assertEquals(AppPaths.getBorderThemeFile("bother1.png"), toMagazine.getStringExtra("current_index_frame"));

		MainMagazineActivity magazine = Robolectric.buildActivity(MainMagazineActivity.class, toMagazine).setup().get();
		// A 300 by 300 red JPEG returned through the gallery pick.
		pickPhoto(magazine, picture(new File(tmp.getRoot(), "photo.jpg"), solid(RED, 300, 300)));
		View save = withText(magazine, "Save");
		save.performClick();
		Intent toSave = shadowOf(magazine).getNextStartedActivity();
		assertEquals(SaveActivity.class.getName(), toSave.getComponent().getClassName());
		Bitmap saved = BitmapFactory.decodeFile(toSave.getStringExtra("linksave"));
		int side = MainMagazineActivity.layoutSize;
		assertEquals(side, saved.getWidth());
		// side / 2 maps to 100 of the frame's 200 pixels, inside the window from 50 to 150; side /
		// 8 maps to 25, in the blue border.
		assertNear(RED, saved.getPixel(side / 2, side / 2)); // the photo in the frame's window
		assertNear(BLUE, saved.getPixel(side / 8, side / 8)); // the frame around it
	}

	@Test
	public void photoAreaIsTheWindowInTheFramesInfoFile() throws Exception {
		// The info text reads as x:y:width:height in the frame's 200-pixel units, as the checks
		// below show.
		MainMagazineActivity magazine = openStoredFrame("20:40:100:60");
		ClipPathView area = find(magazine.getWindow().getDecorView(), ClipPathView.class);
		// Frame units scale to the layout; for example, with layoutSize 600 the scale is 3 and the
		// area is 300 by 180 at (60, 120).
		float scale = MainMagazineActivity.layoutSize / 200f;
		// One pixel of slack allows for rounding.
		assertEquals(20 * scale, area.getLeft(), 1);
		assertEquals(40 * scale, area.getTop(), 1);
		assertEquals(100 * scale, area.getWidth(), 1);
		assertEquals(60 * scale, area.getHeight(), 1);
	}

	@Test
	public void aPhotoThatCannotBeDecodedIsNotShown() throws Exception {
		MainMagazineActivity magazine = openStoredFrame("50:50:100:100");
		File notAnImage = new File(tmp.getRoot(), "notes.jpg");
		write(notAnImage, "not an image");
		pickPhoto(magazine, notAnImage);
		assertEquals("Can't read this photo", ShadowToast.getTextOfLatestToast());
		// A photo that fails to decode adds no child to the photo area.
		assertEquals(0, find(magazine.getWindow().getDecorView(), ClipPathView.class).getChildCount());
	}

	@Test
	public void dragsKeepMovingThePhoto() throws Exception {
		MainMagazineActivity magazine = openStoredFrame("50:50:100:100");
		pickPhoto(magazine, picture(new File(tmp.getRoot(), "photo.jpg"), solid(RED, 300, 300)));
		ClipPathView area = find(magazine.getWindow().getDecorView(), ClipPathView.class);
		// Read once, so the checks rely on the photo view updating this same Vector2 in place.
		Vector2 at = field(area.getChildAt(0), "translation");
		float x = at.getX();
		// a jump of 80 px is not taken as movement, but the photo follows the finger from there
		long t = SystemClock.uptimeMillis();
		area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 40, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 130, 40, 0));
		// Only the second move counts: 130 - 120 = 10.
		assertEquals(x + 10, at.getX(), 0.01);
		area.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 130, 40, 0));

		// two fingers down, the first lifts: the second one drags on
		area.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_DOWN, 40, 40, 0));
		// Pointer index 1 goes in the upper action bits: pointer 1 at x 60 joins pointer 0 at x
		// 40.
		area.dispatchTouchEvent(touch(t + 50, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 40, 1, 60));
		// POINTER_UP with no index bits lifts the pointer at index 0, pointer 0.
		area.dispatchTouchEvent(touch(t + 60, MotionEvent.ACTION_POINTER_UP, 0, 40, 1, 60));
		// Pointer 1 moves from 60 to 70, 10 px, taking the photo from x + 10 to x + 20.
		area.dispatchTouchEvent(touch(t + 70, MotionEvent.ACTION_MOVE, 1, 70));
		assertEquals(x + 20, at.getX(), 0.01);
	}

	/** An event of the pointers given as (id, x) pairs, all at y = 40. */
	static MotionEvent touch(long time, int action, int... idAndX) {
		// An odd trailing value is dropped by the integer division.
		int count = idAndX.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = idAndX[2 * i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = idAndX[2 * i + 1];
			coords[i].y = 40;
		}
		// Down time equals event time; meta and button state are 0, both precisions are 1, and
		// device, edge flags, source and flags are 0.
		return MotionEvent.obtain(time, time, action, count, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	MainMagazineActivity openStoredFrame(String info) throws Exception {
		// The frame picture has no window of its own, so the info file alone sets the photo area.
		picture(new File(AppPaths.getBorderThemeFile("bother3.png")), frame(0, 0, 0, 0));
		// The info file lies next to the frame as icon_<name>_tst, which the editor reads when
		// given the frame's path.
		write(new File(AppPaths.getBorderThemeFile("icon_bother3_tst")), info);
		Intent intent = new Intent().putExtra("current_index_frame", AppPaths.getBorderThemeFile("bother3.png"));
		MainMagazineActivity magazine = Robolectric.buildActivity(MainMagazineActivity.class, intent).setup().get();
		// Runs what the editor posted while starting, before the test looks at its views.
		idle();
		return magazine;
	}

	static void pickPhoto(MainMagazineActivity magazine, File photo) {
		// Tapping the photo area must ask for a picture with ACTION_PICK and request code 290.
		find(magazine.getWindow().getDecorView(), ClipPathView.class).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(magazine).getNextStartedActivityForResult();
		assertEquals(290, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The result goes straight to the activity, and idle then runs any work it posts.
		shadowOf(magazine).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		idle();
	}

	static View withText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// With only this flag the search matches content descriptions, ignoring case, and exactly
		// one match is required.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		assertEquals(1, found.size());
		return found.get(0);
	}

	/** The thumbnail a user taps in the first cell of a style or frame grid. */
	static View thumb(GridView grid) {
		return ((ViewGroup) grid.getChildAt(0).findViewById(R.id.layoutRoot)).getChildAt(0);
	}

	static <T extends View> T find(View root, Class<T> type) {
		ArrayList<T> found = new ArrayList<T>();
		collect(root, type, found);
		// Fails with the class name when nothing matches; otherwise returns the first match in
		// depth-first order, parents before children.
		assertFalse(type.getName(), found.isEmpty());
		return found.get(0);
	}

	static <T extends View> void collect(View view, Class<T> type, ArrayList<T> found) {
		if (type.isInstance(view))
			found.add(type.cast(view));
		// Children of a TouchImageView are not searched, so nothing inside a placed photo is
		// returned.
		if (view instanceof ViewGroup && !(view instanceof TouchImageView))
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), type, found);
	}

	static void assertNear(int expected, int actual) {
		// Each channel may differ by up to 39, enough for encoding and scaling drift but far below
		// the 255 gap between red and blue.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 40
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
	}

	/** A 200x200 blue frame with a transparent window. */
	static Bitmap frame(int x, int y, int w, int h) {
		Bitmap bitmap = solid(BLUE, 200, 200);
		Paint clear = new Paint();
		// CLEAR makes the rectangle fully transparent rather than painting over it.
		clear.setXfermode(new android.graphics.PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// frame(0, 0, 0, 0) clears nothing, leaving a solid frame.
		new Canvas(bitmap).drawRect(x, y, x + w, y + h, clear);
		return bitmap;
	}
}
