/*
 * Adds touch handling and edit controls to StickerBase. A press near the top-left corner reports
 * delete; near the top-right it raises the view and reports that. A press on the bitmap starts a
 * drag that moves the matrix by each move's delta. Corner checks run before the body check, so a
 * control overlapping the bitmap takes the touch.
 */
package com.dalmeTro.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * A sticker the user places on the photo. A touch on the bitmap selects it (onEdit) and drags it.
 * In edit mode it shows two controls at its corners: delete (top left) and bring to top (top right).
 */
public class StickerView extends StickerBase {

	/**
	 * Callbacks to the host; onDeleteClick is the only one that passes no view.
	 */
	public interface OperationListener {
		void onDeleteClick();

		void onEdit(StickerView view);

		void onRelease(StickerView view);

		void onTop(StickerView view);
	}

	/**
	 * NONE between gestures; DRAG from a press on the bitmap until up or cancel.
	 */
	private static final int NONE = 0, DRAG = 1;
	private OperationListener listener;
	/**
	 * 12 dp: both the drawn disc radius and the touch radius of each control.
	 */
	private final float controlRadius;
	private final Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint symbolPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mode = NONE;
	private float lastX, lastY;

	public StickerView(Context context, StickerConfig config, boolean inEdit) {
		super(context, config, inEdit);
		controlRadius = 12 * getResources().getDisplayMetrics().density;
		symbolPaint.setColor(Color.WHITE);
		symbolPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setOperationListener(OperationListener listener) {
		this.listener = listener;
	}

	private boolean onControl(float[] corners, int corner, float x, float y) {
		float dx = x - corners[2 * corner];
		float dy = y - corners[2 * corner + 1];
		// Compares squared distances to skip a square root; a touch exactly on the rim still
		// counts.
		return dx * dx + dy * dy <= controlRadius * controlRadius;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				float[] corners = corners();
				// Controls respond only in edit mode; the corners come from the matrix, so they
				// follow the turned and zoomed bitmap.
				if (inEdit && onControl(corners, 0, x, y)) {
					if (listener != null) {
						listener.onDeleteClick();
					}
					return true;
				}
				if (inEdit && onControl(corners, 1, x, y)) {
					// Moves this view to the end of its parent's children, so it draws above the
					// other stickers.
					bringToFront();
					if (listener != null) {
						listener.onTop(this);
					}
					return true;
				}
				if (contains(x, y)) {
					mode = DRAG;
					lastX = x;
					lastY = y;
				} else {
					// Not on this sticker: the touch goes on to the views below.
					return false;
				}
				// onEdit fires on every press on the body, even when the sticker is already in
				// edit mode.
				if (listener != null) {
					listener.onEdit(this);
				}
				return true;
			}
			case MotionEvent.ACTION_MOVE: {
				if (mode == DRAG) {
					move(x - lastX, y - lastY);
					lastX = x;
					lastY = y;
				}
				// Moves are still consumed after a control press, where mode stays NONE and
				// nothing moves.
				return true;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				// Release is reported after every consumed gesture, a control press included.
				mode = NONE;
				if (listener != null) {
					listener.onRelease(this);
				}
				return true;
			}
		}
		// Other actions, such as a second finger, are consumed with no effect.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The base draws the bitmap and frame first, so the controls land on top.
		super.onDraw(canvas);
		if (!inEdit || bitmap == null || getWidth() == 0) {
			return;
		}
		float[] c = corners();
		float r = controlRadius;
		// Symbol half-length is 45% of the radius: about 5.4 dp on a 12 dp disc.
		float s = r * 0.45f;
		// delete: a red disc with a cross
		controlPaint.setColor(Color.rgb(0xe0, 0x3c, 0x3c));
		canvas.drawCircle(c[0], c[1], r, controlPaint);
		canvas.drawLine(c[0] - s, c[1] - s, c[0] + s, c[1] + s, symbolPaint);
		canvas.drawLine(c[0] - s, c[1] + s, c[0] + s, c[1] - s, symbolPaint);
		// bring to top: a blue disc with an upward arrow
		controlPaint.setColor(Color.rgb(0x3c, 0x7c, 0xe0));
		canvas.drawCircle(c[2], c[3], r, controlPaint);
		// The arrow is a vertical shaft plus two strokes meeting at its top point.
		canvas.drawLine(c[2], c[3] + s, c[2], c[3] - s, symbolPaint);
		canvas.drawLine(c[2] - s, c[3], c[2], c[3] - s, symbolPaint);
		canvas.drawLine(c[2] + s, c[3], c[2], c[3] - s, symbolPaint);
	}
}
