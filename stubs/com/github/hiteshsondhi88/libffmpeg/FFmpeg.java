// Working replacement for an Android FFmpeg library whose device binaries cannot run here: each
// command goes to the host's ffmpeg program (Debian's ffmpeg package, on PATH), one at a time.
// cmd holds ffmpeg's arguments as they are (cmd[0] is the first argument, not "ffmpeg");
// -nostdin is put before them so that ffmpeg never waits for an answer on its input. Its output
// (standard error merged into standard output) is read on a background thread and handed to the
// handler line by line, then the exit code picks success (0) or failure; all on the main looper.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
	private static FFmpeg instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean running;

	private FFmpeg() {
	}

	public static synchronized FFmpeg getInstance(Context context) {
		if (instance == null) {
			instance = new FFmpeg();
		}
		return instance;
	}

	/** Runs ffmpeg with cmd as its arguments; throws when a command is already running. */
	public synchronized void execute(String[] cmd, final FFmpegExecuteResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
		if (running) {
			throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
		}
		running = true;
		final List<String> command = new ArrayList<String>();
		command.add("ffmpeg");
		command.add("-nostdin");
		command.addAll(Arrays.asList(cmd));
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				handler.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				execute(command, handler);
			}
		}, "ffmpeg").start();
	}

	private void execute(List<String> command, final FFmpegExecuteResponseHandler handler) {
		final StringBuilder output = new StringBuilder();
		int exitCode;
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			process.getOutputStream().close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
			String line;
			// readLine also ends a line at '\r', so each of ffmpeg's progress updates is a line.
			while ((line = reader.readLine()) != null) {
				output.append(line).append('\n');
				final String progress = line;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						handler.onProgress(progress);
					}
				});
			}
			reader.close();
			exitCode = process.waitFor();
		} catch (IOException e) {
			output.append(e.getMessage());
			exitCode = -1;
		} catch (InterruptedException e) {
			output.append(e.getMessage());
			exitCode = -1;
		}
		// The command is over before the handler hears of it, so onFinish() may start the next one.
		running = false;
		final boolean success = exitCode == 0;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (success) {
					handler.onSuccess(output.toString());
				} else {
					handler.onFailure(output.toString());
				}
				handler.onFinish();
			}
		});
	}
}
