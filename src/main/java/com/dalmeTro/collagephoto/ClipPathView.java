/*
 * Draws a filled polygon in the given color, built once in the constructor from a list of points
 * joined in order and closed back to the first. The view is a transparent FrameLayout, so only the
 * polygon shows.
 */
package com.dalmeTro.collagephoto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

public class ClipPathView extends FrameLayout {
    List<Point> points;
    Paint paint;
    int color, mode = 0;
    Path path;

    public ClipPathView(Context context, List<Point> pointList, int bgColor) {
        super(context);

        // Setting any background, even a transparent one, makes the FrameLayout run onDraw, which
        // a ViewGroup skips by default.
        setBackgroundColor(Color.TRANSPARENT);

        points = pointList;
        color = bgColor;

        paint = new Paint();
        path = new Path();

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The list must hold at least one point, or get(0) throws here. Later changes to the list
        // do not alter the path.
        path.moveTo(points.get(0).x, points.get(0).y);

        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i).x, points.get(i).y);
        }

        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint != null){
            paint.setColor(color);
            // save and restore bracket the clip, so it does not carry over to other drawing on
            // this canvas.
            canvas.save();

            canvas.drawPath(path, paint);

            canvas.clipPath(path);

            canvas.restore();
        }
    }
}
