// Working replacement for the spinner library's Wave drawable: a three-quarter arc that turns once as
// the level (0..10000, turned by the ProgressBar) goes up.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws one turning arc, where the library's Wave draws five bars that stretch in turn; it extends
 * Drawable, not the library's Sprite.
 */
public class Wave extends Drawable {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcBounds = new RectF();

	public Wave() {
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		float size = Math.min(bounds.width(), bounds.height());
		float stroke = size / 10f;
		paint.setStrokeWidth(stroke);
		arcBounds.set(bounds.exactCenterX() - size / 2f + stroke, bounds.exactCenterY() - size / 2f + stroke,
				bounds.exactCenterX() + size / 2f - stroke, bounds.exactCenterY() + size / 2f - stroke);
		canvas.drawArc(arcBounds, 360f * getLevel() / 10000f, 270f, false, paint);
	}

	@Override
	protected boolean onLevelChange(int level) {
		invalidateSelf();
		return true;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
