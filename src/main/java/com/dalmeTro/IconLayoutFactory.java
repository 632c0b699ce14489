/*
 * Computes the rectangle the video takes in a width x height square and returns it as top-left
 * FrameLayout margins plus a size. Border windows come from a text file and an image in the border
 * theme folder. Animated themes and border index 0 always get the whole square.
 */
package com.dalmeTro;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.dalmeTro.model.FileUtils;

/**
 * Where the video sits inside the width x height preview square under a border or an animated
 * theme. The same rectangle, scaled to 640, places the video in the export.
 */
public class IconLayoutFactory {

	/**
	 * Border "bother<index>": the window "x:y:width:height" that the theme adapters wrote to
	 * icon_bother<index>_tst, in pixels of the frame image, scaled from the frame image's size to
	 * the square. Index 0 (no border) gives the whole square.
	 */
	public static IconLayout createBorderLayout(Context context, int index, int width, int height) {
		if (index == 0) {
			return placement(0, 0, width, height);
		}
		// info holds "x:y:width:height" in pixels of the frame image.
		String info = FileUtils.readText(context, AppPaths.getBorderThemeFile("icon_bother" + index + "_tst"));
		BitmapFactory.Options frame = new BitmapFactory.Options();
		frame.inJustDecodeBounds = true;
		// Only the bounds are decoded, giving the frame image's size without loading its pixels.
		BitmapFactory.decodeFile(AppPaths.getBorderThemeFile("bother" + index + ".png"), frame);
		String[] parts = info.trim().split(":");
		// A 1000x1000 frame in a 500x500 square scales by 0.5, so window "100:150:800:600" becomes
		// left 50, top 75, 400x300.
		float scaleX = (float) width / frame.outWidth;
		float scaleY = (float) height / frame.outHeight;
		return placement(Math.round(Float.parseFloat(parts[0]) * scaleX), Math.round(Float.parseFloat(parts[1]) * scaleY),
				Math.round(Float.parseFloat(parts[2]) * scaleX), Math.round(Float.parseFloat(parts[3]) * scaleY));
	}

	/** Animated theme: the frames cover the video, which fills the whole square (as in the export). */
	public static IconLayout createAnimationLayout(Context context, int theme, int width, int height) {
		// The same rectangle for every theme.
		return placement(0, 0, width, height);
	}

	private static IconLayout placement(int left, int top, int width, int height) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		// TOP|LEFT gravity makes the margins count from the square's top-left corner.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.leftMargin = left;
		params.topMargin = top;
		return new IconLayout(params, top, left, width, height);
	}
}
