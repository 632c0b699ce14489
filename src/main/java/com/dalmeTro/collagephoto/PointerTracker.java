package com.dalmeTro.collagephoto;

import android.view.MotionEvent;

import com.dalmeTro.gesture.Vector2;

/**
 * Tracks up to maxPointers touches by pointer id. points holds the newest accepted position
 * and lastPoints the one before it. A slot is active while its point is non-null.
 */
public class PointerTracker {
	private final int maxPointers;
	private final Vector2[] points;
	private final Vector2[] lastPoints;

	public PointerTracker(int maxPointers) {
		this.maxPointers = maxPointers;
		points = new Vector2[maxPointers];
		lastPoints = new Vector2[maxPointers];
	}

	/**
	 * Pointer ids are used directly as array indexes, so any id of maxPointers or more throws.
	 */
	public boolean isPointerDown(int pointerId) {
		return (points[pointerId] != null);
	}

	public int countActivePointers() {
		int count = 0;
		for (Vector2 point : points) {
			if (point != null) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Movement since the previous event, newest minus previous. It is zero for an inactive pointer
	 * or one with no earlier position.
	 */
	public Vector2 getPointerDelta(int pointerId) {
		Vector2 delta;
		if (isPointerDown(pointerId)) {
			Vector2 lastPoint;
			if (lastPoints[pointerId] != null) {
				lastPoint = lastPoints[pointerId];
			} else {
				lastPoint = points[pointerId];
			}
			delta = Vector2.subtract(points[pointerId], lastPoint);
		} else {
			delta = new Vector2();
		}
		return delta;
	}

	/**
	 * Returns point2 - point1, and throws when either point is missing. Both pointers must be down
	 * before asking for a vector.
	 */
	private static Vector2 difference(Vector2 point1, Vector2 point2) {
		if (point1 == null || point2 == null)
			throw new RuntimeException("can't do this on nulls");

		return Vector2.subtract(point2, point1);
	}

	public Vector2 getPoint(int id) {
		Vector2 p;

		if (points[id] != null) {
			p = points[id];
		} else {
			p = new Vector2();
		}

		return p;
	}

	public Vector2 getLastPoint(int id) {
		Vector2 p;

		if (lastPoints[id] != null) {
			p = lastPoints[id];
		} else {
			p = new Vector2();
		}

		return p;
	}
	
	public Vector2 getVector(int id1, int id2) {
		return difference(points[id1], points[id2]);
	}

	public Vector2 getLastVector(int id1, int id2) {
		if (lastPoints[id1] != null && lastPoints[id2] != null) {
			return difference(lastPoints[id1], lastPoints[id2]);
		} else {
			return difference(points[id1], points[id2]);
		}
	}

	/**
	 * On an up event, only the lifted pointer's slot is cleared. On any other event, the pointers
	 * with ids below maxPointers are recorded and the other slots are reset.
	 */
	public void updatePointers(MotionEvent touchEvent) {

		int action = touchEvent.getAction();

		int actionMasked = action & MotionEvent.ACTION_MASK;
		if (actionMasked == MotionEvent.ACTION_POINTER_UP
				|| actionMasked == MotionEvent.ACTION_UP) {
			// The slot is the lifted pointer's id; for a plain ACTION_UP the action index is 0, the
			// last pointer still down.
			int pointerId = touchEvent.getPointerId(touchEvent.getActionIndex());

			// Reset the action pointer
			points[pointerId] = null;
			lastPoints[pointerId] = null;

		} else {
			for (int i = 0; i < maxPointers; i++) {
				// Slot i follows the pointer with id i, wherever it sits in the event
				int index = touchEvent.findPointerIndex(i);
				if (index != -1) {
					int pointerId = touchEvent.getPointerId(index);
					Vector2 touchPoint = new Vector2(touchEvent.getX(index), touchEvent.getY(index));

					if (points[pointerId] == null) {
						points[pointerId] = touchPoint;
					} else {
						// Update the current pointer position
						if (lastPoints[pointerId] != null) {
							// The old newest position becomes the previous position before the
							// newest one is replaced.
							lastPoints[pointerId].set(points[pointerId]);
						} else {
							lastPoints[pointerId] = new Vector2(points[pointerId]);
						}
						
						// Jumps of 64 px or more are not taken as movement: the last point moves
						// with the point, so the delta for that event is zero, and later moves
						// go on from there.
						if (Vector2.subtract(points[pointerId], touchPoint).length() >= 64) {
							lastPoints[pointerId].set(touchPoint);
						}
						points[pointerId].set(touchPoint);
					}
				} else {
					// Reset the pointers that are no longer present
					points[i] = null;
					lastPoints[i] = null;
				}
			}
		}
	}
}
