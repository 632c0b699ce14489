/*
 * Serves a one-frame catalog and a one-theme catalog from a temporary folder and opens the menu.
 * It then moves AppConfig.serverUrl to a hand-written socket server that sends the first 4 KB of
 * one named file and holds the rest. Each test starts a download, waits until 4096 bytes are on
 * disk, and then has the server reset the connection or cancels in the app. It releases the latch
 * and checks that the file is gone and no success is reported. storageDir points into the
 * temporary folder and is restored in tearDown.
 */
package com.dalmeTro.frame;

import static com.dalmeTro.TestSupport.field;
import static com.dalmeTro.TestSupport.idle;
import static com.dalmeTro.TestSupport.waitFor;
import static com.dalmeTro.frame.PhotoFrameTest.thumb;
import static com.dalmeTro.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.dalmeTro.AppConfig;
import com.dalmeTro.AppPaths;
import com.dalmeTro.DownloadDialogHelper;
import com.dalmeTro.FileDownloadTask;
import com.dalmeTro.ListFrameActivity;
import com.dalmeTro.MenuActivity;
import com.dalmeTro.R;
import com.dalmeTro.ThemeAniActivity;
import com.dalmeTro.stub.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

/** Downloads that break off, and ones the user cancels: none leaves a partial file or says it is complete. */
@RunWith(RobolectricTestRunner.class)
public class FrameDownloadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	ContentServer server;
	String storageDir;
	ServerSocket frameServer;
	/**
	 * One latch shared by every answering thread: a single countDown frees all held responses at
	 * once, and further countDowns do nothing.
	 */
	final CountDownLatch release = new CountDownLatch(1);
	File frameFile;
	MenuActivity menu;
	/**
	 * The path the held server looks for in the request line; every other request gets an empty
	 * 404. Tests change it before calling holdDownloads.
	 */
	String held = "/VIDEO_MAKER_2018/bother7.png";

	@Before
	public void setUp() throws Exception {
		// AppPaths.storageDir is static, so it is saved here and put back in tearDown, or the
		// temporary folder would leak into later tests.
		storageDir = AppPaths.storageDir;
		AppPaths.storageDir = tmp.newFolder("sd").getPath() + "/" + AppConfig.packageName;
		File catalog = tmp.newFolder("catalog");
		write(new File(catalog, "public_html/android_ads/get_all_video_maker_2018.json"), "{\"table_love_video_maker_2018\":["
				+ "{\"id\":\"7\",\"icon\":\"icon_bother7.png\",\"link\":\"bother7.png\",\"size_w\":\"100\",\"size_h\":\"100\",\"pad_x\":\"50\",\"pad_y\":\"50\"}]}");
		write(new File(catalog, "public_html/android_ads/get_all_theme_selfied_creative.json"),
				"{\"table_theme_selfied_creative\":[{\"id\":\"7\",\"icon\":\"icon_theme7.png\",\"link\":\"theme7\"}]}");
		server = new ContentServer(catalog, 0);
		AppConfig.serverUrl = "http://127.0.0.1:" + server.start();
		menu = Robolectric.setupActivity(MenuActivity.class);
		// The path the app stores this frame under; its length shows how far the download has got.
		frameFile = new File(AppPaths.getBorderThemeFile("bother7.png"));
	}

	@After
	public void tearDown() throws Exception {
		AppPaths.storageDir = storageDir;
		// Frees any answer thread still waiting when a test fails before its own release.
		release.countDown();
		server.stop();
		// Closing the socket makes accept throw, which ends the acceptor loop.
		if (frameServer != null)
			frameServer.close();
	}

	@Test
	public void aDownloadThatBreaksOffLeavesNoPartialFrame() throws Exception {
		GridView grid = openFramesServedBy(true);
		thumb(grid).performClick();
		// 4096 bytes on disk means the app has the whole first part and is now waiting for the
		// held rest.
		waitFor(() -> frameFile.length() >= 4096);
		// Once freed, the server resets the connection, so the app's read fails partway through
		// the promised body.
		release.countDown();
		waitFor(() -> "Can't download".equals(ShadowToast.getTextOfLatestToast()));
		// The partial file must already be deleted when the failure toast shows.
		assertFalse(frameFile.exists());
	}

	@Test
	public void cancellingADownloadStopsItAndRemovesThePartialFrame() throws Exception {
		GridView grid = openFramesServedBy(false);
		thumb(grid).performClick();
		waitFor(() -> frameFile.length() >= 4096);
		// the title, the circle, the status line and Close all show whole inside the dialog
		ViewGroup content = (ViewGroup) DownloadDialogHelper.statusText.getParent();
		Button close = null;
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			Rect shown = new Rect();
			// getGlobalVisibleRect gives false for a view that is not shown, and a shown rectangle
			// smaller than the view means it is clipped.
			assertTrue(child.toString(), child.getGlobalVisibleRect(shown) && shown.width() == child.getWidth() && shown.height() == child.getHeight());
			if (child instanceof Button)
				close = (Button) child;
		}
		assertEquals(4, content.getChildCount());
		// Close is pressed while the server still holds the response, so the cancel lands
		// mid-download.
		close.performClick();
		idle();
		assertEquals("Download is canceled", ShadowToast.getTextOfLatestToast());
		// Released only after the cancel, this server sends the rest normally, so the file's
		// removal can only come from the cancel, not from a failed read.
		release.countDown();
		waitFor(() -> !frameFile.exists());
	}

	@Test
	public void anAnimatedThemeDownloadThatBreaksOffLeavesNoPartialArchive() throws Exception {
		ThemeAniActivity store = Robolectric.setupActivity(ThemeAniActivity.class);
		GridView grid = field(store, "gridView");
		// The store lists its one theme from the catalog server before the URL is moved to the
		// held server.
		waitFor(() -> grid.getChildCount() == 1);
		// The theme archive is fetched from its own folder, so held must name that path and not
		// the frame's.
		held = "/CREATIVE_SELFIED/theme7/theme7.ip";
		holdDownloads(true);
		File archive = new File(AppPaths.getAniThemeFile("theme7.ip"));
		((ViewGroup) grid.getChildAt(0).findViewById(R.id.layout_item)).getChildAt(0).performClick();
		waitFor(() -> archive.length() >= 4096);
		release.countDown();
		waitFor(() -> "Can't download".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(archive.exists());
	}

	@Test
	public void aCancelledStickerDownloadIsNotReportedComplete() throws Exception {
		held = "/STICKER_LIBRARY/s7.png";
		holdDownloads(false);
		File sticker = new File(AppPaths.getStickerFile("love"), "s7.png");
		sticker.getParentFile().mkdirs();
		View badge = new View(menu);
		// what the sticker tile starts, and what closing its dialog does
		FileDownloadTask task = new FileDownloadTask(menu, badge, new ProgressDialog(menu), AppPaths.stickerLibraryUrl("s7.png"), "love", "s7.png");
		task.execute();
		waitFor(() -> sticker.length() >= 4096);
		// Cancelled while the server still holds the response.
		task.cancel();
		release.countDown();
		// FINISHED is reached after cancel too, once the background step returns, so the checks
		// below see the final state.
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(sticker.exists());
		// A new View starts VISIBLE, so this shows the cancelled task never changed the badge.
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertFalse(ShadowToast.showedToast("Download complete"));
	}

	/** The frame list (no style link: the love-video table), then the frame held by holdDownloads. */
	GridView openFramesServedBy(final boolean breakOff) throws Exception {
		ListFrameActivity frames = Robolectric.buildActivity(ListFrameActivity.class, new Intent()).setup().get();
		final GridView grid = PhotoFrameTest.find(frames.getWindow().getDecorView(), GridView.class);
		// The grid fills from the catalog server; only afterwards does holdDownloads move the URL,
		// so the list request and the file request reach different servers.
		waitFor(() -> grid.getChildCount() == 1);
		holdDownloads(breakOff);
		return grid;
	}

	/**
	 * A server whose file at held sends 4 KB of 100 KB, waits for release, then resets the
	 * connection (breakOff) or sends the rest.
	 */
	void holdDownloads(final boolean breakOff) throws Exception {
		// A system-chosen free port with a backlog of 10 on the loopback address; the port is read
		// back below.
		frameServer = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		// Each connection gets its own thread, so a held answer never blocks the next request.
		Thread acceptor = new Thread(() -> {
			try {
				while (true) {
					final Socket socket = frameServer.accept();
					new Thread(() -> answer(socket, breakOff)).start();
				}
			} catch (Exception closed) {
			}
		});
		// A daemon thread cannot keep the JVM running if accept never returns.
		acceptor.setDaemon(true);
		acceptor.start();
		// From here every request the app makes, catalogs included, goes to this server.
		AppConfig.serverUrl = "http://127.0.0.1:" + frameServer.getLocalPort();
	}

	void answer(Socket socket, boolean breakOff) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
			// Only the request line is matched, and held is read as each request arrives, so the
			// value a test set beforehand applies.
			boolean frame = in.readLine().contains(held);
			// Reads and drops headers up to the blank line; a connection closed early gives null,
			// and the resulting exception is swallowed below.
			while (!in.readLine().isEmpty()) {
			}
			OutputStream out = socket.getOutputStream();
			// Content-Length promises 102400 bytes, so a reset after 4096 leaves a body the client
			// can tell is short.
			out.write((frame ? "HTTP/1.1 200 OK\r\nContent-Length: 102400\r\n\r\n" : "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			if (frame) {
				// 4096 zero bytes, flushed so the client has them before the thread waits.
				out.write(new byte[4096]);
				out.flush();
				release.await();
				if (breakOff) {
					// Linger on with a timeout of 0 makes close send a reset instead of a normal
					// end of stream.
					socket.setSoLinger(true, 0);
				} else {
					// The remaining 98304 bytes complete the promised 102400.
					out.write(new byte[102400 - 4096]);
				}
			}
			socket.close();
		} catch (Exception e) {
		}
	}
}
