// Stand-in for GPUImage's Rise filter: the renderer stand-in runs no shaders, so this class
// only gives the effect its own kind (EffectFactory.createFilter).
package jp.co.cyberagent.android.gpuimage;

public class IFRiseFilter extends GPUImageFilter {
}
