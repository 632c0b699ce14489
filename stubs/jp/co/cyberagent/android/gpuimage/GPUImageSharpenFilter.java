// Stand-in for GPUImage's sharpen filter: the renderer stand-in runs no shaders, so this class
// gives the effect its own kind and keeps the setting EffectFactory.FilterAdjuster sets.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSharpenFilter extends GPUImageFilter {
	private float sharpness;

	public void setSharpness(float sharpness) {
		this.sharpness = sharpness;
	}
}
