/*
 * Keeps a bitmap and one Matrix that maps bitmap pixels to view coordinates. Moves, turns and
 * zooms all post onto that matrix, and hit tests and the edit frame map points back through it.
 * The first placement waits until both a bitmap and a view size exist, and is retried on each size
 * change and draw until it succeeds. setImageBitmap clears placement, so a new bitmap starts
 * centred again.
 */
package com.dalmeTro.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

/**
 * A bitmap drawn on the whole view through a matrix, so it can be moved, turned and zoomed. In
 * edit mode a frame is drawn around it.
 */
public class StickerBase extends View {
	protected Bitmap bitmap;
	protected final Matrix matrix = new Matrix();
	protected boolean inEdit;
	/**
	 * True once the matrix holds the first placement; until then onDraw draws nothing.
	 */
	private boolean placed;
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	protected final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public StickerBase(Context context, StickerConfig config, boolean inEdit) {
		super(context);
		this.inEdit = inEdit;
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		// 2 dp, converted to pixels by screen density.
		framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// Cleared so placeIfSized replaces the whole matrix; with no view size yet, placement
		// waits for onSizeChanged or onDraw.
		placed = false;
		placeIfSized();
		invalidate();
	}

	public void setInEdit(boolean inEdit) {
		this.inEdit = inEdit;
		invalidate();
	}

	public void move(float dx, float dy) {
		// post applies after the existing transforms, so dx and dy are view pixels whatever the
		// zoom or turn.
		matrix.postTranslate(dx, dy);
		invalidate();
	}

	/**
	 * Turns the sticker about its centre, in degrees.
	 */
	public void rotate(float degrees) {
		// The centre moves with the sticker, so it is mapped through the matrix on each call.
		float[] center = center();
		matrix.postRotate(degrees, center[0], center[1]);
		invalidate();
	}

	/**
	 * Zooms the sticker about its centre.
	 */
	public void scale(float factor) {
		float[] center = center();
		matrix.postScale(factor, factor, center[0], center[1]);
		invalidate();
	}

	protected float[] center() {
		// Needs a bitmap; with none this throws.
		float[] point = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
		matrix.mapPoints(point);
		return point;
	}

	/**
	 * The bitmap's corners on the view: top-left, top-right, bottom-right, bottom-left (x, y pairs).
	 */
	protected float[] corners() {
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		float[] points = {0, 0, w, 0, w, h, 0, h};
		matrix.mapPoints(points);
		return points;
	}

	/**
	 * Whether a point of the view falls on the bitmap.
	 */
	protected boolean contains(float x, float y) {
		Matrix inverse = new Matrix();
		// A matrix scaled to zero can't be inverted, and then no point is on the sticker.
		if (bitmap == null || !matrix.invert(inverse)) {
			return false;
		}
		float[] point = {x, y};
		inverse.mapPoints(point);
		// Bounds are inclusive, so a touch on the very edge counts.
		return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
	}

	/**
	 * First placement: the middle of the view, shrunk to half the view's shorter side if the bitmap
	 * is larger.
	 */
	private void placeIfSized() {
		if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// A 1080x1200 view gives 540; a 2000x1000 bitmap gets scale 0.27, becomes 540x270 and is
		// moved by (270, 465) to the middle. A bitmap no larger than 540 keeps scale 1.
		float scale = Math.min(1f, Math.min(getWidth(), getHeight()) / 2f
				/ Math.max(bitmap.getWidth(), bitmap.getHeight()));
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
				(getHeight() - bitmap.getHeight() * scale) / 2f);
		placed = true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		placeIfSized();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		placeIfSized();
		// Placement implies a bitmap; a recycled one is skipped, since drawing it would throw.
		if (!placed || bitmap.isRecycled()) {
			return;
		}
		canvas.drawBitmap(bitmap, matrix, bitmapPaint);
		if (inEdit) {
			float[] c = corners();
			for (int i = 0; i < 4; i++) {
				// j wraps from 3 to 0, so the fourth line closes the outline.
				int j = (i + 1) % 4;
				canvas.drawLine(c[2 * i], c[2 * i + 1], c[2 * j], c[2 * j + 1], framePaint);
			}
		}
	}
}
