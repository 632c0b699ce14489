/*
 * Static helpers the Robolectric tests share. run starts an outside program, and idle and waitFor
 * drive the paused main looper so posted callbacks run. field reads private state by reflection,
 * and write, solid and picture make input files and bitmaps. waitFor calls idle on every pass, so
 * a condition that depends on a main-thread callback can become true while it waits.
 */
package com.dalmeTro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** What the job tests share: running a program, waiting for background work, writing test files and pictures. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Runs a program to its end and returns what it printed, trimmed; fails on a non-zero exit. */
	public static String run(String... command) throws Exception {
		// Merging stderr into stdout lets one read drain both, so the child cannot stall on a full
		// error pipe, and error text ends up in the output.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// readAllBytes returns only when the program closes its output, so the waitFor below
		// mostly finds it already ended.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The printed output is the assertion message, so a failed exit shows what the program
		// said.
		assertEquals(output, 0, process.waitFor());
		return output.trim();
	}

	public static void idle() {
		// Runs every task queued on the main looper that is due now; tasks posted with a later
		// delay stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (background tasks, Glide and ffmpeg run meanwhile). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to 120 s; the condition is checked right after each idle, so
		// one that is already true returns on the first pass without sleeping.
		for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
			if (condition.call())
				return;
		}
		throw new AssertionError("timed out");
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object object, String name) {
		// The cast is unchecked, so a wrong T fails with ClassCastException where the caller uses
		// the value, not here.
		return (T) ReflectionHelpers.getField(object, name);
	}

	public static File write(File file, byte[] bytes) throws Exception {
		// Missing parent folders are made first, so callers can write into nested paths of a fresh
		// temporary folder.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return file;
	}

	public static File write(File file, String text) throws Exception {
		return write(file, text.getBytes(StandardCharsets.UTF_8));
	}

	public static Bitmap solid(int color, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** Writes the bitmap as a PNG, or a JPEG when the name ends in .jpg (real pixels need NATIVE graphics). */
	public static File picture(File file, Bitmap bitmap) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 100 is the top of the compress range; PNG output ignores the value.
			bitmap.compress(file.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
