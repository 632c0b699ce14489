// Stand-in for GPUImage's pixelation filter: the renderer stand-in runs no shaders, so this class
// gives the effect its own kind and keeps the setting EffectFactory.FilterAdjuster sets.
package jp.co.cyberagent.android.gpuimage;

public class GPUImagePixelationFilter extends GPUImageFilter {
	private float pixel;

	public void setPixel(float pixel) {
		this.pixel = pixel;
	}
}
