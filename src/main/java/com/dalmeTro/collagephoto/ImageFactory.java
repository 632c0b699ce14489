/*
 * Static helpers only: bitmap loading from files or assets, and factories for positioned views.
 * Most view factories pass straight to FileUtils, several with identical bodies, so each screen
 * keeps its own names. The rest choose a gravity and call FileUtils.place. addTopBar is the one
 * factory that builds a complete bar with behaviour.
 */
package com.dalmeTro.collagephoto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmeTro.R;
import com.dalmeTro.model.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding and the view factories of the photo screens. Placement is FileUtils.place;
 * names that mean what a FileUtils member means hand on to it.
 */
public class ImageFactory {

	public static Bitmap decodeBitmap(String path) {
		// Returns whatever BitmapFactory gives, which is null when the file cannot be decoded.
		return BitmapFactory.decodeFile(path);
	}

	/** Decoded with the largest power-of-two sample that keeps both sides at least size; null on failure. */
	public static Bitmap decodeScaled(File file, int size) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// This first pass reads only the size. A zero or negative size means the file is missing
		// or is not an image.
		BitmapFactory.decodeFile(file.getPath(), bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// For a 4000 x 3000 image and a size of 500, the sample goes 1, 2, 4 and stops at 4, since
		// 3000 / 8 = 375 is below 500. The bitmap comes out at about 1000 x 750.
		while (bounds.outWidth / (options.inSampleSize * 2) >= size
				&& bounds.outHeight / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	public static Bitmap loadAssetBitmap(Context context, String assetPath) {
		try {
			InputStream in = context.getAssets().open(assetPath);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// The stream is closed even when decoding fails.
				in.close();
			}
		} catch (IOException e) {
			// A missing asset makes open throw, so it also yields null.
			return null;
		}
	}

	/** The file at path when there is one, else the asset of that path. */
	public static Bitmap loadBitmap(String path, Context context) {
		// Checks the file system first, so a file with the same path takes precedence over the
		// asset.
		return FileUtils.exists(path) ? decodeBitmap(path) : loadAssetBitmap(context, path);
	}

	public static Bitmap resizeBitmap(Bitmap bitmap, int height, int width) {
		// Takes height before width, and passes them to FileUtils.resizeBitmap as width, height.
		return FileUtils.resizeBitmap(bitmap, width, height);
	}

	public static Bitmap viewToBitmap(View view) {
		return FileUtils.viewToBitmap(view);
	}

	// ---- frames ----

	/** The light top bar of the new screens: a back button (the activity's back) and the title, which it returns. */
	public static TextView addTopBar(final Activity activity, FrameLayout root, int screenWidth, int screenHeight, String title) {
		FrameLayout topBar = new FrameLayout(activity);
		// At a height of 1920 the bar is 153 px and the back button is a 124 px square. The button
		// sits screenWidth / 40 from the left, which is 27 px at a width of 1080.
		topBar.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.08), Gravity.TOP));
		topBar.setBackgroundColor(Color.parseColor("#e9f5f7"));
		root.addView(topBar);

		ImageView backImage = new ImageView(activity);
		backImage.setBackgroundResource(R.drawable.back_change);
		int wback = (int) (screenHeight * 0.065);
		FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(wback, wback, Gravity.CENTER_VERTICAL);
		backParams.leftMargin = screenWidth / 40;
		backImage.setLayoutParams(backParams);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls the activity's onBackPressed, so the button acts like the system Back key.
				activity.onBackPressed();
			}
		});
		topBar.addView(backImage);

		TextView titleView = new TextView(activity);
		titleView.setText(title);
		titleView.setTextSize(20);
		titleView.setTextColor(Color.parseColor("#4d4d4d"));
		titleView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		topBar.addView(titleView);
		// Returned so the caller can change the text later.
		return titleView;
	}

	public static FrameLayout createFrameLayout(Context context, int x, int y, int width, int height) {
		return FileUtils.createFrameLayout(context, x, y, width, height);
	}

	public static FrameLayout createBarLayout(Context context, int x, int y, int width, int height) {
		// createBarLayout, createTopFrame and createPanelLayout have the same body as
		// createFrameLayout.
		return FileUtils.createFrameLayout(context, x, y, width, height);
	}

	public static FrameLayout createTopFrame(Context context, int x, int y, int width, int height) {
		return FileUtils.createFrameLayout(context, x, y, width, height);
	}

	public static FrameLayout createPanelLayout(Context context, int x, int y, int width, int height) {
		return FileUtils.createFrameLayout(context, x, y, width, height);
	}

	public static FrameLayout createBottomFrame(Context context, int x, int y, int width, int height) {
		// Unlike createFrameLayout, this asks FileUtils.place for Gravity.BOTTOM | Gravity.LEFT.
		// place takes the gravity before the position and size.
		return FileUtils.place(new FrameLayout(context), Gravity.BOTTOM | Gravity.LEFT, x, y, width, height);
	}

	public static FrameLayout createPanelFrame(Context context, int x, int y, int width, int height) {
		// Same result as createBottomFrame.
		return createBottomFrame(context, x, y, width, height);
	}

	public static FrameLayout createLeftFrame(Context context, int x, int y, int width, int height) {
		// Vertically centred on the left. createRightFrame below differs only in using
		// Gravity.RIGHT.
		return FileUtils.place(new FrameLayout(context), Gravity.LEFT | Gravity.CENTER_VERTICAL, x, y, width, height);
	}

	public static FrameLayout createRightFrame(Context context, int x, int y, int width, int height) {
		return FileUtils.place(new FrameLayout(context), Gravity.RIGHT | Gravity.CENTER_VERTICAL, x, y, width, height);
	}

	public static FrameLayout createCenterFrame(Context context, int x, int y, int width, int height) {
		return FileUtils.createCenteredLayout(context, x, y, width, height);
	}

	public static FrameLayout createItemBackground(Context context, int x, int y, int width, int height) {
		// Same body as createCenterFrame.
		return FileUtils.createCenteredLayout(context, x, y, width, height);
	}

	public static FrameLayout createItemLayout(Context context, int x, int y, int width, int height) {
		return FileUtils.createItemLayout(context, x, y, width, height);
	}

	public static FrameLayout createIconLayout(Context context, int x, int y, int width, int height) {
		// Same result as createRightFrame.
		return createRightFrame(context, x, y, width, height);
	}

	// ---- images and buttons ----

	public static ImageView createImageView(Context context, int x, int y, int width, int height) {
		return FileUtils.createImageView(context, x, y, width, height);
	}

	public static ImageView createCenterImage(Context context, int x, int y, int width, int height) {
		// Same body as createImageView.
		return FileUtils.createImageView(context, x, y, width, height);
	}

	public static ImageView createLeftImage(Context context, int x, int y, int width, int height) {
		// This and the side and corner image factories below all call FileUtils.place, and differ
		// only in the gravity they pass.
		return FileUtils.place(new ImageView(context), Gravity.LEFT | Gravity.CENTER_VERTICAL, x, y, width, height);
	}

	public static ImageView createRightImage(Context context, int x, int y, int width, int height) {
		return FileUtils.place(new ImageView(context), Gravity.RIGHT | Gravity.CENTER_VERTICAL, x, y, width, height);
	}

	public static ImageView createTopLeftImage(Context context, int x, int y, int width, int height) {
		return FileUtils.place(new ImageView(context), Gravity.TOP | Gravity.LEFT, x, y, width, height);
	}

	public static ImageView createTopRightImage(Context context, int x, int y, int width, int height) {
		return FileUtils.place(new ImageView(context), Gravity.TOP | Gravity.RIGHT, x, y, width, height);
	}

	public static ImageView createBottomLeftImage(Context context, int x, int y, int width, int height) {
		return FileUtils.place(new ImageView(context), Gravity.BOTTOM | Gravity.LEFT, x, y, width, height);
	}

	public static ImageView createBottomRightImage(Context context, int x, int y, int width, int height) {
		return FileUtils.place(new ImageView(context), Gravity.BOTTOM | Gravity.RIGHT, x, y, width, height);
	}

	public static ImageView createCornerImage(Context context, int x, int y, int width, int height) {
		// Same result as createTopRightImage.
		return createTopRightImage(context, x, y, width, height);
	}

	public static Button createButton(Context context, int x, int y, int width, int height) {
		return FileUtils.createItemButton(context, x, y, width, height);
	}

	public static Button createCenterButton(Context context, int x, int y, int width, int height) {
		// Same body as createButton, both going to FileUtils.createItemButton.
		return FileUtils.createItemButton(context, x, y, width, height);
	}
}
