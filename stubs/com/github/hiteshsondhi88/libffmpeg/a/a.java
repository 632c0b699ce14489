// Stand-in for an Android FFmpeg library's "command already running" exception.
package com.github.hiteshsondhi88.libffmpeg.a;

public class a extends Exception {
	public a(String message) {
		super(message);
	}
}
