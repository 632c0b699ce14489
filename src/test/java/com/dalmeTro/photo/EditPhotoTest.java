/*
 * Runs the photo editor against a local catalog server, with the app's folders under a temporary
 * folder. The tests apply effects and overlays, download and place stickers, install sticker
 * groups from the library screen, save, and check the save screen. They also cover failure paths:
 * an unwritable save folder, a missing photo, a broken link, and a failed download. Every test
 * opens the editor through PhotoEditor.open, which relies on serve having already pointed AppPaths
 * and the server URL at the temporary folders. Results are read through private fields and from
 * the files and intents the app produces.
 */
package com.dalmeTro.photo;

import static com.dalmeTro.TestSupport.*;
import static com.dalmeTro.photo.PhotoEditor.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeTro.AppPaths;
import com.dalmeTro.EditNewPhotoActivity;
import com.dalmeTro.ThemeLibrarySticker;
import com.dalmeTro.collagephoto.SaveActivity;
import com.dalmeTro.stub.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPhotoTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The folder served as the remote catalog; each test writes into it the JSON and files the app
	 * will request.
	 */
	File catalog;
	ContentServer server;
	String photo;

	@Before
	public void setUp() throws Exception {
		catalog = tmp.newFolder("catalog");
		// This must run before any screen is built, so every path and URL the app computes points
		// into this test's temporary folders.
		server = serve(catalog, tmp.newFolder("app"));
		// The red 240x120 photo is wider than it is tall, which the save-screen test relies on.
		photo = picture(tmp.newFile("basic7.jpg"), solid(Color.RED, 240, 120)).getPath();
	}

	@After
	public void tearDown() {
		// The server is stopped after each test so its port and thread do not outlive the test.
		server.stop();
	}

	/**
	 * Builds the catalog's sub-sticker list with one entry, under ADS, holding this folder and
	 * file name.
	 */
	static void subStickers(File catalog, String folder, String name) throws Exception {
		write(new File(catalog, ADS + "get_all_sub_sticker.json"), "{\"table_sub_sticker\":[{\"id\":\"1\",\"folder\":\""
				+ folder + "\",\"name\":\"" + name + "\"}]}");
	}

	@Test
	public void editedPhotoIsSavedWithTheStickerWherePlaced() throws Exception {
		subStickers(catalog, "love", "heart.png");
		// The served sticker is solid blue and 40x40, so in the saved photo it stands out from the
		// red background.
		picture(new File(catalog, ADS + "STICKER_LIBRARY/heart.png"), solid(Color.BLUE, 40, 40));
		// The style is stored locally without heart.png, so the first tap on its tile has to
		// download the file.
		storedStyle("love", "Love");
		EditNewPhotoActivity editor = open(photo);

		// an effect tile (sepia), then an overlay tile
		ViewGroup effects = field(editor, "effectListLayout");
		// Tile 20 of the effect strip applies sepia, and the filter is set asynchronously, hence
		// the wait.
		effects.getChildAt(20).performClick();
		waitFor(() -> field(editor, "currentFilter") instanceof GPUImageSepiaFilter);
		// Child 0 of tile 30 is an overlay tile, which puts an image into effectPreview.
		group(effects, 30).getChildAt(0).performClick();
		assertNotNull(((ImageView) field(editor, "effectPreview")).getDrawable());

		// the stored style lists its online sticker: a tap downloads it, the next tap adds it
		tapStyle(editor, 0);
		// Style tiles are filled in asynchronously; the style has one online sticker, so the wait
		// is for a single tile.
		waitFor(() -> ((ViewGroup) field(editor, "folderItemsLayout")).getChildCount() == 1);
		stickerTile(editor, 0).performClick();
		View badge = group(field(editor, "folderItemsLayout"), 0).getChildAt(2);
		// Child 2 of the tile is the download badge, which is hidden once the file is stored.
		waitFor(() -> badge.getVisibility() == View.INVISIBLE);
		// Any posted work left by the download is run before the file and the next tap are
		// checked.
		idle();
		assertTrue(new File(AppPaths.getStickerFile("love"), "heart.png").isFile());
		stickerTile(editor, 0).performClick();
		// stickers is static, so it holds whatever this editor has placed; the first entry is the
		// new sticker.
		View sticker = EditNewPhotoActivity.stickers.get(0);
		// The sticker has no size until it is laid out, and the drag below needs its centre.
		waitFor(() -> sticker.getWidth() > 0);

		// dragged 80 right and 30 down, then the photo is tapped (done editing) and saved
		int w = sticker.getWidth(), h = sticker.getHeight();
		// A press at the sticker's centre, moved 80 right and 30 down. For example, a 40x40
		// sticker goes from a centre at (20,20) to one at (100,50).
		drag(editor, w / 2, h / 2, 80, 30);
		((View) field(editor, "photoContainer")).performClick();
		// Child 0 of rootLayout's child 1 is the save button; saving runs in the background, so
		// the test waits for the started activity.
		group(field(editor, "rootLayout"), 1).getChildAt(0).performClick();
		waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
		Intent saved = shadowOf(editor).getNextStartedActivity();
		assertEquals(SaveActivity.class.getName(), saved.getComponent().getClassName());
		Bitmap jpeg = BitmapFactory.decodeFile(saved.getStringExtra("linksave"));
		assertEquals(w, jpeg.getWidth());
		// The pixel at the moved centre should now be sticker blue, and the old centre should be
		// photo red.
		int there = jpeg.getPixel(w / 2 + 80, h / 2 + 30), before = jpeg.getPixel(w / 2, h / 2);
		// The bounds of 150 and 100 leave room for JPEG colour loss; the pixel's hex value is the
		// failure message.
		assertTrue(Integer.toHexString(there), Color.blue(there) > 150 && Color.red(there) < 100);
		assertTrue(Integer.toHexString(before), Color.red(before) > 150 && Color.blue(before) < 100);
	}

	@Test
	public void libraryGroupIsDownloadedUnpackedAndListedInTheEditor() throws Exception {
		// The library catalog lists one group, "love", whose contents come from love.zip in
		// GROUP_STICKER.
		write(new File(catalog, ADS + "get_all_group_sticker.json"), "{\"table_group_sticker\":[{\"id\":\"1\","
				+ "\"icon\":\"icon_love.png\",\"style\":\"love\",\"name\":\"Love\",\"link\":\"love.zip\"}]}");
		File icon = picture(new File(catalog, ADS + "GROUP_STICKER/icon_love.png"), solid(Color.GREEN, 8, 8));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// The archive follows the storedStyle layout: a style icon, one sticker, and data.txt
		// holding the title. A null source means the entry holds the text "Love" rather than the
		// icon's bytes.
		String[][] entries = {{"love/icon_style.png", icon.getPath()}, {"love/s1.png", icon.getPath()}, {"love/data.txt", null}};
		for (String[] entry : entries) {
			zip.putNextEntry(new ZipEntry(entry[0]));
			zip.write(entry[1] != null ? Files.readAllBytes(new File(entry[1]).toPath()) : "Love".getBytes());
		}
		zip.close();
		write(new File(catalog, ADS + "GROUP_STICKER/love.zip"), bytes.toByteArray());
		EditNewPhotoActivity editor = open(photo);
		ViewGroup styles = field(editor, "stickerListLayout");
		// No style is stored yet, so the style row starts empty.
		assertEquals(0, styles.getChildCount());

		// "More" opens the library; a tap on the group downloads and unpacks it
		group(field(editor, "stickerLibraryLayout")).getChildAt(0).performClick();
		// The library is built from the intent the editor started for a result, so that the same
		// intent can be answered later.
		Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
		ThemeLibrarySticker library = Robolectric.buildActivity(ThemeLibrarySticker.class, request).setup().get();
		ListView list = (ListView) group(field(library, "rootLayout")).getChildAt(1);
		// The library list loads asynchronously; there is one group, so the wait is for one row.
		waitFor(() -> list.getChildCount() == 1);
		// the row is as wide as the list: the badge lies right of the icon, the group name shows whole
		ViewGroup row = group(list.getChildAt(0), 0);
		assertEquals(list.getWidth(), row.getWidth());
		assertTrue(row.getChildAt(1).getLeft() >= row.getChildAt(0).getRight());
		Rect name = new Rect();
		// The name view counts as shown whole only if its visible rect is as wide as the view
		// itself, so it is not clipped by the row.
		assertTrue(row.getChildAt(2).getGlobalVisibleRect(name) && name.width() == row.getChildAt(2).getWidth());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// After a tap, the group leaves the list once it is installed.
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertTrue(new File(AppPaths.getStickerFile("love"), "s1.png").isFile());
		// The zip is downloaded next to the style folders and must be removed once unpacked.
		assertFalse(new File(AppPaths.getStickerFile("love.zip")).exists());

		// back in the editor the group is a style of the style row
		shadowOf(editor).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals(1, styles.getChildCount());
		// Child 1 of a style tile is its title, read from data.txt.
		assertEquals("Love", ((TextView) group(styles, 0).getChildAt(1)).getText().toString());
	}

	@Test
	public void saveScreenShowsTheSavedPhotoAndSharesIt() throws Exception {
		EditNewPhotoActivity editor = open(photo);
		// Nothing is edited here; the unchanged photo is saved straight away.
		group(field(editor, "rootLayout"), 1).getChildAt(0).performClick();
		waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
		Intent toSave = shadowOf(editor).getNextStartedActivity();
		SaveActivity save = Robolectric.buildActivity(SaveActivity.class, toSave).setup().get();
		ImageView shown = field(save, "mainImage");
		// The save screen loads the image and sets its view size later, so the wait is for both
		// the drawable and the final width.
		waitFor(() -> shown.getDrawable() != null && shown.getWidth() == shown.getLayoutParams().width);
		// the photo is not square, and is shown with its sides as they are: the bitmap fills its view
		Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		// The 240x120 photo gives a landscape view, and a bitmap matching the view exactly means
		// it was not cropped or squared.
		assertTrue(shown.getWidth() > shown.getHeight());
		assertEquals(shown.getWidth(), bitmap.getWidth());
		assertEquals(shown.getHeight(), bitmap.getHeight());
		((View) field(save, "shareButton")).performClick();
		// The share button starts a chooser, and the send intent is read from its EXTRA_INTENT.
		Intent send = shadowOf(save).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(new File(toSave.getStringExtra("linksave"))), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void savingAPhotoOfTheSaveFolderKeepsIt() throws Exception {
		// This photo already lives in the folder the editor saves into.
		File kept = picture(new File(AppPaths.getPhotocollageDir(), "photo.jpg"), solid(Color.RED, 240, 120));
		long size = kept.length();
		EditNewPhotoActivity editor = open(kept.getPath());
		group(field(editor, "rootLayout"), 1).getChildAt(0).performClick();
		waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
		assertTrue(kept.isFile());
		// The same length after the save means the source file was neither deleted nor rewritten
		// by its own save.
		assertEquals(size, kept.length());
	}

	@Test
	public void aCaptureThatCannotBeWrittenOpensNoSaveScreen() throws Exception {
		EditNewPhotoActivity editor = open(photo);
		File folder = new File(AppPaths.getPhotocollageDir());
		folder.delete();
		// A plain file takes the folder's place, so nothing can be written under that path.
		write(folder, "not a folder");
		group(field(editor, "rootLayout"), 1).getChildAt(0).performClick();
		// The wait ends on whichever comes first, a toast or a started screen, so a save that
		// wrongly succeeds fails the next line rather than hanging.
		waitFor(() -> ShadowToast.shownToastCount() > 0 || shadowOf(editor).peekNextStartedActivity() != null);
		assertNull(shadowOf(editor).getNextStartedActivity());
		assertEquals("Can't save this photo", ShadowToast.getTextOfLatestToast());
		// The photo view is visible again after the failed capture.
		assertEquals(View.VISIBLE, ((View) field(editor, "gpuImageView")).getVisibility());
	}

	@Test
	public void editorWithoutAPhotoTakesTapsOnItsTabsAndSave() {
		// Without a "link" extra there is no photo, and the editor reports it with a toast but
		// stays open.
		EditNewPhotoActivity editor = Robolectric.setupActivity(EditNewPhotoActivity.class);
		assertEquals("Can't pick this photo", ShadowToast.getTextOfLatestToast());
		((View) field(editor, "effectTab")).performClick();
		((View) field(editor, "stickerTab")).performClick();
		group(field(editor, "rootLayout"), 1).getChildAt(0).performClick();
		// Posted work from the taps is run before checking that no save screen started.
		idle();
		assertNull(shadowOf(editor).getNextStartedActivity());
	}

	@Test
	public void saveScreenClosesItsLoadingDialogWhenTheLinkCannotBeLoaded() throws Exception {
		// The Uri names a file that does not exist, so the save screen's load has to fail.
		String link = Uri.fromFile(new File(tmp.getRoot(), "gone.jpg")).toString();
		Robolectric.buildActivity(SaveActivity.class, new Intent().putExtra("linksave", link)).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		// The dialog must be dismissed once the load fails; otherwise the wait times out.
		waitFor(() -> !loading.isShowing());
	}

	@Test
	public void switchingEffectsReplacesTheFilterOnlyWhenItsKindChanges() throws Exception {
		EditNewPhotoActivity editor = open(photo);
		ViewGroup effects = field(editor, "effectListLayout");
		// Tile 3 sets a toon filter and tile 4 a contrast filter, each confirmed by the wait after
		// it.
		effects.getChildAt(3).performClick();
		waitFor(() -> field(editor, "currentFilter") instanceof GPUImageToonFilter);
		effects.getChildAt(4).performClick();
		waitFor(() -> field(editor, "currentFilter") instanceof GPUImageContrastFilter);
		// an overlay sets the plain filter; "none" builds another plain one, which is not taken
		group(effects, 30).getChildAt(0).performClick();
		Object plain = field(editor, "currentFilter");
		assertEquals(GPUImageFilter.class, plain.getClass());
		// Child 1 of tile 0 is "none"; the filter object kept must be the very same one, since a
		// new plain filter is not taken.
		group(effects, 0).getChildAt(1).performClick();
		assertSame(plain, field(editor, "currentFilter"));
	}

	@Test
	public void stickerFolderWithoutIconOrDataIsNotListed() throws Exception {
		storedStyle("a", "A");
		// storedStyle returns the style folder, so single files can be deleted to make it
		// incomplete.
		assertTrue(new File(storedStyle("b", "B"), "data.txt").delete());
		assertTrue(new File(storedStyle("c", "C"), "icon_style.png").delete());
		EditNewPhotoActivity editor = open(photo);
		ViewGroup styles = field(editor, "stickerListLayout");
		// Of a, b without data.txt, and c without an icon, only a is listed.
		assertEquals(1, styles.getChildCount());
		assertEquals("A", ((TextView) group(styles, 0).getChildAt(1)).getText().toString());
	}

	@Test
	public void failedStickerDownloadStoresNothing() throws Exception {
		// The catalog names gone.png, but no such file is served, so its download fails.
		subStickers(catalog, "love", "gone.png");
		storedStyle("love", "Love");
		EditNewPhotoActivity editor = open(photo);
		tapStyle(editor, 0);
		waitFor(() -> ((ViewGroup) field(editor, "folderItemsLayout")).getChildCount() == 1);
		stickerTile(editor, 0).performClick();
		waitFor(() -> "Can't download".equals(ShadowToast.getTextOfLatestToast()));
		// Work still queued after the toast is run, to check that nothing later replaces it or
		// stores the file.
		idle();
		assertEquals("Can't download", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(AppPaths.getStickerFile("love"), "gone.png").exists());
		// The badge stays visible, so the sticker is still shown as not downloaded.
		assertEquals(View.VISIBLE, group(field(editor, "folderItemsLayout"), 0).getChildAt(2).getVisibility());
	}

	@Test
	public void stickerComesToTopAndIsDeletedByItsControls() throws Exception {
		// Two 40x40 blue stickers are stored locally, so no download is involved.
		storedStyle("love", "Love", "s1.png", "s2.png");
		EditNewPhotoActivity editor = open(photo);
		tapStyle(editor, 0);
		stickerTile(editor, 0).performClick();
		stickerTile(editor, 1).performClick();
		// Both stickers are added, and stickers keeps them in the order they were added.
		View first = EditNewPhotoActivity.stickers.get(0), second = EditNewPhotoActivity.stickers.get(1);
		ViewGroup container = field(editor, "stickerContainer");
		waitFor(() -> first.getWidth() > 0);
		float x = first.getWidth() / 2f, y = first.getHeight() / 2f;
		drag(editor, x, y, 100, 0);
		// The press moved 100 right and the tap at the old centre leave first selected there, as
		// the checks on first below show.
		drag(editor, x, y, 0, 0);
		// the 40 px sticker's top-right corner brings it to the top, its top-left corner deletes it
		drag(editor, x + 20, y - 20, 0, 0);
		// Brought to the top, first is the last child of the container and last in stickers.
		assertSame(first, container.getChildAt(1));
		assertSame(first, EditNewPhotoActivity.stickers.get(1));
		drag(editor, x - 20, y - 20, 0, 0);
		// Deleting removes the sticker from the container and from stickers, and hides the
		// controls that belonged to it.
		assertEquals(1, container.getChildCount());
		assertEquals(1, EditNewPhotoActivity.stickers.size());
		assertSame(second, EditNewPhotoActivity.stickers.get(0));
		assertEquals(View.INVISIBLE, ((View) field(editor, "stickerControls")).getVisibility());
	}
}
