package com.dalmeTro.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalmeTro.FfmpegCommands;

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
		video = VideoTestBase.ffmpeg(new File(tmp.getRoot(), "v.mp4"), "-f", "lavfi", "-i", "color=c=0x20c020:s=640x640:d=3:r=20", "-vcodec", "mpeg4");
	}

	static File run(String[] cmd, File out) throws Exception {
		ArrayList<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin"));
		args.addAll(Arrays.asList(cmd));
		VideoTestBase.run(args.toArray(new String[0]));
		return out;
	}

	static double audioSeconds(File f) throws Exception {
		return Double.parseDouble(VideoTestBase.run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=duration", "-of", "default=nw=1:nk=1", f.getPath()));
	}

	@Test
	public void overlayScalesTheVideoIntoTheWindowOfA640Picture() throws Exception {
		File out = new File(tmp.getRoot(), "o.mp4");
		run(FfmpegCommands.buildOverlayCommand(video.getPath(), out.getPath(), 100, 60, 320, 240).split(" "), out);
		assertTrue(VideoTestBase.probe(out).startsWith("codec_type=video\nwidth=640\n"));
		assertEquals(3, VideoTestBase.seconds(out), 0.1);
		assertTrue(VideoTestBase.near(VideoTestBase.pixel(out, 102, 62), 0x20c020));
		assertTrue(VideoTestBase.near(VideoTestBase.pixel(out, 416, 296), 0x20c020));
		assertTrue(VideoTestBase.near(VideoTestBase.pixel(out, 96, 62), 0));
		assertTrue(VideoTestBase.near(VideoTestBase.pixel(out, 422, 302), 0));
	}

	@Test
	public void shorterMusicIsLoopedToTheVideoLength() throws Exception {
		File music = VideoTestBase.ffmpeg(new File(tmp.getRoot(), "short.mp3"), "-f", "lavfi", "-i", "sine=d=1.2");
		File out = new File(tmp.getRoot(), "s.mp4");
		run(FfmpegCommands.buildAudioMergeCommand(video.getPath(), music.getPath(), out.getPath(), 3000, 1200), out);
		assertEquals(3, audioSeconds(out), 0.1);
		assertEquals(3, VideoTestBase.seconds(out), 0.1);
	}

	@Test
	public void longerMusicIsCutToTheVideoLength() throws Exception {
		File music = VideoTestBase.ffmpeg(new File(tmp.getRoot(), "long y.mp3"), "-f", "lavfi", "-i", "sine=d=8");
		File out = new File(tmp.getRoot(), "l.mp4");
		run(FfmpegCommands.buildAudioMergeCommand(video.getPath(), music.getPath(), out.getPath(), 3000, 8000), out);
		assertEquals(3, audioSeconds(out), 0.1);
		assertEquals(3, VideoTestBase.seconds(out), 0.1);
	}
}
