// Stand-in for GPUImage's hue filter: the renderer stand-in runs no shaders, so this class
// gives the effect its own kind and keeps the setting EffectFactory.FilterAdjuster sets.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHueFilter extends GPUImageFilter {
	private float hue;

	public void setHue(float hue) {
		this.hue = hue;
	}
}
