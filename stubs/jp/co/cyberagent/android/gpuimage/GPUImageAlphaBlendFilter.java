// Stand-in for GPUImage's alpha blend filter: the renderer stand-in runs no shaders, so this class
// gives the effect its own kind and keeps the setting EffectFactory.FilterAdjuster sets.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageAlphaBlendFilter extends GPUImageFilter {
	private float mix;

	public void setMix(float mix) {
		this.mix = mix;
	}
}
