/*
 * Drives the gallery from the menu against a fake media index. setUp registers a content provider
 * under the media authority, inserts three solid-colour JPEGs of different sizes into one album,
 * and opens the menu. One test picks photos in a set order and removes a duplicate. It checks that
 * each remaining photo is written as a 640 by 640 input image in pick order, and that the video
 * handed to the editor has that size and a matching length. The other test checks that Edit Photo
 * passes the tapped file on. Screens helpers find adapter views by adapter class and tap items.
 */
package com.dalmeTro.gallery;

import static com.dalmeTro.TestSupport.picture;
import static com.dalmeTro.TestSupport.run;
import static com.dalmeTro.TestSupport.solid;
import static com.dalmeTro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AdapterView;

import com.dalmeTro.AppPaths;
import com.dalmeTro.EditNewPhotoActivity;
import com.dalmeTro.EditVideoActivity;
import com.dalmeTro.GalleryActivity;
import com.dalmeTro.MenuActivity;
import com.dalmeTro.gallery.adapter.AlbumAdapter;
import com.dalmeTro.gallery.adapter.ChangeGridAdapter;
import com.dalmeTro.gallery.adapter.ImageAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The device's photo index: the rows a test inserts, in the columns asked for. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Rows stay in insertion order for the provider's life; insert hands back the given uri,
		 * not a row uri.
		 */
		final ArrayList<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return uri;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Every row is returned whatever the selection, args or sort order, and a column a row
			// lacks comes back null.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues row : rows) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					values[i] = row.get(projection[i]);
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	final int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
	final String[] photos = new String[3];
	MenuActivity menu;

	/** Three photos of different sizes and colours in the "Camera" album, then the menu. */
	@Before
	public void setUp() throws Exception {
		// Registered under the authority media, so queries on MediaStore.Images URIs reach this
		// provider.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// Landscape, portrait and square sources, so the 640 by 640 output check covers each
		// shape.
		int[][] sizes = { { 320, 240 }, { 200, 300 }, { 256, 256 } };
		for (int i = 0; i < 3; i++) {
			photos[i] = picture(new File(folder.getRoot(), "photo" + i + ".jpg"), solid(colors[i], sizes[i][0], sizes[i][1])).getPath();
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DATA, photos[i]);
			row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		}
		menu = Robolectric.setupActivity(MenuActivity.class);
	}

	GalleryActivity openGallery(String entry) {
		Screens.click(menu, entry);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		// Taps the first album, here the only one, Camera.
		Screens.tap(Screens.list(gallery.getWindow().getDecorView(), AlbumAdapter.class), 0);
		return gallery;
	}

	@Test
	public void makeVideoRendersChosenPhotosInOrderAndOpensEditor() throws Exception {
		GalleryActivity gallery = openGallery("Make Video");
		AdapterView<?> images = Screens.list(gallery.getWindow().getDecorView(), ImageAdapter.class);
		// Chosen: blue, red, green, then a second green taken out again from the chosen strip.
		for (int position : new int[] { 2, 0, 1, 1 })
			Screens.tap(images, position);
		// Position 3 in the chosen strip is the fourth pick, the second green, which is taken out.
		Screens.tap(Screens.list(gallery.getWindow().getDecorView(), ChangeGridAdapter.class), 3);
		Screens.click(gallery, "Next");

		Intent[] opened = new Intent[1];
		// The editor may start only after background work, so waitFor idles until an intent
		// appears; the array lets the lambda hand it out.
		waitFor(() -> (opened[0] = shadowOf(gallery).getNextStartedActivity()) != null);
		Intent next = opened[0];
		assertEquals(EditVideoActivity.class.getName(), next.getComponent().getClassName());

		int[] order = { Color.BLUE, Color.RED, Color.GREEN };
		for (int i = 0; i < 4; i++) {
			// Input images are numbered from 0; index 3 must not exist, which shows the removed
			// photo left no file.
			File input = new File(String.format(Locale.US, AppPaths.getInputImagePattern(), i));
			assertEquals(input.getName(), i < 3, input.exists());
			if (i < 3) {
				Bitmap bitmap = BitmapFactory.decodeFile(input.getPath());
				assertEquals(640, bitmap.getWidth());
				assertEquals(640, bitmap.getHeight());
				// The centre pixel must be within 16 per channel of the expected colour, allowing
				// for encoding drift.
				int pixel = bitmap.getPixel(320, 320);
				assertEquals(Color.red(order[i]), Color.red(pixel), 16);
				assertEquals(Color.green(order[i]), Color.green(pixel), 16);
				assertEquals(Color.blue(order[i]), Color.blue(pixel), 16);
			}
		}

		String video = next.getStringExtra("KEY_LINK_VIDEO");
		assertTrue(video, video.endsWith(".mp4") && new File(video).isFile());
		// ffprobe is found through the PATH; its output lists width, height and duration as
		// key=value lines.
		String probe = run("ffprobe", "-v", "error", "-select_streams", "v:0",
				"-show_entries", "stream=width,height:format=duration", "-of", "default=nw=1", video);
		assertTrue(probe, probe.contains("width=640") && probe.contains("height=640"));
		// The regex keeps only the number after duration=, matching across lines because of (?s).
		float seconds = Float.parseFloat(probe.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
		// Each of the three photos shows for the whole duration
		assertEquals(3 * next.getFloatExtra("KEY_DURATION", 0), seconds, 0.02);
	}

	@Test
	public void editPhotoModeOpensPhotoEditorWithTappedPhoto() {
		GalleryActivity gallery = openGallery("Edit Photo");
		// Position 1 is the second inserted photo, photos[1].
		Screens.tap(Screens.list(gallery.getWindow().getDecorView(), ImageAdapter.class), 1);
		Intent next = shadowOf(gallery).getNextStartedActivity();
		assertEquals(EditNewPhotoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(photos[1], next.getStringExtra("link"));
	}
}
