// Working replacement for the spinner library's ThreeBounce drawable: a ring of twelve dots, one lit,
// the lit dot going round as the level (0..10000, turned by the ProgressBar) goes up.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a ring of dots, where the library's ThreeBounce draws three dots in a row that grow and
 * shrink; it extends Drawable, not the library's Sprite.
 */
public class ThreeBounce extends Drawable {
	private static final int DOTS = 12;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int alpha = 255;

	public ThreeBounce() {
		paint.setColor(Color.GRAY);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		float size = Math.min(bounds.width(), bounds.height());
		float dotRadius = size / 14f;
		float ringRadius = size / 2f - dotRadius;
		int lit = getLevel() * DOTS / 10001;
		for (int i = 0; i < DOTS; i++) {
			// Dots fade behind the lit one, as a trail.
			int behind = (lit - i + DOTS) % DOTS;
			paint.setAlpha(alpha * (DOTS - behind) / DOTS);
			double angle = 2 * Math.PI * i / DOTS - Math.PI / 2;
			canvas.drawCircle(bounds.exactCenterX() + (float) (ringRadius * Math.cos(angle)),
					bounds.exactCenterY() + (float) (ringRadius * Math.sin(angle)), dotRadius, paint);
		}
	}

	@Override
	protected boolean onLevelChange(int level) {
		invalidateSelf();
		return true;
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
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
