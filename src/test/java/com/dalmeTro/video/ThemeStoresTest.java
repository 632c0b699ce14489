/*
 * Covers the path from the editor's download tiles to the two theme stores and back, and the error
 * toasts when a catalog answers with an error. Each store test serves a one-row catalog and its
 * files through serve(), opens the editor and hands the store's tile to download(). download()
 * runs the store on the intent the tile started, taps the only item, waits for the store's adapter
 * to empty, backs out and delivers the store's result to the editor. The tests then check the
 * editor's list and the files stored under AppPaths.
 */
package com.dalmeTro.video;

import static com.dalmeTro.TestSupport.field;
import static com.dalmeTro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.dalmeTro.AppPaths;
import com.dalmeTro.EditVideoActivity;
import com.dalmeTro.R;
import com.dalmeTro.ThemeActivity;
import com.dalmeTro.ThemeAniActivity;
import com.dalmeTro.ThemeLibrarySticker;
import com.dalmeTro.model.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The editor's download tiles open the stores; what a store downloads is listed when the editor gets the screen back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeStoresTest extends VideoTestBase {

	/** Opens the store from the tile, downloads its one item, goes back; returns the editor's list. */
	LinearLayout download(String list, View tile, EditVideoActivity editor, Class<? extends Activity> store, Supplier<BaseAdapter> adapter) throws Exception {
		tap(editor, tile);
		// The tap on the tile is expected to start the store; this intent builds the store and is
		// later used to route its result back.
		Intent open = shadowOf(editor).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(store, open).setup().get();
		GridView grid = field(screen, "gridView");
		// Waits for the catalog fetched from the local server to fill the grid with its one row.
		waitFor(() -> grid.getChildCount() == 1);
		((ViewGroup) grid.getChildAt(0).findViewById(R.id.layout_item)).getChildAt(0).performClick();
		// The test treats the adapter emptying as the end of the download; it is read through a
		// Supplier so that the store's static field is read again on every poll.
		waitFor(() -> adapter.get().getCount() == 0);
		screen.onBackPressed();
		// Robolectric does not pass a finished activity's result to its caller, so the result code
		// and intent the store set on back are handed to the editor here.
		shadowOf(editor).receiveResult(open, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// The list is read only after the result has been delivered.
		return field(editor, list);
	}

	@Test
	public void borderThemeStoreDownloadsAFrameForTheEditor() throws Exception {
		// One row: icon and link are file names under VIDEO_MAKER_2018/, and size_w, size_h, pad_x
		// and pad_y come back in the info file.
		serve("get_all_video_maker_2018.json", "{\"table_love_video_maker_2018\":[{\"id\":\"2\",\"icon\":\"icon_bother2.png\","
				+ "\"link\":\"bother2.png\",\"size_w\":\"320\",\"size_h\":\"300\",\"pad_x\":\"160\",\"pad_y\":\"170\"}]}");
		// serve() here only gives the path inside the catalog; image() writes the picture there,
		// and its length is what the stored copy must match.
		File frame = image(serve("VIDEO_MAKER_2018/bother2.png", ""), 0xff0000);
		image(serve("VIDEO_MAKER_2018/icon_bother2.png", ""), 0xff0000);
		EditVideoActivity editor = openEditor(slideshow());
		tap(editor, toolbarButton(editor, 1));
		LinearLayout themes = field(editor, "themeList");
		// The download tile is the first child of themeList's second entry.
		themes = download("themeList", ((ViewGroup) themes.getChildAt(1)).getChildAt(0), editor, ThemeActivity.class, () -> ThemeActivity.themeAdapter);

		// The two entries from before plus the downloaded frame.
		assertEquals(3, themes.getChildCount());
		assertEquals(frame.length(), new File(AppPaths.getBorderThemeFile("bother2.png")).length());
		// The info file holds pad_x:pad_y:size_w:size_h as floats, so 160, 170, 320 and 300 from
		// the row give 160.0:170.0:320.0:300.0.
		assertEquals("160.0:170.0:320.0:300.0", FileUtils.readText(null, AppPaths.getBorderThemeFile("icon_bother2_tst")));
	}

	@Test
	public void animatedThemeStoreUnpacksAThemeForTheEditor() throws Exception {
		serve("get_all_theme_selfied_creative.json", "{\"table_theme_selfied_creative\":[{\"id\":\"3\",\"icon\":\"icon_theme3.png\",\"link\":\"theme3\"}]}");
		File icon = image(serve("CREATIVE_SELFIED/theme3/icon_theme3.png", ""), 0x0000ff);
		// theme3.ip is a zip whose two entries, theme3/d1.png and theme3/icon_theme3.png, both
		// hold the icon's bytes, so d1.png's unpacked length can be checked against icon.length().
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(serve("CREATIVE_SELFIED/theme3/theme3.ip", "")))) {
			for (String name : new String[] {"theme3/d1.png", "theme3/icon_theme3.png"}) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(Files.readAllBytes(icon.toPath()));
			}
		}
		EditVideoActivity editor = openEditor(slideshow());
		tap(editor, toolbarButton(editor, 2));
		LinearLayout themes = field(editor, "animationList");
		themes = download("animationList", themes.getChildAt(1), editor, ThemeAniActivity.class, () -> ThemeAniActivity.aniThemeAdapter);

		assertEquals(3, themes.getChildCount());
		assertEquals(icon.length(), new File(AppPaths.getAniThemeFile("theme3/d1.png")).length());
		// After unpacking, the archive must not be left in the theme folder.
		assertFalse(new File(AppPaths.getAniThemeFile("theme3.ip")).exists());
	}

	@Test
	public void catalogsThatAnswerAnErrorSaySo() throws Exception {
		// The server answers {"success":0} for a table it has no file for.
		new File(catalog, "public_html/android_ads/get_all_effect_video.json").delete();
		openEditor(slideshow());
		// Only the effect table was removed, so this toast comes from the editor's effect catalog.
		waitFor(() -> ShadowToast.showedToast("Load Error"));
		for (Class<? extends Activity> store : Arrays.asList(ThemeAniActivity.class, ThemeLibrarySticker.class)) {
			// Cleared so that each wait sees only the toast of the store just built; neither
			// store's catalog is served in this test, so each gets {"success":0}.
			ShadowToast.reset();
			Robolectric.buildActivity(store).setup();
			waitFor(() -> ShadowToast.showedToast("Load Error"));
		}
	}
}
