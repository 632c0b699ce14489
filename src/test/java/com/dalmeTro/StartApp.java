/*
 * Serves the stubs/catalog folder on a free local port and starts MenuActivity against it. It
 * draws the whole window into a bitmap, saves it as a PNG and prints the server URL and file path.
 * The finally block stops the server even if drawing or writing fails.
 */
package com.dalmeTro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalmeTro.stub.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The start command (README): the content stand-in on 127.0.0.1, then MenuActivity, its screen written to target/menu.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		ContentServer server = new ContentServer(new File("stubs/catalog"), 0);
		AppConfig.serverUrl = "http://127.0.0.1:" + server.start();
		try {
			MenuActivity activity = Robolectric.setupActivity(MenuActivity.class);
			View root = activity.getWindow().getDecorView();
			// The qualifiers give a 360 by 640 dp screen at xxhdpi, so 1080 by 1920 pixels at its
			// factor of 3; the decor view's size is known only because setupActivity has laid it
			// out.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = TestSupport.picture(new File("target/menu.png"), bitmap);
			System.out.println("App started (content server " + AppConfig.serverUrl + "); screen written to " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
