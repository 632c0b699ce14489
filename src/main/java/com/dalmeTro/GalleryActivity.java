/*
 * Builds its whole screen in code on a FrameLayout. An album list and a photo grid share one area,
 * with only one visible at a time. Unless a single photo is being picked, a strip of chosen photos
 * sits at the bottom. All photo data is read once in onCreate into albums and albumImages, keyed
 * by bucket name. "Next" runs a background task that writes numbered square JPEGs, then an ffmpeg
 * command whose callbacks close progressDialog and open the editor.
 */
package com.dalmeTro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeTro.collagephoto.ImageFactory;
import com.dalmeTro.gallery.adapter.AlbumAdapter;
import com.dalmeTro.gallery.adapter.ChangeGridAdapter;
import com.dalmeTro.gallery.adapter.ImageAdapter;
import com.dalmeTro.gallery.model.Album;
import com.dalmeTro.gallery.model.Image;
import com.dalmeTro.model.FileUtils;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Photo picker. Albums (MediaStore buckets) lead to their photos; tapped photos join the chosen
 * strip in tap order (a tap on a chosen one takes it out). "Next" writes the chosen photos as
 * input_image/0.jpg, 1.jpg... and renders them into a slideshow that EditVideoActivity opens.
 * With the KEY_PICK_ONE extra the first tapped photo goes to EditNewPhotoActivity instead.
 */
public class GalleryActivity extends Activity {

	/**
	 * This Intent extra is read once in onCreate; when it is true, the bottom strip and the Next
	 * button are never built.
	 */
	public static final String KEY_PICK_ONE = "pick_one";
	// Side of the square every photo is fitted into; the slideshow is scaled to 640x640 too.
	static final int IMAGE_SIZE = 640;

	/**
	 * Read from the default display at creation; every layout size is a fraction of these.
	 */
	int screenWidth;
	int screenHeight;
	// Seconds each photo stays on screen; EditVideoActivity can change it and render again.
	float duration = 2f;
	boolean pickOne;
	FrameLayout rootLayout;
	TextView titleView;
	ListView albumList;
	GridView imageGrid;
	GridView chosenGrid;
	ProgressDialog progressDialog;
	/**
	 * One Album per bucket, in order of each bucket's newest photo.
	 */
	final ArrayList<Album> albums = new ArrayList<Album>();
	/**
	 * Maps the same bucket names as albums to all photos of that bucket.
	 */
	final HashMap<String, ArrayList<Image>> albumImages = new HashMap<String, ArrayList<Image>>();
	/**
	 * Paths in tap order; a grid tap always appends, so the same path can appear more than once.
	 */
	final ArrayList<String> chosen = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView, so the title is dropped here,
		// ahead of building the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// Read before any view is built, because buildTopBar and buildLists branch on it.
		pickOne = getIntent().getBooleanExtra(KEY_PICK_ONE, false);

		rootLayout = new FrameLayout(this);
		rootLayout.setBackgroundColor(Color.parseColor("#2c3947"));
		setContentView(rootLayout);

		// Albums are loaded before buildLists hands the albums list to the adapter.
		loadAlbums();
		buildTopBar();
		buildLists();
	}

	/**
	 * Groups the device's photos by bucket, newest first; an album's cover is its newest photo.
	 */
	void loadAlbums() {
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null)
			return;
		try {
			int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			int bucketColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			while (cursor.moveToNext()) {
				String path = cursor.getString(dataColumn);
				String bucket = cursor.getString(bucketColumn);
				if (path == null)
					continue;
				ArrayList<Image> images = albumImages.get(bucket);
				if (images == null) {
					images = new ArrayList<Image>();
					albumImages.put(bucket, images);
					// The album and its photo list are created together on a bucket's first row,
					// so albums and albumImages keep the same keys; two buckets with the same
					// display name merge into one album.
					albums.add(new Album(bucket, path));
				}
				images.add(new Image(path));
			}
		} finally {
			cursor.close();
		}
	}

	public void buildTopBar() {
		titleView = ImageFactory.addTopBar(this, rootLayout, screenWidth, screenHeight, "Albums");
		// The bar container is the title's parent, and the Next button is added to it.
		FrameLayout topBar = (FrameLayout) titleView.getParent();

		// A single photo needs no "Next": it opens the photo editor when tapped.
		if (!pickOne) {
			TextView nextButton = new TextView(this);
			nextButton.setText("Next");
			nextButton.setTextSize(20);
			nextButton.setTextColor(Color.parseColor("#419ea9"));
			FrameLayout.LayoutParams nextParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			nextParams.rightMargin = screenWidth / 30;
			nextButton.setLayoutParams(nextParams);
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty choice never starts the task, so the slideshow always has at least
					// one frame.
					if (chosen.isEmpty()) {
						Toast.makeText(GalleryActivity.this, "Please choose some photos", Toast.LENGTH_SHORT).show();
						return;
					}
					progressDialog = ProgressDialog.show(GalleryActivity.this, "Make video", "Preparing photos", true);
					// The task gets a copy, so taps made while it runs don't change what is
					// written.
					new PrepareImagesTask(new ArrayList<String>(chosen)).execute();
				}
			});
			topBar.addView(nextButton);
		}
	}

	/**
	 * The album list and the photo grid share the area under the top bar; the chosen strip takes
	 * the bottom quarter of the screen.
	 */
	public void buildLists() {
		// On a 1920 px tall screen, the lists start 153 px down and the strip takes 480 px,
		// leaving 1920 - 153 - 480 = 1287 px for the list and the grid.
		int top = (int) (screenHeight * 0.08);
		int stripHeight = pickOne ? 0 : (int) (screenHeight * 0.25);

		albumList = new ListView(this);
		FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(screenWidth, screenHeight - top - stripHeight, Gravity.TOP);
		listParams.topMargin = top;
		albumList.setLayoutParams(listParams);
		albumList.setBackgroundColor(Color.WHITE);
		albumList.setAdapter(new AlbumAdapter(this, albums, screenWidth / 4));
		albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showAlbum(albums.get(position));
			}
		});
		rootLayout.addView(albumList);

		imageGrid = new GridView(this);
		FrameLayout.LayoutParams gridParams = new FrameLayout.LayoutParams(screenWidth, screenHeight - top - stripHeight, Gravity.TOP);
		gridParams.topMargin = top;
		imageGrid.setLayoutParams(gridParams);
		imageGrid.setNumColumns(3);
		imageGrid.setVisibility(View.GONE);
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items come from the adapter of the album being shown.
				Image image = (Image) parent.getAdapter().getItem(position);
				if (pickOne) {
					Intent intent = new Intent(GalleryActivity.this, EditNewPhotoActivity.class);
					intent.putExtra("link", image.path);
					startActivity(intent);
				} else {
					chosen.add(image.path);
					showChosen();
					// Scrolls the strip to the entry just added.
					chosenGrid.smoothScrollToPosition(chosen.size() - 1);
				}
			}
		});
		rootLayout.addView(imageGrid);

		if (!pickOne) {
			chosenGrid = new GridView(this);
			chosenGrid.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, stripHeight, Gravity.BOTTOM));
			chosenGrid.setBackgroundColor(Color.parseColor("#e9f3f4"));
			chosenGrid.setNumColumns(3);
			chosenGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A strip position equals an index in chosen, because showChosen passes a copy
					// in the same order.
					chosen.remove(position);
					showChosen();
				}
			});
			// Gives the strip an empty adapter before any photo is chosen.
			showChosen();
			rootLayout.addView(chosenGrid);
		}
	}

	public void showAlbum(Album album) {
		titleView.setText(album.name);
		// Looks up the photos by album name, the same bucket key loadAlbums used.
		imageGrid.setAdapter(new ImageAdapter(this, albumImages.get(album.name), screenWidth / 3));
		albumList.setVisibility(View.GONE);
		imageGrid.setVisibility(View.VISIBLE);
	}

	public void showChosen() {
		// A new adapter over a copy each time, so the strip shows changes to chosen only after
		// this call.
		chosenGrid.setAdapter(new ChangeGridAdapter(this, new ArrayList<String>(chosen), 3));
	}

	@Override
	public void onBackPressed() {
		// Back from an album's photos returns to the album list.
		if (imageGrid.getVisibility() == View.VISIBLE) {
			imageGrid.setVisibility(View.GONE);
			albumList.setVisibility(View.VISIBLE);
			titleView.setText("Albums");
		} else {
			// Back from the album list leaves the picker.
			super.onBackPressed();
		}
	}

	/**
	 * Writes photo i as input_image/i.jpg, fitted into an IMAGE_SIZE square on black, so every
	 * frame of the slideshow has the same even size.
	 */
	class PrepareImagesTask extends AsyncTask<Void, Void, Boolean> {
		final ArrayList<String> paths;

		PrepareImagesTask(ArrayList<String> paths) {
			this.paths = paths;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Numbers left from an earlier, longer choice would join the slideshow.
			File[] old = new File(AppPaths.getInputImageDir()).listFiles();
			// listFiles gives null when the folder is missing or unreadable; then nothing is
			// deleted.
			if (old != null) {
				for (File file : old)
					file.delete();
			}
			for (int i = 0; i < paths.size(); i++) {
				// The same pattern is ffmpeg's input in renderSlideshow, so file i lines up with
				// frame i from -start_number 0; the first photo that can't be written stops the
				// loop with false.
				if (!writeSquareImage(paths.get(i), String.format(Locale.US, AppPaths.getInputImagePattern(), i)))
					return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean done) {
			// Runs on the UI thread; on success, renderSlideshow keeps the progress dialog open
			// until ffmpeg finishes.
			if (done) {
				renderSlideshow();
			} else {
				dismissProgress();
				Toast.makeText(GalleryActivity.this, "Can't read a chosen photo", Toast.LENGTH_SHORT).show();
			}
		}
	}

	static boolean writeSquareImage(String source, String target) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// This first decode reads only the size; a file that can't be decoded leaves no positive
		// size and returns false below.
		BitmapFactory.decodeFile(source, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
			return false;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decode large photos at a power-of-two fraction that still covers the square.
		options.inSampleSize = 1;
		// Doubles while one more halving still leaves the long side at least IMAGE_SIZE; a
		// 4000x3000 photo goes 1, 2, 4 and stops because 4000/8 = 500 < 640, decoding at about
		// 1000x750.
		while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= IMAGE_SIZE)
			options.inSampleSize *= 2;
		Bitmap photo = BitmapFactory.decodeFile(source, options);
		if (photo == null)
			return false;
		Bitmap square = Bitmap.createBitmap(IMAGE_SIZE, IMAGE_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(square);
		canvas.drawColor(Color.BLACK);
		// The smaller ratio fits the whole photo; 1000x750 gives min(0.64, 0.853) = 0.64, so
		// 640x480 drawn at left 0, top 80.
		float scale = Math.min((float) IMAGE_SIZE / photo.getWidth(), (float) IMAGE_SIZE / photo.getHeight());
		int width = Math.round(photo.getWidth() * scale);
		int height = Math.round(photo.getHeight() * scale);
		int left = (IMAGE_SIZE - width) / 2;
		int top = (IMAGE_SIZE - height) / 2;
		canvas.drawBitmap(photo, null, new Rect(left, top, left + width, top + height), new Paint(Paint.FILTER_BITMAP_FLAG));
		photo.recycle();
		try {
			FileOutputStream out = new FileOutputStream(target);
			try {
				// The stream is closed and the square recycled in finally, whether compress
				// succeeds or not.
				return square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
				square.recycle();
			}
		} catch (Exception e) {
			// Any failure opening or writing the target counts as an unreadable photo.
			return false;
		}
	}

	/**
	 * The same command as EditVideoActivity.applyDuration: each photo held duration seconds, 20
	 * frames a second, 640x640 mpeg4.
	 */
	public void renderSlideshow() {
		FileUtils.makeDirs(AppPaths.getOutputTempDir());
		final String fileOut = AppPaths.getOutputTempFile("temp_slideshow.mp4");
		// -framerate 1/duration holds each image duration seconds (2.0 gives "1/2.0"), and fps=20
		// repeats frames to 20 a second; the text is split on spaces, so the paths must contain
		// none.
		String cmdText = "-framerate 1/"
				+ duration + " -start_number 0 -i "
				+ AppPaths.getInputImagePattern() + " -vcodec mpeg4 "
				+ "-q:v 3 -vf fps=20,scale=640x640 "
				+ fileOut;
		// An array so the anonymous handler can set it; onFinish reads it after onSuccess or
		// onFailure has run.
		final boolean[] succeeded = { false };
		try {
			FfmpegManager.loadLibsIfNeeded(this);
			FfmpegManager.ffmpeg.execute(cmdText.split(" "), new FFmpegExecuteResponseHandler() {
				@Override
				public void onStart() {
				}

				@Override
				public void onProgress(String line) {
					// progressDialog may already be null after dismissProgress.
					if (progressDialog != null)
						progressDialog.setMessage("Processing\n" + line);
				}

				@Override
				public void onFailure(String failure) {
				}

				@Override
				public void onSuccess(String success) {
					succeeded[0] = true;
				}

				@Override
				public void onFinish() {
					// onFinish runs after both success and failure, so the dialog is always closed
					// here.
					dismissProgress();
					if (succeeded[0]) {
						Intent intent = new Intent(GalleryActivity.this, EditVideoActivity.class);
						intent.putExtra("KEY_LINK_VIDEO", fileOut);
						// Passed so the editor can render again with the same hold time.
						intent.putExtra("KEY_DURATION", duration);
						startActivity(intent);
					} else {
						Toast.makeText(GalleryActivity.this, "Can't make the video", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (FFmpegCommandAlreadyRunningException e) {
			// Thrown when the shared runner is busy; the numbered photos written so far stay on
			// disk.
			dismissProgress();
			Toast.makeText(this, "Another video is being made", Toast.LENGTH_SHORT).show();
		}
	}

	void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		// Cleared so later null checks see that no dialog is open.
		progressDialog = null;
	}
}
