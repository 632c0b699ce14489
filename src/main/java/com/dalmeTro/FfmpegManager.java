/*
 * Creates the FFmpeg instance lazily on the first request and keeps it in a static field that
 * callers read directly after calling loadLibsIfNeeded.
 */
package com.dalmeTro;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

/**
 * Holds the one ffmpeg runner the editor's command chains share.
 */
public class FfmpegManager {
	/**
	 * Null until loadLibsIfNeeded runs, so callers must call that first.
	 */
	public static FFmpeg ffmpeg;

	public static void loadLibsIfNeeded(Context context) {
		if (ffmpeg == null) {
			ffmpeg = FFmpeg.getInstance(context);
		}
	}
}
