// Stand-in for GPUImage's posterize filter: the renderer stand-in runs no shaders, so this class
// gives the effect its own kind and keeps the setting EffectFactory.FilterAdjuster sets.
package jp.co.cyberagent.android.gpuimage;

public class GPUImagePosterizeFilter extends GPUImageFilter {
	private int colorLevels;

	public void setColorLevels(int colorLevels) {
		this.colorLevels = colorLevels;
	}
}
