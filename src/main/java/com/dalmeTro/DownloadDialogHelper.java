/*
 * Builds a fixed-size white dialog on a FrameLayout, with a title at the top left, the caller's
 * progress view centred, a status line and a Close button at the bottom right. The status line is
 * stored in the static statusText so other code can change its text after the dialog is built.
 * Each call replaces that field, so it always points to the status line of the most recent dialog.
 */
package com.dalmeTro;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalmeTro.model.FileUtils;
import com.dalmeTro.widget.CircleProgressView;

/**
 * The download dialog: a title, the circle progress the download task fills, a status line the
 * task sets when done, and a Close button (closing before the end cancels the download).
 */
public class DownloadDialogHelper {
	/**
	 * Null until the first showDownloadDialog call, then set again by every later call.
	 */
	public static TextView statusText;

	/** A width x height dialog holding progressView; the caller shows it. */
	public static Dialog showDownloadDialog(Context context, CircleProgressView progressView, int width, int height) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameLayout root = new FrameLayout(context);
		root.setBackgroundColor(Color.WHITE);
		dialog.setContentView(root);
		// The window is sized after setContentView so the width and height passed in apply to the
		// dialog window itself.
		dialog.getWindow().setLayout(width, height);

		// Offsets are fractions of the dialog size; a 600x400 dialog puts the title 30 px in from
		// the left and 20 px down.
		TextView title = FileUtils.createLabel(context, width / 20, height / 20,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		title.setText("Download");
		title.setTextColor(Color.BLACK);
		root.addView(title);

		// The progress view is a square of half the dialog height, so a height of 400 gives
		// 200x200 whatever the width.
		root.addView(FileUtils.place(progressView, Gravity.CENTER, 0, 0, height / 2, height / 2));

		statusText = FileUtils.createTextView(context, 0, height / 20,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		statusText.setText("Downloading...");
		statusText.setTextColor(Color.DKGRAY);
		root.addView(statusText);

		Button close = FileUtils.place(new Button(context), Gravity.BOTTOM | Gravity.RIGHT, width / 30, height / 40,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only dismisses the dialog; this listener does nothing else.
				dialog.dismiss();
			}
		});
		root.addView(close);
		return dialog;
	}
}
