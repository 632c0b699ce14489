package com.dalmeTro.collagephoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.dalmeTro.gesture.Vector2;

/**
 * Shows a bitmap that can be dragged with one finger and pinched or rotated with two. A tap opens
 * the image picker.
 */
public class TouchImageView extends View implements View.OnTouchListener {
	private Bitmap bitmap;
	private Uri stream;
	private Matrix matrix = new Matrix();

	private PointerTracker pointerTracker = new PointerTracker(2);
	private Vector2 translation = new Vector2();
	private float scale = 1f;
	private float rotation = 0f;

	private boolean initialized = false;
	private int bitmapWidth = 0;
	private int bitmapHeight = 0;
	private Vector2 currentPoint0 = null;
	private Vector2 currentPoint1 = null;
	private Vector2 previousPoint0 = null;
	private Vector2 previousPoint1 = null;
	Activity activity;

	public boolean moved = false;
	
	Paint paint;

	public TouchImageView(Activity activity, Bitmap bitmap) {
		super(activity);
		this.activity = activity;
		this.bitmap = bitmap;
		this.bitmapWidth = bitmap.getWidth();
		this.bitmapHeight = bitmap.getHeight();
		setOnTouchListener(this);
		paint = new Paint();
	}
	
	public void setStreamBitmap(Uri stream) {
		this.stream = stream;
	}
	
	public Uri getStream() {
		return stream;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// If not yet, position the object near the center of the canvas
		if (!initialized) {
			int width = getWidth();
			int height = getHeight();
			
			// Done once on the first draw, because the view size is only known then. The image
			// centre lands 48 px right of and below the view centre.
			translation.set(width / 2 + 48, height / 2 + 48);
			
			initialized = true;
		}

		matrix.reset();

		// First move the bitmap center point to the origin
		matrix.postTranslate(-bitmapWidth / 2f, -bitmapHeight / 2f);

		// Then rotate and scale around the origin
		matrix.postRotate(toDegrees(rotation));
		matrix.postScale(scale, scale);

		// Then translate to view coordinates
		matrix.postTranslate(translation.getX(), translation.getY());
		
		// The bitmap may be recycled through a shared holder while this view still exists.
		if (!bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, matrix, paint);
		}
	}

	private static float toDegrees(float radians) {
		return (float) (radians * 180.0 / Math.PI);
	}

	@Override
	public boolean onTouch(View v, MotionEvent touchEvent) {
		// These four fields are cleared on every event and refilled from the tracker. Nothing else
		// in this class reads them.
		currentPoint0 = null;
		currentPoint1 = null;
		previousPoint0 = null;
		previousPoint1 = null;
		// Update the pointer state
		try {
			pointerTracker.updatePointers(touchEvent);
			
			if (touchEvent.getAction() == MotionEvent.ACTION_MOVE) {
				moved = true;
			}
			if (touchEvent.getAction() == MotionEvent.ACTION_DOWN) {
				moved = false;
			}
			
			// Only a press with no movement in between counts as a tap. The caller must handle
			// request code 290 in onActivityResult.
			if (touchEvent.getAction() == MotionEvent.ACTION_UP && moved == false) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				activity.startActivityForResult(photoPickerIntent, MainMagazineActivity.REQUEST_PICK_PHOTO);
			}

			// If there is one pointer then use it to pan
			if (pointerTracker.countActivePointers() == 1) {
				// The one finger left may be the second, in slot 1, once the first has lifted
				int id = pointerTracker.isPointerDown(0) ? 0 : 1;
				currentPoint0 = pointerTracker.getPoint(id);
				previousPoint0 = pointerTracker.getLastPoint(id);
				translation.add(pointerTracker.getPointerDelta(id));

			} else if (pointerTracker.countActivePointers() == 2) {
				// If there are two pointers then rotate/scale from them

				currentPoint0 = pointerTracker.getPoint(0);
				previousPoint0 = pointerTracker.getLastPoint(0);
				currentPoint1 = pointerTracker.getPoint(1);
				previousPoint1 = pointerTracker.getLastPoint(1);

				Vector2 line = pointerTracker.getVector(0, 1);
				Vector2 lastLine = pointerTracker.getLastVector(0, 1);

				// Calculate the pinch scale
				float lineLength = line.length();
				float lastLineLength = lastLine.length();
				if (lastLineLength != 0f) {
					// The ratio is new length over old length. For example, fingers moving from
					// 100 px to 150 px apart multiply scale by 1.5.
					scale = (lineLength / lastLineLength) * scale;
				}
				
				// Marks the gesture as moved so lifting a finger after a pinch does not open the
				// picker.
				moved = true;

				// Calculate the rotation
				rotation -= Vector2.angleBetween(line, lastLine);
			}

			invalidate();
		} catch (Throwable t) {
		}

		// Any exception from tracking, such as the lifting of a pointer id past the two slots, drops
		// this event's update. The event is still consumed.
		return true;
	}
}
