package com.dalmeTro.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * A sticker the user places on the photo. A touch on the bitmap selects it (onEdit) and drags it;
 * two fingers zoom and turn it. In edit mode it shows three controls at its corners: delete
 * (top left), bring to top (top right) and a handle that zooms and turns it (bottom right).
 */
public class StickerView extends StickerBase {

	public interface OperationListener {
		void onDeleteClick();

		void onEdit(StickerView view);

		void onRelease(StickerView view);

		void onTop(StickerView view);
	}

	private static final int NONE = 0, DRAG = 1, HANDLE = 2, PINCH = 3;
	private OperationListener listener;
	private final float controlRadius;
	private final Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint symbolPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mode = NONE;
	private float lastX, lastY, lastDistance, lastAngle;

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
				if (inEdit && onControl(corners, 0, x, y)) {
					if (listener != null) {
						listener.onDeleteClick();
					}
					return true;
				}
				if (inEdit && onControl(corners, 1, x, y)) {
					bringToFront();
					if (listener != null) {
						listener.onTop(this);
					}
					return true;
				}
				if (inEdit && onControl(corners, 2, x, y)) {
					mode = HANDLE;
					float[] center = center();
					lastDistance = distance(center[0], center[1], x, y);
					lastAngle = angle(center[0], center[1], x, y);
				} else if (contains(x, y)) {
					mode = DRAG;
					lastX = x;
					lastY = y;
				} else {
					// Not on this sticker: the touch goes on to the views below.
					return false;
				}
				if (listener != null) {
					listener.onEdit(this);
				}
				return true;
			}
			case MotionEvent.ACTION_POINTER_DOWN: {
				if (mode == DRAG && event.getPointerCount() == 2) {
					mode = PINCH;
					lastDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
					lastAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
				}
				return true;
			}
			case MotionEvent.ACTION_MOVE: {
				if (mode == DRAG) {
					move(x - lastX, y - lastY);
					lastX = x;
					lastY = y;
				} else if (mode == HANDLE) {
					float[] center = center();
					turnAndZoom(distance(center[0], center[1], x, y), angle(center[0], center[1], x, y));
				} else if (mode == PINCH && event.getPointerCount() >= 2) {
					turnAndZoom(distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)),
							angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)));
				}
				return true;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				// Back to a drag by the finger that stays.
				if (mode == PINCH) {
					mode = DRAG;
					int stay = event.getActionIndex() == 0 ? 1 : 0;
					lastX = event.getX(stay);
					lastY = event.getY(stay);
				}
				return true;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				mode = NONE;
				if (listener != null) {
					listener.onRelease(this);
				}
				return true;
			}
		}
		return true;
	}

	private void turnAndZoom(float distance, float angle) {
		if (lastDistance > 0 && distance > 0) {
			scale(distance / lastDistance);
		}
		rotate(angle - lastAngle);
		lastDistance = distance;
		lastAngle = angle;
	}

	private static float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.hypot(x2 - x1, y2 - y1);
	}

	private static float angle(float x1, float y1, float x2, float y2) {
		return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!inEdit || bitmap == null || getWidth() == 0) {
			return;
		}
		float[] c = corners();
		float r = controlRadius;
		float s = r * 0.45f;
		// delete: a red disc with a cross
		controlPaint.setColor(Color.rgb(0xe0, 0x3c, 0x3c));
		canvas.drawCircle(c[0], c[1], r, controlPaint);
		canvas.drawLine(c[0] - s, c[1] - s, c[0] + s, c[1] + s, symbolPaint);
		canvas.drawLine(c[0] - s, c[1] + s, c[0] + s, c[1] - s, symbolPaint);
		// bring to top: a blue disc with an upward arrow
		controlPaint.setColor(Color.rgb(0x3c, 0x7c, 0xe0));
		canvas.drawCircle(c[2], c[3], r, controlPaint);
		canvas.drawLine(c[2], c[3] + s, c[2], c[3] - s, symbolPaint);
		canvas.drawLine(c[2] - s, c[3], c[2], c[3] - s, symbolPaint);
		canvas.drawLine(c[2] + s, c[3], c[2], c[3] - s, symbolPaint);
		// zoom and turn: a grey disc with a diagonal double arrow
		controlPaint.setColor(Color.rgb(0x70, 0x70, 0x70));
		canvas.drawCircle(c[4], c[5], r, controlPaint);
		canvas.drawLine(c[4] - s, c[5] - s, c[4] + s, c[5] + s, symbolPaint);
	}
}
