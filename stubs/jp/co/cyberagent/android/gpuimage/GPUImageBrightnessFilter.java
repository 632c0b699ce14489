// Stand-in for GPUImage's brightness filter: the renderer stand-in runs no shaders, so this class
// gives the effect its own kind and keeps the setting EffectFactory.FilterAdjuster sets.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {
	private float brightness;

	public void setBrightness(float brightness) {
		this.brightness = brightness;
	}
}
