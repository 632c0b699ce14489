/*
 * A process-wide singleton around Glide: getInstance creates it once from the application context.
 * loadImage turns the path into a Glide model according to its form, then requests a load into the
 * view. displayImage is the same call under another name.
 */
package com.dalmeTro;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Loads thumbnails into image views through Glide: a path starting with "/" is a file, one with
 * a scheme ("http://...") is loaded as it is, any other is a path in the app's assets.
 */
public class ImageLoader {
	/**
	 * Created by the first getInstance call and kept for the life of the process.
	 */
	private static ImageLoader instance;
	private final Context context;

	private ImageLoader(Context context) {
		// Keeps the application context rather than an activity, so the singleton does not hold a
		// screen alive.
		this.context = context.getApplicationContext();
	}

	/**
	 * Synchronized so two threads calling at once still build only one instance.
	 */
	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	/** Shows a file path or a URL in view, decoded for about size x size pixels. */
	public void displayImage(String pathOrUrl, ImageView view, int size) {
		loadImage(pathOrUrl, view, size);
	}

	/** Shows a file path, a URL or an asset path in view, decoded for about size x size pixels. */
	public void loadImage(String path, ImageView view, int size) {
		Object model;
		if (path.startsWith("/")) {
			model = new File(path);
		} else if (path.contains("://")) {
			model = path;
		} else {
			model = Uri.parse("file:///android_asset/" + path);
		}
		DrawableRequestBuilder<Object> request = Glide.with(context).load(model);
		// A size of 0 or less leaves Glide's own sizing for the view.
		if (size > 0) {
			request = request.override(size, size);
		}
		// Loads asynchronously; the view is filled when Glide finishes.
		request.into(view);
	}

	/** Drops the decoded images Glide keeps in memory. */
	public void clear() {
		// Clears only the memory cache; the disk cache is left as it is.
		Glide.get(context).clearMemory();
	}
}
