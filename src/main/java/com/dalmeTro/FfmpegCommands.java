/*
 * Assembles ffmpeg arguments for three exports: an effect clip blended over a video, music laid
 * under a video, and a video placed in a window of a black square. Nothing here runs ffmpeg; the
 * results go to the shared runner. Two methods return space-joined text and one returns a ready
 * argument array, which decides whether paths may contain spaces.
 */
package com.dalmeTro;

import com.dalmeTro.model.MediaKey;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Builds the ffmpeg arguments of the editor's exports. Every output is an mpeg4 video; audio
 * streams are copied, or encoded to aac when music is merged in.
 */
public class FfmpegCommands {

	/**
	 * Blends the effect clip (a file of the effect folder, looped) over the video with the screen
	 * mode (in RGB), at the video's size and length. The callers split each command on single spaces.
	 */
	public static ArrayList<String> buildBlendCommands(String video, String output, MediaKey effect) {
		// A list with one element, holding the whole command as a single string.
		ArrayList<String> commands = new ArrayList<String>();
		String effectPath = AppPaths.getEffectVideoFile(effect.link);
		// scale2ref resizes the looping clip to the video frame. Both inputs become planar RGB for
		// the screen blend, then return to yuv420p for mpeg4. shortest=1 ends the output with the
		// video, because the loop never ends.
		commands.add("-y -i " + video + " -stream_loop -1 -i " + effectPath
				+ " -filter_complex [1:v][0:v]scale2ref[fx][base];[base]format=gbrp[b];[fx]format=gbrp[f];[b][f]blend=all_mode=screen:shortest=1,format=yuv420p"
				+ " -vcodec mpeg4 -q:v 3 -acodec copy " + output);
		return commands;
	}

	/**
	 * Puts the music under the video: music shorter than the video is looped, longer music is cut,
	 * so the result lasts as long as the video. Durations are in milliseconds. Returned as
	 * arguments, so paths may hold spaces.
	 */
	public static String[] buildAudioMergeCommand(String video, String audio, String output,
			long videoDuration, long audioDuration) {
		ArrayList<String> cmd = new ArrayList<String>();
		cmd.add("-y");
		cmd.add("-i");
		cmd.add(video);
		// Equal durations need no loop, and longer music is cut by the -t below.
		if (audioDuration < videoDuration) {
			cmd.add("-stream_loop");
			cmd.add("-1");
		}
		cmd.add("-i");
		cmd.add(audio);
		cmd.add("-map");
		cmd.add("0:v");
		cmd.add("-map");
		cmd.add("1:a");
		cmd.add("-c:v");
		cmd.add("copy");
		cmd.add("-c:a");
		cmd.add("aac");
		cmd.add("-t");
		// Seconds with three decimals, formatted in the US locale so the separator is always a
		// dot; 12345 ms gives "12.345".
		cmd.add(String.format(Locale.US, "%.3f", videoDuration / 1000.0));
		cmd.add(output);
		return cmd.toArray(new String[cmd.size()]);
	}

	/**
	 * Scales the video into the window rectangle (export pixels) of a black 640x640 picture; the
	 * frame image is laid over it afterwards. The caller splits the command on single spaces.
	 */
	public static String buildOverlayCommand(String video, String output, int left, int top,
			int width, int height) {
		// The colour source has no end of its own, so shortest=1 on the overlay stops the output
		// when the scaled video ends.
		return "-y -i " + video + " -filter_complex color=c=black:s=640x640[base];[0:v]scale="
				+ width + ":" + height + "[win];[base][win]overlay=" + left + ":" + top
				+ ":shortest=1 -vcodec mpeg4 -q:v 3 -acodec copy " + output;
	}
}
