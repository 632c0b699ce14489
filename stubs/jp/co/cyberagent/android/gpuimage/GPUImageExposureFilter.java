// Stand-in for GPUImage's exposure filter: the renderer stand-in runs no shaders, so this class
// gives the effect its own kind and keeps the setting EffectFactory.FilterAdjuster sets.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {
	private float exposure;

	public void setExposure(float exposure) {
		this.exposure = exposure;
	}
}
