// Working replacement for a spinner view library's spinner: an indeterminate ProgressBar that
// shows whichever spinner drawable is given to setIndeterminateDrawable (c.m, c.o). The
// ProgressBar turns the drawable's level while it is shown, and the drawables draw from it.
package com.github.b.a.a;

import android.content.Context;
import android.widget.ProgressBar;

public class b_2 extends ProgressBar {
	public b_2(Context context) {
		super(context);
		setIndeterminate(true);
	}
}
