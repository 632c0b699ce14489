package com.dalmeTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.dalmeTro.ladyload.JsonParser;
import com.dalmeTro.model.FileUtils;
import com.dalmeTro.stub.ContentServer;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ContentServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private void startServer() throws Exception {
		File tables = new File(tmp.getRoot(), "public_html/android_ads");
		tables.mkdirs();
		Files.write(new File(tables, "get_all_video_maker_2018.json").toPath(),
				"{\"table_love_video_maker_2018\":[{\"id\":\"1\",\"link\":\"bother1.png\"}]}".getBytes(StandardCharsets.UTF_8));
		server = new ContentServer(tmp.getRoot(), 0);
		AppConfig.serverUrl = "http://127.0.0.1:" + server.start();
	}

	@Test
	public void jsonParserReadsATableAndAMissingTable() throws Exception {
		startServer();
		JSONObject json = new JsonParser().makeHttpRequest(AppPaths.getAllVideoMakerUrl(), "GET", new ArrayList<NameValuePair>());
		assertEquals(1, json.getInt("success"));
		assertEquals("bother1.png", json.getJSONArray("table_love_video_maker_2018").getJSONObject(0).getString("link"));
		json = new JsonParser().makeHttpRequest(AppPaths.getAllMusicUrl(), "POST", new ArrayList<NameValuePair>());
		assertEquals(0, json.getInt("success"));
	}

	@Test
	public void jsonParserGivesNullWhenTheServerIsDown() throws Exception {
		startServer();
		server.stop();
		assertNull(new JsonParser().makeHttpRequest(AppPaths.getAllVideoMakerUrl(), "GET", new ArrayList<NameValuePair>()));
	}

	@Test
	public void unzipKeepsTheThemeFolder() throws Exception {
		File archive = tmp.newFile("theme3.ip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive));
		for (String name : new String[] {"theme3/", "theme3/d1.png", "theme3/icon_theme3.png", "theme3/music.mp3"}) {
			zip.putNextEntry(new ZipEntry(name));
			if (!name.endsWith("/")) {
				zip.write(name.getBytes(StandardCharsets.UTF_8));
			}
		}
		zip.close();
		String dir = AppPaths.getAniThemeDir();
		FileUtils.unzip(archive.getPath(), dir);
		assertEquals("theme3/d1.png", new String(Files.readAllBytes(new File(dir, "theme3/d1.png").toPath()), StandardCharsets.UTF_8));
		assertTrue(FileUtils.exists(dir + "/theme3/music.mp3"));
	}

	@Test
	public void borderWindowComesFromItsInfoFileScaledToTheSquare() {
		Bitmap frame = Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888);
		FileUtils.saveBitmap(frame, AppPaths.getBorderThemeDir(), "bother3.png");
		FileUtils.writeTextFile(RuntimeEnvironment.getApplication(), AppPaths.getBorderThemeFile("icon_bother3_tst"), "60.0:90.0:600.0:450.0");
		IconLayout window = IconLayoutFactory.createBorderLayout(RuntimeEnvironment.getApplication(), 3, 1080, 1080);
		assertEquals(90, window.left);
		assertEquals(135, window.top);
		assertEquals(900, window.width);
		assertEquals(675, window.layoutParams.height);
		assertEquals(135, window.layoutParams.topMargin);

		IconLayout none = IconLayoutFactory.createBorderLayout(RuntimeEnvironment.getApplication(), 0, 1080, 1080);
		assertEquals(0, none.left);
		assertEquals(1080, none.height);
	}

	@Test
	public void outputNamesGetAUniquePrefix() {
		String first = AppPaths.getOutputTempFile("audio.mp4");
		String second = AppPaths.getOutputTempFile("audio.mp4");
		assertNotEquals(first, second);
		assertTrue(second.endsWith("audio.mp4"));
		assertTrue(first.compareTo(second) < 0);
	}
}
