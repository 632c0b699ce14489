/*
 * Holds two bitmaps in public static fields. recycleAll recycles whichever are set and then nulls
 * both.
 */
package com.dalmeTro.collagephoto;

import android.graphics.Bitmap;

public class BitmapHolderPair {
	public static Bitmap firstBitmap = null;
	public static Bitmap secondBitmap = null;
	
	public static void recycleAll() {		
		if (firstBitmap != null) {
			firstBitmap.recycle();
		}
		firstBitmap = null;
		if (secondBitmap != null) {
			secondBitmap.recycle();
		}
		secondBitmap = null;
	}
}
