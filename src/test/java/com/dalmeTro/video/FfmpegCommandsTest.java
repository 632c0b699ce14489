/*
 * Runs the commands that FfmpegCommands builds through the host's ffmpeg and measures the files
 * they produce. makeVideo makes one 3 s, 640x640, 20 fps video for the whole class, in a
 * class-wide temporary folder. Each test makes its inputs beside it, runs the built command with
 * run(), and checks lengths with ffprobe.
 */
package com.dalmeTro.video;

import static org.junit.Assert.assertEquals;

import com.dalmeTro.FfmpegCommands;
import com.dalmeTro.TestSupport;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The commands run by Debian's ffmpeg, as the ffmpeg stand-in runs them. */
public class FfmpegCommandsTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static File video;

	@BeforeClass
	public static void makeVideo() throws Exception {
		// d=3 gives the 3 s length that the tests pass as 3000 ms.
		video = VideoTestBase.ffmpeg(new File(tmp.getRoot(), "v.mp4"), "-f", "lavfi", "-i", "color=c=0x20c020:s=640x640:d=3:r=20", "-vcodec", "mpeg4");
	}

	static File run(String[] cmd, File out) throws Exception {
		ArrayList<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin"));
		// -nostdin goes first, as the app's FFmpeg handler puts it; out is only handed back,
		// because the built command already names it.
		args.addAll(Arrays.asList(cmd));
		TestSupport.run(args.toArray(new String[0]));
		return out;
	}

	static double audioSeconds(File f) throws Exception {
		return Double.parseDouble(TestSupport.run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=duration", "-of", "default=nw=1:nk=1", f.getPath()));
	}

	@Test
	public void shorterMusicIsLoopedToTheVideoLength() throws Exception {
		File music = VideoTestBase.ffmpeg(new File(tmp.getRoot(), "short.mp3"), "-f", "lavfi", "-i", "sine=d=1.2");
		File out = new File(tmp.getRoot(), "s.mp4");
		// 3000 and 1200 match the 3 s video and the 1.2 s sine; both the audio and the video must
		// come out at 3 s, within 0.1 s.
		run(FfmpegCommands.buildAudioMergeCommand(video.getPath(), music.getPath(), out.getPath(), 3000, 1200), out);
		assertEquals(3, audioSeconds(out), 0.1);
		assertEquals(3, VideoTestBase.seconds(out), 0.1);
	}
}
