/*
 * Home screen with four coloured entries stacked down the screen, each starting its fixed intent
 * on tap. The screen size read in onCreate sets the entry sizes, so it must be read before
 * addEntry runs.
 */
package com.dalmeTro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

public class MenuActivity extends Activity {

	public static int screenWidth;
	public static int screenHeight;

	FrameLayout rootLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_menu);

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		AppPaths.createAppDirectories();

		rootLayout = (FrameLayout) findViewById(R.id.layout_root);
		rootLayout.setBackgroundColor(Color.parseColor("#494948"));

		// Each intent is built once here, and every tap on that entry starts the same intent.
		addEntry(0, "Make Video", "#E53935", new Intent(this, GalleryActivity.class));
		addEntry(1, "Photo Frame", "#1E88E5", new Intent(this, ListStyleFrameActivity.class));
		// Opens the same gallery as "Make Video", but with KEY_PICK_ONE set.
		addEntry(2, "Edit Photo", "#43A047", new Intent(this, GalleryActivity.class).putExtra(GalleryActivity.KEY_PICK_ONE, true));
		addEntry(3, "My Creations", "#FB8C00", new Intent(this, MyVideoActivity.class));
	}

	void addEntry(int index, String title, String color, final Intent intent) {
		TextView entry = new TextView(this);
		// Entries are 80% wide and 12% tall, and each starts at 20% plus 16% per index, which
		// leaves a 4% gap. For example, index 3 spans 68% to 80% of the height.
		LayoutParams params = new LayoutParams((int) (screenWidth * 0.8), (int) (screenHeight * 0.12));
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		params.topMargin = (int) (screenHeight * (0.2 + 0.16 * index));
		entry.setLayoutParams(params);
		entry.setGravity(Gravity.CENTER);
		entry.setText(title);
		entry.setTextColor(Color.WHITE);
		entry.setTextSize(22);
		entry.setBackgroundColor(Color.parseColor(color));
		entry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(intent);
			}
		});
		rootLayout.addView(entry);
	}
}
