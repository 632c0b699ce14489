/*
 * Builds the outline of a rectangle as a list of four corner points, wrapped in an outer list. The
 * result feeds shape views such as ClipPathView.
 */
package com.dalmeTro.collagephoto;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class RectPathFactory {
    private static int defaultValue = MainMagazineActivity.defaultSize;

    public static List<List<Point>> createRectPath(int size, int width, int height) {
        List<List<Point>> list = new ArrayList<List<Point>>();
        List<Point> points = new ArrayList<Point>();
        defaultValue = MainMagazineActivity.defaultSize;
        // With a size below 1, the outer list still holds one entry, but that entry is an empty
        // point list.
        if (size >= 1) {
            // Corners run top-left, top-right, bottom-right, bottom-left, so joining them in order
            // traces the rectangle's edge.
            points.add(new Point(0, 0));
            points.add(new Point(width, 0));
            points.add(new Point(width, height));
            points.add(new Point(0, height));
        }
        list.add(points);
        return list;
    }
}
