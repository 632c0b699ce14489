/*
 * Keeps three bitmaps in public static fields shared by the whole process. recycleAll frees each
 * non-null one and resets every field to null.
 */
package com.dalmeTro.collagephoto;

import android.graphics.Bitmap;

public class BitmapHolderTriple {
	public static Bitmap firstBitmap = null;
	public static Bitmap secondBitmap = null;
	public static Bitmap thirdBitmap = null;

    /**
     * Nulling after recycle keeps readers from drawing a bitmap whose pixels are already freed.
     */
    public static void recycleAll() {
        if (firstBitmap != null) {
            firstBitmap.recycle();
        }

        firstBitmap = null;

        if (secondBitmap != null) {
            secondBitmap.recycle();
        }

        secondBitmap = null;

        if (thirdBitmap != null) {
            thirdBitmap.recycle();
        }

        thirdBitmap = null;
    }
}
