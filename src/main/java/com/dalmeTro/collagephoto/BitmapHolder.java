/*
 * Keeps up to four bitmaps in public static fields that any code in the process can fill and read.
 * recycleAll frees each one that is set and nulls all four, so no caller is left holding a
 * recycled bitmap.
 */
package com.dalmeTro.collagephoto;

import android.graphics.Bitmap;

public class BitmapHolder {
	public static Bitmap firstBitmap = null;
	public static Bitmap secondBitmap = null;
	public static Bitmap thirdBitmap = null;
	public static Bitmap fourthBitmap = null;

    /**
     * Each field is set to null even when it was already null, so after this call all four slots
     * are empty.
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

        if (fourthBitmap != null) {
            fourthBitmap.recycle();
        }

        fourthBitmap = null;
    }
}
