/*
 * Holds a view's frame placement: the layout params to apply, plus the same left, top, width and
 * height as plain numbers for later scaling.
 */
package com.dalmeTro;

import android.widget.FrameLayout;

public class IconLayout {
	public FrameLayout.LayoutParams layoutParams;
	public int top;
	public int left;
	public int width;
	public int height;
	
	/**
	 * Takes top before left, the reverse of placement's argument order.
	 */
	public IconLayout(FrameLayout.LayoutParams params, int top, int left, int width, int height) {
		this.layoutParams = params;
		this.top = top;
		this.left = left;
		this.width = width;
		this.height = height;
	}
}
