/*
 * Checks JsonParser against a real local HTTP server. Each test writes a one-row frame table into
 * a temporary folder and serves it with ContentServer. It then points AppConfig.serverUrl at that
 * server, so the URL from AppPaths.getAllVideoMakerUrl reaches it. The first test reads the row
 * back; the second stops the server before the request and expects null. The After hook stops the
 * server even when an assertion fails, so no test leaves it listening.
 */
package com.dalmeTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalmeTro.ladyload.JsonParser;
import com.dalmeTro.stub.ContentServer;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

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
		// The file sits where the request from AppPaths.getAllVideoMakerUrl resolves under the
		// served root; the first test's read depends on that match.
		File tables = new File(tmp.getRoot(), "public_html/android_ads");
		tables.mkdirs();
		Files.write(new File(tables, "get_all_video_maker_2018.json").toPath(),
				"{\"table_love_video_maker_2018\":[{\"id\":\"1\",\"link\":\"bother1.png\"}]}".getBytes(StandardCharsets.UTF_8));
		server = new ContentServer(tmp.getRoot(), 0);
		// start() returns the port it actually listens on, and that number, not the 0 passed in,
		// goes into the URL.
		AppConfig.serverUrl = "http://127.0.0.1:" + server.start();
	}

	@Test
	public void jsonParserReadsATable() throws Exception {
		startServer();
		JSONObject json = new JsonParser().makeHttpRequest(AppPaths.getAllVideoMakerUrl(), "GET", new ArrayList<NameValuePair>());
		// The served file has no success key, so this 1 can only come from the parser itself.
		assertEquals(1, json.getInt("success"));
		assertEquals("bother1.png", json.getJSONArray("table_love_video_maker_2018").getJSONObject(0).getString("link"));
	}

	@Test
	public void jsonParserGivesNullWhenTheServerIsDown() throws Exception {
		startServer();
		// With the server stopped the connection fails, and the parser must give null rather than
		// throw.
		server.stop();
		assertNull(new JsonParser().makeHttpRequest(AppPaths.getAllVideoMakerUrl(), "GET", new ArrayList<NameValuePair>()));
	}
}
