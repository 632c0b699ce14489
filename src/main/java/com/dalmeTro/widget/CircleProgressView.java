/*
 * Draws a circular progress ring: a faint full circle using the colour at 30% of its alpha, and
 * over it an arc that starts at the top and sweeps clockwise by progress out of max. onMeasure
 * forces the view to a square and fits the ring's rectangle inside it, inset by half the stroke so
 * the stroke is not clipped. setProgress stores the value and redraws.
 */
package com.dalmeTro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class CircleProgressView extends View {

    private float strokeWidth = 4f;
    private Paint bgPaint;
    private Paint progressPaint;

    private float progress = 0;
    private int offset = 0;
    private int max = 100;
    private int progressColor = Color.parseColor("#1cf2cc");
    /**
     * Canvas angles start at 3 o'clock and grow clockwise, so -90 starts the arc at 12 o'clock.
     */
    private int startAngle = -90;
    private RectF rect;

    public CircleProgressView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        rect = new RectF();
        strokeWidth = 4f;
        progress = 0;
        offset = 0;
        max = 100;

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 抗锯齿
        bgPaint.setColor(withAlpha(progressColor, 0.3f));
        bgPaint.setStyle(Paint.Style.STROKE); // 空心圆
        bgPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

    }

    private int withAlpha(int color, float alpha) {
        // Scales the colour's own alpha: 255 times 0.3 is 76.5, which rounds to 77.
        int a = Math.round(Color.alpha(color) * alpha);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(a, r, g, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The smaller side wins: 300x200 becomes 200x200.
        height = Math.min(width, height);
        width = height;// 强制改为正方形
        setMeasuredDimension(width, height);

        // With a 200 px square and a 4 px stroke, the rectangle runs from (2,2) to (198,198), so
        // the stroke's outer edge meets the bounds.
        rect.set(0 + strokeWidth / 2 + offset, 0 + strokeWidth / 2 + offset, width - strokeWidth / 2 - offset, height - strokeWidth / 2 - offset);  // 设置矩形
    }

    /**
     * 设置当前进度
     *
     * @param progress
     */
    public void setProgress(float progress) {
        // The value is not clamped to 0..max.
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(rect, bgPaint); // 绘制半透明的底圆
        // The sweep is linear in progress: 25 of 100 gives 90°, a quarter ring.
        float angle = 360 * progress / max;
        canvas.drawArc(rect, startAngle, angle, false, progressPaint);// 绘制进度圆弧
    }
}
