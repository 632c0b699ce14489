/*
 * Draws one bitmap that the user drags with one finger and scales and rotates with two, holding
 * its pose as a centre point, a scale factor and a rotation in radians. onTouch passes each
 * MotionEvent to a two-slot PointerTracker, turns the tracked deltas and the span between fingers
 * into changes of that pose, and then invalidates. onDraw rebuilds the matrix from the pose on
 * each frame. Any touch makes an invisible hint view visible.
 */
package com.dalmeTro.gesture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class TouchRotateView extends View implements View.OnTouchListener {
    Paint paint;

    ImageView hintView;
    Activity activity;
    private Bitmap bitmap;
    private Uri streamUri;

    private Matrix matrix = new Matrix();

    /**
     * Two slots, so only pointer ids 0 and 1 are tracked.
     */
    private PointerTracker pointers = new PointerTracker(2);
    /**
     * Bitmap centre in view pixels; placed on the first draw and then moved by one-finger drags.
     */
    private Vector2 center = new Vector2();
    private float scale = 1.f;
    private float rotation = 0.f;
    private boolean initialized = false;

    private int bitmapWidth = 0, bitmapHeight = 0;

    private Vector2 point0 = null;
    private Vector2 point1 = null;
    private Vector2 prevPoint0 = null;
    private Vector2 prevPoint1 = null;

    /**
     * True after an ACTION_MOVE or any two-finger event, reset to false on ACTION_DOWN.
     */
    public boolean moving = false;


    public TouchRotateView(Activity activity, Bitmap bitmap, ImageView hint) {
        super(activity);
        this.activity = activity;
        this.bitmap = bitmap;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        this.setOnTouchListener(this);
        paint = new Paint();
        this.hintView = hint;
    }

    public void setStreamBitmap(Uri stream) {
        this.streamUri = stream;
    }

    public Uri getStream() {
        return this.streamUri;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The view size is known only once it is laid out, so the centre is placed on the first
        // draw, 48 px right of and below the view centre: a 400x600 view gives (248, 348).
        if (!initialized) {
            int cw = this.getWidth(), ch = this.getHeight();
            center.set(cw / 2 + 48, ch / 2 + 48);
            initialized = true;
        }

        // Order matters: the bitmap centre goes to the origin, so rotation and scale pivot on it,
        // and is then moved to center; for a 200x100 bitmap, its point (100, 50) lands exactly on
        // center.
        matrix.reset();
        matrix.postTranslate(-bitmapWidth / 2.f, -bitmapHeight / 2.f);
        matrix.postRotate(radiansToDegrees(rotation));
        matrix.postScale(scale, scale);
        matrix.postTranslate(center.getX(), center.getY());

        if (!bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    private static float radiansToDegrees(float angle) {
        return (float) (180.0 * angle / Math.PI);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // These fields describe only the current event, so they are cleared first.
        point0 = null;
        point1 = null;
        prevPoint0 = null;
        prevPoint1 = null;
        if (hintView != null && hintView.getVisibility() == INVISIBLE)
            hintView.setVisibility(VISIBLE);

        try {
            // The tracker must be updated before its points and deltas are read below.
            pointers.update(event);

            if (event.getAction() == MotionEvent.ACTION_MOVE)
                moving = true;
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                moving = false;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (moving == false) {
                }
            }
            if (pointers.activeCount() == 1) {
                // The one finger left may be the second, in slot 1, once the first has lifted
                int id = pointers.hasPoint(0) ? 0 : 1;
                point0 = pointers.getPoint(id);
                prevPoint0 = pointers.getPrevPoint(id);
                // The drag adds the finger's move since the last event; the tracker reports zero
                // for a jump of 64 px or more.
                center.add(pointers.getDelta(id));
            } else if (pointers.activeCount() == 2) {
                point0 = pointers.getPoint(0);
                prevPoint0 = pointers.getPrevPoint(0);
                point1 = pointers.getPoint(1);
                prevPoint1 = pointers.getPrevPoint(1);
                Vector2 currentSpan = pointers.getSpan(0, 1);

                Vector2 prevSpan = pointers.getPrevSpan(0, 1);

                float currentDist = currentSpan.length();
                float prevDist = prevSpan.length();

                // Scale changes by the ratio of finger spans: from 100 px to 120 px multiplies it
                // by 1.2; a zero previous span is skipped to avoid dividing by zero.
                if (prevDist != 0.f) {
                    scale *= currentDist / prevDist;
                }
                moving = true;
                // angleBetween gives the previous span's angle minus the current one, so
                // subtracting it adds the fingers' turn: a span swinging from (100,0) to (0,100)
                // adds π/2, drawn as 90°.
                rotation -= Vector2.angleBetween(currentSpan, prevSpan);
            }

            invalidate();
        } catch (Throwable t) {
        }
        return true;
    }
}
