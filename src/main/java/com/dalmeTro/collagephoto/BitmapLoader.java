/*
 * Decodes an image from a content URI into the static bitmap field and then scales it to the sizes
 * held by MainMagazineActivity. The result stays in that field until recycleBitmap frees and
 * clears it, so callers read BitmapLoader.bitmap after calling loadBitmap.
 */
package com.dalmeTro.collagephoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dalmeTro.model.BitmapScaler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
	public static Bitmap bitmap;
	public static int layoutSize;
	public static int defaultSize;

    public static void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
        }

        bitmap = null;
    }

    public static void loadBitmap(Context context, int value, int drawWith, Uri uri) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Both sizes are read again on every call, so a change in MainMagazineActivity is picked
		// up on the next load.
		layoutSize = MainMagazineActivity.layoutSize;
		defaultSize = MainMagazineActivity.defaultSize;
		InputStream inputStream = null;

		try {
			inputStream = context.getContentResolver().openInputStream(uri);
			// Only drawWith 1 decodes. With any other value the stream is opened and closed, and
			// the bitmap kept from an earlier call is what reaches the scaling step.
			if (drawWith == 1) {
				bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// The previous image must not stand in for one that can't be opened
			if (drawWith == 1) {
				bitmap = null;
			}
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// A failed open or decode leaves bitmap null and skips scaling, so callers must null-check
		// bitmap.
		if (bitmap == null && drawWith == 1) {
			return;
		} else {
			// A value below 1, such as 0, returns the bitmap at its decoded size with no scaling.
			if (value < 1 ) {
				return;
			} else {
				bitmap = BitmapScaler.scaleBitmap(bitmap, defaultSize, layoutSize);
			}
		}
	}
}
