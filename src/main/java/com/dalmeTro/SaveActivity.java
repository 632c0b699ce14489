/*
 * Builds the layout in onCreate, then ties playback to the lifecycle: onResume starts the video,
 * onPause pauses it and onDestroy stops it. The video path comes only from the KEY_LINK_VIDEO
 * extra. The share button sends that same path.
 */
package com.dalmeTro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.dalmeTro.collagephoto.ImageFactory;

import java.io.File;

/**
 * Viewer for a finished video, laid out like collagephoto.SaveActivity: a top bar (8% of the
 * screen height), the video in a screenWidth square under it, then a share/home bar. The video,
 * named by the KEY_LINK_VIDEO extra, plays in a loop while the screen is in front.
 */
public class SaveActivity extends Activity {

	FrameLayout rootLayout;
	int screenWidth, screenHeight;
	VideoView videoView;
	String videoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must come before setContentView on the next line, since window features cannot be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.save_activity_collage);

		rootLayout = (FrameLayout) findViewById(R.id.layout_root);
		rootLayout.setBackgroundColor(Color.parseColor("#494948"));

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		videoPath = getIntent().getStringExtra("KEY_LINK_VIDEO");

		setupTopBar();
		// Creates videoView here, before onResume first calls start on it.
		setupVideo();
		setupBottomBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also starts the first playback, since onResume always follows onCreate.
		videoView.start();
	}

	@Override
	protected void onPause() {
		videoView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the player when the screen closes.
		videoView.stopPlayback();
		super.onDestroy();
	}

	public void setupTopBar() {
		ImageFactory.addTopBar(this, rootLayout, screenWidth, screenHeight, "Video Viewer");
	}

	public void setupVideo() {
		videoView = new VideoView(this);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, screenWidth,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// Places the video right under the 8% top bar, as a square as wide as the screen.
		layoutParams.topMargin = (int) (screenHeight * 0.08);
		videoView.setLayoutParams(layoutParams);
		rootLayout.addView(videoView);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Looping is set on the player once it is prepared, because the MediaPlayer is
				// handed over only then.
				mp.setLooping(true);
			}
		});
		videoView.setVideoPath(videoPath);
	}

	public void setupBottomBar() {
		FrameLayout bottomBar = new FrameLayout(this);
		FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.12), Gravity.TOP);
		// The bar sits just under the square video. At 1080 x 1920 the top bar is 153 px, the
		// video spans 153 to 1233, and this bar starts at 1233 with a height of 230.
		barParams.topMargin = (int) (screenWidth + screenHeight * 0.08);
		bottomBar.setLayoutParams(barParams);
		bottomBar.setBackgroundColor(Color.parseColor("#e9f3f4"));
		rootLayout.addView(bottomBar);

		// Both buttons are squares 10% of the height (192 px at 1920), each 20% of the width in
		// from its edge (216 px at 1080).
		int sideMargin = (int) (screenWidth * 0.2);
		int size = (int) (screenHeight * 0.1);

		ImageView shareButton = new ImageView(this);
		shareButton.setImageResource(R.drawable.icon_share_change);
		shareButton.setContentDescription("Share");
		FrameLayout.LayoutParams shareParams = new FrameLayout.LayoutParams(size, size, Gravity.CENTER_VERTICAL | Gravity.LEFT);
		shareParams.leftMargin = sideMargin;
		shareButton.setLayoutParams(shareParams);
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("video/*");
				// Shares the file as a file Uri of videoPath, through the system chooser.
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
				startActivity(Intent.createChooser(intent, "Share via"));
			}
		});
		bottomBar.addView(shareButton);

		ImageView homeButton = new ImageView(this);
		homeButton.setImageResource(R.drawable.icon_home);
		homeButton.setContentDescription("Home");
		FrameLayout.LayoutParams homeParams = new FrameLayout.LayoutParams(size, size, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		homeParams.rightMargin = sideMargin;
		homeButton.setLayoutParams(homeParams);
		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SaveActivity.this, MenuActivity.class);
				// Clears the task so Back from the menu does not return to the editor screens.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});
		bottomBar.addView(homeButton);
	}
}
