/*
 * Static helpers in three groups: file and folder work on plain paths, bitmap saving and capture,
 * and factories that build views with layout params. Most failures are logged or become null or
 * false; unzip and getDuration let theirs reach the caller. Every FrameLayout view factory goes
 * through place, which turns an x/y offset into margins on the sides its gravity names.
 * createItemLayout instead sets LinearLayout params itself.
 */
package com.dalmeTro.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File, bitmap and view-factory helpers. Where several names mean one thing, the others hand on
 * to one of them.
 */
public class FileUtils {

	// ---- files ----

	public static boolean exists(String path) {
		// A null path counts as missing instead of throwing.
		return path != null && new File(path).exists();
	}

	public static boolean fileExists(String path) {
		return exists(path);
	}

	/** Deletes a file, or a folder with everything in it. */
	public static void delete(File file) {
		// listFiles is null for a plain file, which ends the recursion; children go first because
		// a folder must be empty before File.delete removes it.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	public static void deleteFile(File file) {
		delete(file);
	}

	public static void makeDirs(String path) {
		// The result is ignored, so an existing folder or one that can't be made gives no error.
		new File(path).mkdirs();
	}

	public static void createFolder(String path) {
		makeDirs(path);
	}

	public static boolean assetExists(Context context, String assetPath) {
		try {
			// Existence is tested by opening the asset and closing the stream at once; a missing
			// asset throws and gives false.
			context.getAssets().open(assetPath).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static void copyFile(String srcPath, String destDir, String destName) {
		makeDirs(destDir);
		try {
			// The destination folder is made first; an existing file of that name is replaced.
			Files.copy(new File(srcPath).toPath(), new File(destDir, destName).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			Log.e("FileUtils", "copy failed: " + srcPath, e);
		}
	}

	/** The whole text of a file, or null when it can't be read. */
	public static String readText(Context context, String path) {
		try {
			// Reads the file in one go as UTF-8; any IO error yields null.
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	public static void writeText(Context context, String path, String text) {
		File file = new File(path);
		// A bare file name has no parent, so the folder step is skipped.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			// Files.write truncates an existing file, so the text replaces what was there.
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Log.e("FileUtils", "write failed: " + path, e);
		}
	}

	public static void writeTextFile(Context context, String path, String text) {
		writeText(context, path, text);
	}

	/**
	 * Extracts every entry under destDir, keeping its folders: a theme archive holding
	 * "theme3/d1.png" gives destDir/theme3/d1.png.
	 */
	public static void unzip(String zipPath, String destDir) throws IOException {
		File dest = new File(destDir);
		ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
		try {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				// Entry names are paths relative to destDir; since an archive need not list folder
				// entries, each file's parent folders are made as it is written.
				File out = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					out.getParentFile().mkdirs();
					// Files.copy reads the zip stream only up to the end of the current entry,
					// then getNextEntry moves to the next.
					Files.copy(zip, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} finally {
			zip.close();
		}
	}

	/** A name prefix: the time of the call, as "yyyyMMdd_HHmmss_SSS_". */
	public static String getFilePrefix() {
		// A new SimpleDateFormat on each call, as the class is not thread-safe; at 14:05:09.042
		// the prefix ends in _140509_042_, and two calls in one millisecond get the same prefix.
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS_", Locale.US).format(new Date());
	}

	public static String createFileNamePrefix() {
		return getFilePrefix();
	}

	public static String newFilePrefix() {
		return getFilePrefix();
	}

	public static String generateFileName() {
		return getFilePrefix();
	}

	/** Media duration in milliseconds, read from the file's metadata. */
	public static long getDuration(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			// extractMetadata gives null when there is no duration, and Long.parseLong then throws
			// to the caller.
			return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} finally {
			try {
				// Any exception from release is dropped, so it can't replace the duration or the
				// exception from the try.
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	// ---- bitmaps ----

	/** Writes dir/name: JPEG for a .jpg/.jpeg name, PNG otherwise. */
	public static void saveBitmap(Bitmap bitmap, String dir, String name) {
		if (bitmap == null) {
			return;
		}
		makeDirs(dir);
		// Locale.US keeps lowercasing the same whatever the device language: "Frame.JPG" gives
		// JPEG, "x.webp" gives PNG.
		String lower = name.toLowerCase(Locale.US);
		Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
				? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
		try {
			OutputStream out = new FileOutputStream(new File(dir, name));
			try {
				// Quality 100; PNG ignores the quality value. The stream is closed even when
				// compress throws.
				bitmap.compress(format, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e("FileUtils", "save failed: " + name, e);
		}
	}

	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		// Filtered scaling; width and height must be positive for createScaledBitmap.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** A new bitmap of what the view draws, or null while the view has no size. */
	public static Bitmap viewToBitmap(View view) {
		// Before its first layout a view has zero size and Bitmap.createBitmap would throw, so
		// null is returned instead.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws the view and its children as they are now; the new bitmap belongs to the caller.
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static Bitmap getBitmap(ImageView view) {
		return viewToBitmap(view);
	}

	public static Bitmap getBitmapFromImageView(ImageView view) {
		return viewToBitmap(view);
	}

	public static Bitmap getBitmapFromView(View view) {
		return viewToBitmap(view);
	}

	public static void recycle(Bitmap bitmap) {
		// A null bitmap is skipped rather than throwing.
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	public static void recycleBitmap(Bitmap bitmap) {
		recycle(bitmap);
	}

	// ---- views ----

	/**
	 * Gives the view a width x height FrameLayout.LayoutParams with this gravity; x and y are the
	 * margins on the sides the gravity names (left and top when it names none, or for CENTER).
	 */
	public static <T extends View> T place(T view, int gravity, int x, int y, int width, int height) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.gravity = gravity;
		// Only a RIGHT gravity gets a right margin; LEFT, CENTER_HORIZONTAL or none take x as a
		// left margin. BOTTOM with y = 20 sets bottomMargin to 20.
		if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
			params.rightMargin = x;
		} else {
			params.leftMargin = x;
		}
		if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
			params.bottomMargin = y;
		} else {
			params.topMargin = y;
		}
		view.setLayoutParams(params);
		return view;
	}

	public static FrameLayout createFrameLayout(Context context, int x, int y, int width, int height) {
		return place(new FrameLayout(context), Gravity.TOP | Gravity.LEFT, x, y, width, height);
	}

	/** A bar placed from the bottom edge: y is its distance from the bottom. */
	public static FrameLayout createBarLayout(Context context, int x, int y, int width, int height) {
		return place(new FrameLayout(context), Gravity.BOTTOM | Gravity.LEFT, x, y, width, height);
	}

	public static FrameLayout createSectionLayout(Context context, int x, int y, int width, int height) {
		return createFrameLayout(context, x, y, width, height);
	}

	public static FrameLayout createCenteredLayout(Context context, int x, int y, int width, int height) {
		return place(new FrameLayout(context), Gravity.CENTER, x, y, width, height);
	}

	/** A tile for a horizontal LinearLayout list. */
	public static FrameLayout createItemLayout(Context context, int x, int y, int width, int height) {
		FrameLayout item = new FrameLayout(context);
		// LinearLayout params: in a LinearLayout the tile is centred across the row's height and
		// offset by these margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = x;
		params.topMargin = y;
		item.setLayoutParams(params);
		return item;
	}

	public static FrameLayout createItemFrame(Context context, int x, int y, int width, int height) {
		return createItemLayout(context, x, y, width, height);
	}

	public static FrameLayout createIconFrame(Context context, int x, int y, int width, int height) {
		// Centred across the top; in a FrameLayout the left margin x moves it x pixels right of
		// centre.
		return place(new FrameLayout(context), Gravity.TOP | Gravity.CENTER_HORIZONTAL, x, y, width, height);
	}

	public static ImageView createImageView(Context context, int x, int y, int width, int height) {
		return place(new ImageView(context), Gravity.CENTER, x, y, width, height);
	}

	public static Button createItemButton(Context context, int x, int y, int width, int height) {
		return place(new Button(context), Gravity.CENTER, x, y, width, height);
	}

	public static VideoView createVideoView(Context context, int x, int y, int width, int height) {
		return place(new VideoView(context), Gravity.CENTER, x, y, width, height);
	}

	public static TextView createLabel(Context context, int x, int y, int width, int height) {
		return place(new TextView(context), Gravity.TOP | Gravity.LEFT, x, y, width, height);
	}

	public static TextView createTextView(Context context, int x, int y, int width, int height) {
		// Anchored at the bottom centre, so y raises it from the bottom edge and x moves it right
		// of centre.
		return place(new TextView(context), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, x, y, width, height);
	}
}
