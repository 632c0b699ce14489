// Stand-in for GPUImage's white balance filter: the renderer stand-in runs no shaders, so this class
// gives the effect its own kind and keeps the setting EffectFactory.FilterAdjuster sets.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
	private float temperature;

	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}
}
