package com.dalmeTro.sticker;

import android.graphics.Matrix;

/**
 * Where a sticker starts: the matrix that places its bitmap on the view. Without one the sticker
 * starts in the middle of the view.
 */
public class StickerConfig {
	public Matrix matrix;

	public StickerConfig(Matrix matrix) {
		this.matrix = matrix;
	}
}
