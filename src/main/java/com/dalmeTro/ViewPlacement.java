package com.dalmeTro;

import android.widget.FrameLayout;

public class ViewPlacement {
	public FrameLayout.LayoutParams params;
	public int top;
	public int left;
	public int width;
	public int height;
	
	public ViewPlacement(FrameLayout.LayoutParams params, int top, int left, int width, int height) {
		this.params = params;
		this.top = top;
		this.left = left;
		this.width = width;
		this.height = height;
	}
}
