// Stand-in for GPUImage's GPUImageView: a plain View that draws the image (centre-cropped to the
// view, as GPUImage scales by default) through a GPUImage stand-in that keeps the image and the
// filter. setFilter and requestRender may be called off the UI thread.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class GPUImageView extends View {
	private final GPUImage gpuImage = new GPUImage();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect source = new Rect();
	private final Rect target = new Rect();

	public GPUImageView(Context context) {
		super(context);
	}

	public void setImage(Bitmap bitmap) {
		gpuImage.setImage(bitmap);
		requestRender();
	}

	public void setFilter(GPUImageFilter filter) {
		gpuImage.setFilter(filter);
		requestRender();
	}

	public GPUImage getGPUImage() {
		return gpuImage;
	}

	/**
	 * Redraws through postInvalidate; the library's view asks its GL surface to render instead.
	 */
	public void requestRender() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The filter is never applied here, unlike the library, which renders it on the GPU.
		Bitmap image = gpuImage.getImage();
		if (image == null || image.isRecycled() || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// The largest part of the image with the view's shape, centred.
		float scale = Math.max((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
		int w = Math.round(getWidth() / scale);
		int h = Math.round(getHeight() / scale);
		source.set((image.getWidth() - w) / 2, (image.getHeight() - h) / 2,
				(image.getWidth() + w) / 2, (image.getHeight() + h) / 2);
		target.set(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(image, source, target, paint);
	}
}
