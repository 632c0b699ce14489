// Stand-in for GPUImage's sepia filter: the renderer stand-in runs no shaders, so this class
// gives the effect its own kind and keeps the setting EffectFactory.FilterAdjuster sets.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSepiaFilter extends GPUImageFilter {
	private float intensity;

	public void setIntensity(float intensity) {
		this.intensity = intensity;
	}
}
