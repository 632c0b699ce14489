/*
 * Builds a full-screen editor where one picked photo sits under a frame image inside a white
 * square as wide as the screen. onCreate decodes the frame from the intent's path and sets the
 * shared static sizes. It then stacks the clip-path photo area and the frame view in
 * collageLayout, frame last so it draws on top. A tap on the photo area starts the picker, and
 * onActivityResult swaps a new TouchImageView into that area. Save captures collageLayout itself,
 * so frame and photo come out as one image.
 */
package com.dalmeTro.collagephoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalmeTro.AppPaths;
import com.dalmeTro.IconLayout;
import com.dalmeTro.IconLayoutFactory;
import com.dalmeTro.R;
import com.dalmeTro.model.FileUtils;

import java.io.File;
import java.util.List;

/**
 * Puts a photo under a frame. The frame ("current_index_frame", a file "bother<N>.png") is shown
 * over a square of layoutSize pixels; its photo area is the frame's window read from the frame's
 * info file (IconLayoutFactory). Tapping the area asks for a photo (request 290), which can then be
 * dragged, pinched and rotated (TouchImageView). Save writes what is shown to a JPEG in the
 * photocollage folder and opens SaveActivity.
 */
public class MainMagazineActivity extends Activity {
	/**
	 * Request code checked in onActivityResult; results for any other code are ignored there.
	 */
	static final int REQUEST_PICK_PHOTO = 290;

	/** Side of the square the frame is shown in, in screen pixels. */
	public static int layoutSize;
	/** Width of the frame image: the size its info file and the photos are measured in. */
	public static int defaultSize;

	/**
	 * Read once in onCreate; every size and offset below is a fraction of these two.
	 */
	int screenWidth, screenHeight;
	FrameLayout rootLayout;
	FrameLayout collageLayout;
	ClipPathView photoArea;
	ImageView frameView;
	/**
	 * Owned by this activity and recycled in onDestroy.
	 */
	Bitmap frameBitmap;
	String framePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// A file path to the frame image; its file name also yields the frame index passed to
		// IconLayoutFactory.
		framePath = getIntent().getStringExtra("current_index_frame");

		frameBitmap = ImageFactory.decodeBitmap(framePath);
		// With a 1080-pixel screen and a 720-pixel-wide frame, the ratio layoutSize / defaultSize
		// is 1.5.
		layoutSize = screenWidth;
		defaultSize = frameBitmap.getWidth();

		rootLayout = new FrameLayout(this);
		rootLayout.setBackgroundColor(Color.parseColor("#494948"));
		setContentView(rootLayout);

		setupTopBar();

		// The square starts 8% of the screen height down, below the top bar, and is layoutSize on
		// each side.
		collageLayout = ImageFactory.createFrameLayout(this, 0, (int) (screenHeight * 0.08), layoutSize, layoutSize);
		collageLayout.setBackgroundColor(Color.WHITE);
		rootLayout.addView(collageLayout);

		// The frame's window, in pixels of this square
		IconLayout window = IconLayoutFactory.createBorderLayout(this, frameIndex(framePath), layoutSize, layoutSize);
		// get(0) takes the first path in the returned list; its points, sized to the window, shape
		// the photo area with a light grey fill.
		List<Point> points = RectPathFactory.createRectPath(1, window.width, window.height).get(0);
		photoArea = new ClipPathView(this, points, Color.parseColor("#dfdfdf"));
		// The window's own layout params position the photo area inside the square.
		photoArea.setLayoutParams(window.layoutParams);
		photoArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, REQUEST_PICK_PHOTO);
			}
		});
		// Added before frameView, so the frame draws above whatever photo this area later holds.
		collageLayout.addView(photoArea);

		// Drawn over the photo; it takes no touches, so they reach the photo area below
		frameView = new ImageView(this);
		frameView.setScaleType(ImageView.ScaleType.FIT_XY);
		frameView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		frameView.setImageBitmap(frameBitmap);
		collageLayout.addView(frameView);
	}

	/**
	 * "bother12.png" gives 12; a name not of that form gives 0, the whole square.
	 */
	static int frameIndex(String path) {
		String fileName = new File(path).getName();
		try {
			// Takes the text after the six letters of "bother" up to the last dot; no dot or
			// non-digit text throws, and the catch turns that into 0.
			return Integer.parseInt(fileName.substring(6, fileName.lastIndexOf('.')));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	void setupTopBar() {
		// addTopBar returns a view whose parent is the bar; the save button is added to that
		// parent, cast to FrameLayout.
		FrameLayout topBar = (FrameLayout) ImageFactory.addTopBar(this, rootLayout, screenWidth, screenHeight, "Photo Frame").getParent();

		// The save button is a square 6.5% of screen height, with screenWidth / 40 as its x
		// offset.
		int buttonSize = (int) (screenHeight * 0.065);
		ImageView saveImage = ImageFactory.createRightImage(this, screenWidth / 40, 0, buttonSize, buttonSize);
		saveImage.setBackgroundResource(R.drawable.icon_new_save);
		saveImage.setContentDescription("Save");
		saveImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		topBar.addView(saveImage);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes and results without a URI all leave the current
		// photo in place.
		if (requestCode != REQUEST_PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Uri uri = data.getData();
		// The result lands in the static BitmapLoader.bitmap, so that field is read straight after
		// the call.
		BitmapLoader.loadBitmap(this, 1, 1, uri);
		if (BitmapLoader.bitmap == null) {
			Toast.makeText(this, "Can't read this photo", Toast.LENGTH_SHORT).show();
			return;
		}
		// The new bitmap is stored and the old view removed before the old bitmap is recycled, so
		// no view is left drawing a recycled bitmap.
		Bitmap previous = BitmapHolder.firstBitmap;
		BitmapHolder.firstBitmap = BitmapLoader.bitmap;
		photoArea.removeAllViews();
		FileUtils.recycle(previous);

		TouchImageView photoView = new TouchImageView(this, BitmapHolder.firstBitmap);
		photoView.setStreamBitmap(uri);
		photoView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		photoArea.addView(photoView);
	}

	void save() {
		// Captures the square as drawn, frame and photo together; null while the layout has no
		// size, and then nothing is saved.
		Bitmap composed = FileUtils.getBitmapFromView(collageLayout);
		if (composed == null) {
			return;
		}
		AppPaths.createAppDirectories();
		// A fixed name, so each save overwrites the last frame.jpg; the .jpg ending makes
		// saveBitmap write JPEG.
		File file = new File(AppPaths.getPhotocollageFile("frame.jpg"));
		FileUtils.saveBitmap(composed, file.getParent(), file.getName());
		// Recycled once written; SaveActivity receives only the file path.
		FileUtils.recycle(composed);
		Intent intent = new Intent(this, SaveActivity.class);
		intent.putExtra("linksave", file.getPath());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the photo kept in BitmapHolder as well as the frame bitmap.
		BitmapHolder.recycleAll();
		FileUtils.recycle(frameBitmap);
	}
}
