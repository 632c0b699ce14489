// Stand-in for an Android FFmpeg library's "command already running" exception.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
	public FFmpegCommandAlreadyRunningException(String message) {
		super(message);
	}
}
