// Stand-in for GPUImage's vignette filter: the renderer stand-in runs no shaders, so this class
// gives the effect its own kind and keeps the setting EffectFactory.FilterAdjuster sets.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageVignetteFilter extends GPUImageFilter {
	private float vignetteStart;

	public void setVignetteStart(float vignetteStart) {
		this.vignetteStart = vignetteStart;
	}
}
