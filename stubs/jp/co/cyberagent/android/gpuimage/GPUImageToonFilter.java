// Stand-in for GPUImage's toon (cartoon) filter: the renderer stand-in runs no shaders, so this class
// gives the effect its own kind and keeps the setting EffectFactory.FilterAdjuster sets.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageToonFilter extends GPUImageFilter {
	private float threshold;

	public void setThreshold(float threshold) {
		this.threshold = threshold;
	}
}
