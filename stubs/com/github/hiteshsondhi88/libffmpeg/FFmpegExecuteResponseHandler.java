// Stand-in for an Android FFmpeg library's execute handler: onStart() on start, onProgress for each
// output line, onSuccess or onFailure with the whole output, then onFinish() when the command has
// finished. All are called on the main looper.
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler {
	void onStart();

	void onProgress(String line);

	void onFailure(String failure);

	void onSuccess(String success);

	void onFinish();
}
