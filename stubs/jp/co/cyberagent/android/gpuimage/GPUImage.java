// Stand-in for GPUImage's GPUImage renderer: keeps the image and the filter; with no GPU to run
// the filter's shaders, getBitmapWithFilterApplied gives a copy of the image unchanged.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImage {
	private Bitmap image;
	private GPUImageFilter filter = new GPUImageFilter();

	/**
	 * Package-private here, as is setFilter; both are public in the library.
	 */
	void setImage(Bitmap image) {
		this.image = image;
	}

	Bitmap getImage() {
		return image;
	}

	void setFilter(GPUImageFilter filter) {
		this.filter = filter;
	}

	public Bitmap getBitmapWithFilterApplied() {
		if (image == null) {
			return null;
		}
		Bitmap copy = image.copy(image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888, true);
		return copy != null ? copy : image;
	}
}
