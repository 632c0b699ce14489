// Stand-in for GPUImage's contrast filter: the renderer stand-in runs no shaders, so this class
// gives the effect its own kind and keeps the setting EffectFactory.FilterAdjuster sets.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {
	private float contrast;

	public void setContrast(float contrast) {
		this.contrast = contrast;
	}
}
