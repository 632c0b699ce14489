package com.dalmeTro.gesture;

import android.view.MotionEvent;

/**
 * Keeps current and previous positions per slot; a null slot means that pointer is not tracked.
 */
public class PointerTracker {
    private final Vector2[] points;
    private final Vector2[] prevPoints;
    private final int maxPointers;

    /**
     * Constructor that accepts maximum number of pointers to track.
     *
     * @param maxPointers max pointers (multitouch)
     */
    public PointerTracker(int maxPointers) {
        // Pointer ids are used directly as slot indices, so a pointer with an id of maxPointers or
        // more is not tracked, and its lifting makes update throw.
        this.maxPointers = maxPointers;
        this.points = new Vector2[maxPointers];
        this.prevPoints = new Vector2[maxPointers];
    }

    /**
     * Determines if a point exists in the list.
     *
     * @param pointer indexed pointer
     * @return true if the pointer is currently tracked
     */
    public boolean hasPoint(int pointer) {
        return points[pointer] != null;
    }

    /**
     * Returns non-null count of the active pointers.
     *
     * @return count of active ptrs
     */
    public int activeCount() {
        int result = 0;
        for (Vector2 point : points) {
            if (point != null) {
                result++;
            }
        }

        return result;
    }

    /**
     * Gets current movement delta for pointer.
     *
     * @param index of pointer
     * @return delta of this pointer
     */
    public Vector2 getDelta(int index) {
        // Zero when the pointer is untracked or has no previous point yet.
        Vector2 result;

        if (hasPoint(index)) {
            Vector2 prevPoint;
            if (this.prevPoints[index] != null) {
                prevPoint = this.prevPoints[index];
            } else {
                prevPoint = points[index];
            }
            result = Vector2.subtract(points[index], prevPoint);
        } else {
            result = new Vector2();
        }

        return result;
    }

    /**
     * Both ends must be present, so getSpan needs both pointers tracked.
     */
    private static Vector2 vectorFrom(Vector2 start, Vector2 end) {
        if (start != null && end != null) {
            return Vector2.subtract(end, start);
        } else {
            throw new RuntimeException("can't do this on nulls");
        }
    }

    /**
     * Returns the current point.
     *
     * @param index ptr index
     * @return current point
     */
    public Vector2 getPoint(int index) {
        // Untracked slots give a fresh zero vector; tracked ones return the stored instance, which
        // update later changes in place.
        Vector2 result;
        if (points[index] != null) {
            result = points[index];
        } else {
            result = new Vector2();
        }

        return result;
    }

    /**
     * Returns the previous point.
     *
     * @param index ptr to track
     * @return previous point
     */
    public Vector2 getPrevPoint(int index) {
        Vector2 result;
        if (prevPoints[index] != null) {
            result = prevPoints[index];
        } else {
            result = new Vector2();
        }

        return result;
    }

    /**
     * Returns the directional span for 2 fingers.
     *
     * @param ptr1 index to first point
     * @param ptr2 index to second point
     * @return span vector
     */
    public Vector2 getSpan(int ptr1, int ptr2) {
        return vectorFrom(points[ptr1], points[ptr2]);
    }

    /**
     * Returns the previous directional span for 2 fingers, or the current
     * span when no previous points are known.
     *
     * @param ptr1 index to first point
     * @param ptr2 index to second point
     * @return span vector
     */
    public Vector2 getPrevSpan(int ptr1, int ptr2) {
        Vector2 result;

        // Without history the current span is used, so the first two-finger event gives a scale
        // ratio of 1 and an angle of 0.
        if (prevPoints[ptr1] != null && prevPoints[ptr2] != null) {
            result = vectorFrom(prevPoints[ptr1], prevPoints[ptr2]);
        } else {
            result = vectorFrom(points[ptr1], points[ptr2]);
        }

        return result;
    }

    /**
     * Updates the pointer states from event. Use copy constructor for history.
     *
     * @param event MotionEvent objects
     */
    public void update(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_UP:

                // The id of the lifted pointer chooses the slot to clear.
                int ptr = event.getPointerId(event.getActionIndex());
                points[ptr] = null;
                prevPoints[ptr] = null;
                break;
            case MotionEvent.ACTION_UP:

                // For ACTION_UP the action index is 0, the last pointer still down.
                int ptr2 = event.getPointerId(event.getActionIndex());
                points[ptr2] = null;
                prevPoints[ptr2] = null;
                break;

            default:
                // Slot i follows the pointer with id i; a slot whose pointer is not in the event
                // is cleared.
                for (int i = 0; i < maxPointers; i++) {
                    int index = event.findPointerIndex(i);
                    if (index != -1) {
                        int pointerId = event.getPointerId(index);
                        Vector2 currentEventPt = new Vector2(event.getX(index), event.getY(index));
                        if (points[pointerId] == null) {
                            // New pointer
                            points[pointerId] = currentEventPt;
                        } else {
                            // The previous point is reused in place rather than reallocated on
                            // every move.
                            if (this.prevPoints[pointerId] != null) {
                                this.prevPoints[pointerId].set(points[pointerId]);
                            } else {
                                this.prevPoints[pointerId] = new Vector2(points[pointerId]);
                            }
                            float dist = Vector2.subtract(points[pointerId], currentEventPt)
                                    .length();
                            // A jump of 64 px or more is not taken as movement: prev moves with the
                            // point, so the delta is zero, and later moves go on from there. A move
                            // from (0,0) to (50,0) gives a delta of 50; one to (70,0) gives 0.
                            if (dist >= 64) {
                                this.prevPoints[pointerId].set(currentEventPt);
                            }
                            points[pointerId].set(currentEventPt);
                        }
                    } else {
                        points[i] = null;
                        prevPoints[i] = null;
                    }
                }
                break;
        }
    }
}
