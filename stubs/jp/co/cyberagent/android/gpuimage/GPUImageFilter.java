// Stand-in for GPUImage's GPUImageFilter: there is no GPU renderer here, so a filter holds
// nothing. Subclasses (EffectFactory's filters) add their own settings.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
	public GPUImageFilter() {
	}

	/**
	 * Drops both shader sources; the library keeps and compiles them.
	 */
	public GPUImageFilter(String vertexShader, String fragmentShader) {
	}
}
