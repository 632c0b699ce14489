/*
 * Maps each EffectType to a new GPUImage filter. Through FilterAdjuster, it also maps a slider
 * value onto that filter's own parameter along a straight line between two ends. A caller makes a
 * filter with createFilter, wraps it in a FilterAdjuster and calls adjust as the value changes.
 * The adjuster picks the setter by the filter's class, not by the effect type. Effects with no
 * branch in adjust keep the library's default settings.
 */
package com.dalmeTro;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;
import jp.co.cyberagent.android.gpuimage.GPUImageStretchDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.IF1977Filter;
import jp.co.cyberagent.android.gpuimage.IFAmaroFilter;
import jp.co.cyberagent.android.gpuimage.IFBrannanFilter;
import jp.co.cyberagent.android.gpuimage.IFInkwellFilter;
import jp.co.cyberagent.android.gpuimage.IFLordKelvinFilter;
import jp.co.cyberagent.android.gpuimage.IFRiseFilter;
import jp.co.cyberagent.android.gpuimage.IFSierraFilter;
import jp.co.cyberagent.android.gpuimage.IFValenciaFilter;

/**
 * Builds the GPU filter of each photo effect and turns a 0..100 strength into the filter's own
 * setting. The four cartoon effects are one toon filter at four strengths.
 */
public class EffectFactory {

	public enum EffectType {
		NONE, STRECHT, OIL1, CARTOON1, CARTOON2, CARTOON3, CARTOON4, CONTRAST, GRAYSCALE, HUE,
		I_1977, I_AMARO, I_BRANNAN, I_INKWELL, I_LORDKELVIN, I_RISE, I_SIERRA, I_VALENCIA,
		LOOKUP_AMATORKA, MONOCHROME, PIXELATION, POSTERIZE, SATURATION, SEPIA, SHARPEN,
		SOBEL_EDGE_DETECTION, TONE_CURVE, VIGNETTE, WHITE_BALANCE, BRIGHTNESS, EXPOSURE,
		BLEND_ADD, BLEND_ALPHA, BLEND_COLOR, BLEND_COLOR_DODGE, BLEND_DISSOLVE
	}

	/**
	 * Always builds a fresh filter, so changing one filter through FilterAdjuster never touches
	 * another filter made for the same type.
	 */
	public static GPUImageFilter createFilter(Context context, EffectType type) {
		switch (type) {
			case STRECHT: return new GPUImageStretchDistortionFilter();
			case OIL1: return new GPUImageKuwaharaFilter();
			case CARTOON1:
			case CARTOON2:
			case CARTOON3:
			case CARTOON4: return new GPUImageToonFilter();
			case CONTRAST: return new GPUImageContrastFilter();
			case GRAYSCALE: return new GPUImageGrayscaleFilter();
			case HUE: return new GPUImageHueFilter();
			case I_1977: return new IF1977Filter();
			case I_AMARO: return new IFAmaroFilter();
			case I_BRANNAN: return new IFBrannanFilter();
			case I_INKWELL: return new IFInkwellFilter();
			case I_LORDKELVIN: return new IFLordKelvinFilter();
			case I_RISE: return new IFRiseFilter();
			case I_SIERRA: return new IFSierraFilter();
			case I_VALENCIA: return new IFValenciaFilter();
			case LOOKUP_AMATORKA: return new GPUImageLookupFilter();
			case MONOCHROME: return new GPUImageMonochromeFilter();
			case PIXELATION: return new GPUImagePixelationFilter();
			case POSTERIZE: return new GPUImagePosterizeFilter();
			case SATURATION: return new GPUImageSaturationFilter();
			case SEPIA: return new GPUImageSepiaFilter();
			case SHARPEN: return new GPUImageSharpenFilter();
			case SOBEL_EDGE_DETECTION: return new GPUImageSobelEdgeDetection();
			case TONE_CURVE: return new GPUImageToneCurveFilter();
			case VIGNETTE: return new GPUImageVignetteFilter();
			case WHITE_BALANCE: return new GPUImageWhiteBalanceFilter();
			case BRIGHTNESS: return new GPUImageBrightnessFilter();
			case EXPOSURE: return new GPUImageExposureFilter();
			case BLEND_ADD: return new GPUImageAddBlendFilter();
			case BLEND_ALPHA: return new GPUImageAlphaBlendFilter();
			case BLEND_COLOR: return new GPUImageColorBlendFilter();
			case BLEND_COLOR_DODGE: return new GPUImageColorDodgeBlendFilter();
			case BLEND_DISSOLVE: return new GPUImageDissolveBlendFilter();
			// NONE and any constant without a case land here and get the plain GPUImageFilter,
			// which passes the image through unchanged.
			default: return new GPUImageFilter();
		}
	}

	/**
	 * Sets the strength of the filter it was made for; a filter with no strength is left as it is.
	 */
	public static class FilterAdjuster {
		/**
		 * The filter passed in; adjust changes its settings in place, so the caller keeps drawing
		 * with the same object.
		 */
		private final GPUImageFilter filter;

		public FilterAdjuster(GPUImageFilter filter) {
			this.filter = filter;
		}

		/**
		 * The class checks run in order and the first match wins, so a subclass of a listed filter
		 * takes the setting of the first listed ancestor. Filters matched by no branch, such as
		 * grayscale, lookup or the IF filters, are left untouched.
		 */
		public void adjust(int percentage) {
			// Worked values: 50 gives contrast 1.0, hue 180 degrees, sharpness 0 and white balance
			// 5000. Posterize truncates 1 + 49*0.5 = 25.5 to 25 levels, and 0 gives pixel size 1.
			if (filter instanceof GPUImageToonFilter) {
				((GPUImageToonFilter) filter).setThreshold(range(percentage, 0.0f, 1.0f));
			} else if (filter instanceof GPUImageContrastFilter) {
				((GPUImageContrastFilter) filter).setContrast(range(percentage, 0.0f, 2.0f));
			} else if (filter instanceof GPUImageHueFilter) {
				((GPUImageHueFilter) filter).setHue(range(percentage, 0.0f, 360.0f));
			} else if (filter instanceof GPUImageMonochromeFilter) {
				((GPUImageMonochromeFilter) filter).setIntensity(range(percentage, 0.0f, 1.0f));
			} else if (filter instanceof GPUImagePixelationFilter) {
				((GPUImagePixelationFilter) filter).setPixel(range(percentage, 1.0f, 100.0f));
			} else if (filter instanceof GPUImagePosterizeFilter) {
				((GPUImagePosterizeFilter) filter).setColorLevels((int) range(percentage, 1.0f, 50.0f));
			} else if (filter instanceof GPUImageSaturationFilter) {
				((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0.0f, 2.0f));
			} else if (filter instanceof GPUImageSepiaFilter) {
				((GPUImageSepiaFilter) filter).setIntensity(range(percentage, 0.0f, 2.0f));
			} else if (filter instanceof GPUImageSharpenFilter) {
				((GPUImageSharpenFilter) filter).setSharpness(range(percentage, -4.0f, 4.0f));
			} else if (filter instanceof GPUImageSobelEdgeDetection) {
				((GPUImageSobelEdgeDetection) filter).setLineSize(range(percentage, 0.0f, 5.0f));
			} else if (filter instanceof GPUImageVignetteFilter) {
				((GPUImageVignetteFilter) filter).setVignetteStart(range(percentage, 0.0f, 1.0f));
			} else if (filter instanceof GPUImageWhiteBalanceFilter) {
				((GPUImageWhiteBalanceFilter) filter).setTemperature(range(percentage, 2000.0f, 8000.0f));
			} else if (filter instanceof GPUImageBrightnessFilter) {
				((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -1.0f, 1.0f));
			} else if (filter instanceof GPUImageExposureFilter) {
				((GPUImageExposureFilter) filter).setExposure(range(percentage, -10.0f, 10.0f));
			} else if (filter instanceof GPUImageAlphaBlendFilter) {
				((GPUImageAlphaBlendFilter) filter).setMix(range(percentage, 0.0f, 1.0f));
			} else if (filter instanceof GPUImageDissolveBlendFilter) {
				((GPUImageDissolveBlendFilter) filter).setMix(range(percentage, 0.0f, 1.0f));
			}
		}

		// 0 gives start and 100 gives end; the seek bar goes past 100 up to 255.
		private float range(int percentage, float start, float end) {
			// The result is not clamped, so values outside 0..100 land outside start..end. Sharpen
			// (-4..4) at 75 gives 8*0.75 - 4 = 2, and at 255 it gives 16.4.
			return (end - start) * percentage / 100.0f + start;
		}
	}
}
