// Working replacement for a spinner view library's spinner: an indeterminate ProgressBar that
// shows whichever spinner drawable is given to setIndeterminateDrawable (style.ThreeBounce, style.Wave). The
// ProgressBar turns the drawable's level while it is shown, and the drawables draw from it.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {
	/**
	 * Unlike the library's view, there is no AttributeSet constructor, so a layout cannot inflate
	 * it.
	 */
	public SpinKitView(Context context) {
		super(context);
		setIndeterminate(true);
	}
}
