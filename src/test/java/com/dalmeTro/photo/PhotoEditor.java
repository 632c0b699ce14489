/*
 * Shared setup and gestures for the photo-edit tests. serve points the app's storage and server
 * URL at temporary folders and must run before the editor opens. storedStyle writes a sticker
 * style straight to disk as if installed, and open starts the editor on a photo and waits until it
 * is ready. The remaining helpers reach tiles by child index and send raw touches to the photo
 * area.
 */
package com.dalmeTro.photo;

import static com.dalmeTro.TestSupport.field;
import static com.dalmeTro.TestSupport.idle;
import static com.dalmeTro.TestSupport.picture;
import static com.dalmeTro.TestSupport.solid;
import static com.dalmeTro.TestSupport.waitFor;
import static com.dalmeTro.TestSupport.write;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalmeTro.AppConfig;
import com.dalmeTro.AppPaths;
import com.dalmeTro.EditNewPhotoActivity;
import com.dalmeTro.MenuActivity;
import com.dalmeTro.stub.ContentServer;

import org.robolectric.Robolectric;

import java.io.File;

/** What the photo-edit tests share: a catalog server, stored files, the editor and taps on it. */
final class PhotoEditor {
	/**
	 * The catalog path prefix under which the app's requests are served; tests write catalog files
	 * beneath it.
	 */
	static final String ADS = "/public_html/android_ads/";

	private PhotoEditor() {
	}

	/** Serves catalog; the app's folders go under app, in a folder named as the app's on the device. */
	static ContentServer serve(File catalog, File app) throws Exception {
		// Every AppPaths getter builds on storageDir, so it must be set before any folder is asked
		// for.
		AppPaths.storageDir = app.getPath() + "/" + AppConfig.packageName;
		// The server is created with 0 as its port, and the URL is built from whatever number
		// start returns.
		ContentServer server = new ContentServer(catalog, 0);
		AppConfig.serverUrl = "http://127.0.0.1:" + server.start();
		return server;
	}

	/** A sticker style as the library stores it: sticker/<style>/icon_style.png, data.txt, stickers. */
	static File storedStyle(String style, String title, String... stickers) throws Exception {
		File dir = new File(AppPaths.getStickerFile(style));
		// The green icon, data.txt with the title, and the blue 40x40 stickers are what the editor
		// needs to list a style; a folder lacking the icon or data.txt is skipped.
		picture(new File(dir, "icon_style.png"), solid(0xff00ff00, 8, 8));
		write(new File(dir, "data.txt"), title);
		for (String sticker : stickers)
			picture(new File(dir, sticker), solid(0xff0000ff, 40, 40));
		// The folder is returned so a test can remove parts of it.
		return dir;
	}

	/** The menu sets the screen size; then the editor opens on the photo, as the gallery hands it on. */
	static EditNewPhotoActivity open(String photo) throws Exception {
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		Intent intent = new Intent(menu, EditNewPhotoActivity.class).putExtra("link", photo);
		EditNewPhotoActivity editor = Robolectric.buildActivity(EditNewPhotoActivity.class, intent).setup().get();
		// effectPanel is set only once the editor has finished its setup, so it serves as the
		// ready signal.
		waitFor(() -> field(editor, "effectPanel") != null);
		return editor;
	}

	/**
	 * Walks down the given child indices, casting at each step. For example, group(v, 2, 0) is
	 * child 0 of child 2 of v, and an empty path returns v itself.
	 */
	static ViewGroup group(View view, int... path) {
		for (int index : path)
			view = ((ViewGroup) view).getChildAt(index);
		return (ViewGroup) view;
	}

	/** Taps the icon of a style tile of the style row. */
	static void tapStyle(EditNewPhotoActivity editor, int index) {
		// Tile index, then its child 0, whose child 0 is the icon that takes the tap.
		group(field(editor, "stickerListLayout"), index, 0).getChildAt(0).performClick();
	}

	static View stickerTile(EditNewPhotoActivity editor, int index) {
		// Child 1 of a sticker tile is its image; child 2 is the download badge.
		return group(field(editor, "folderItemsLayout"), index).getChildAt(1);
	}

	/** A one-finger touch on the photo area, pressed at (x, y) and lifted at (x + dx, y + dy). */
	static void drag(EditNewPhotoActivity editor, float x, float y, float dx, float dy) {
		ViewGroup photo = field(editor, "photoContainer");
		// All three events share one down time, as in one gesture, and are spaced 10 ms apart.
		long t = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A move is sent only for a real offset, so drag(…, 0, 0) is a plain tap.
		if (dx != 0 || dy != 0)
			photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		// The lift point is the end point, and coordinates are relative to photoContainer.
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// Posted work from the gesture is run so its effect is visible when drag returns.
		idle();
	}
}
