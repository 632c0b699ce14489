// Stand-in for GPUImage's saturation filter: the renderer stand-in runs no shaders, so this class
// gives the effect its own kind and keeps the setting EffectFactory.FilterAdjuster sets.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {
	private float saturation;

	public void setSaturation(float saturation) {
		this.saturation = saturation;
	}
}
