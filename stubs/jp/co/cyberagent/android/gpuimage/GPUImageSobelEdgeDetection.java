// Stand-in for GPUImage's Sobel edge detection filter: the renderer stand-in runs no shaders, so this class
// gives the effect its own kind and keeps the setting EffectFactory.FilterAdjuster sets.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSobelEdgeDetection extends GPUImageFilter {
	private float lineSize;

	public void setLineSize(float lineSize) {
		this.lineSize = lineSize;
	}
}
