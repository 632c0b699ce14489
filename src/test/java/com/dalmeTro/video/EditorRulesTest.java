package com.dalmeTro.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalmeTro.AppPaths;
import com.dalmeTro.EditVideoActivity;
import com.dalmeTro.model.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest extends VideoTestBase {

	@Test
	public void aFrameWithoutItsIconIsDeleted() throws Exception {
		File frame = image(new File(AppPaths.getBorderThemeFile("bother5.png")), "red");
		File info = new File(AppPaths.getBorderThemeFile("icon_bother5_tst"));
		FileUtils.writeText(null, info.getPath(), "0:0:10:10");
		EditVideoActivity activity = openEditor(slideshow());
		assertEquals(2, ((LinearLayout) field(activity, "themeList")).getChildCount());
		assertFalse(frame.exists());
		assertFalse(info.exists());
	}

	@Test
	public void anEffectFileThatDoesNotPlayIsDeletedWithItsIcon() throws Exception {
		File clip = new File(AppPaths.getEffectVideoFile("bad.mp4"));
		FileUtils.writeText(null, clip.getPath(), "not a video");
		File icon = image(new File(AppPaths.getEffectVideoFile("icon_bad.png")), "gray");
		EditVideoActivity activity = openEditor(slideshow());
		assertEquals(1, ((LinearLayout) field(activity, "effectList")).getChildCount());
		assertFalse(clip.exists());
		assertFalse(icon.exists());
	}

	/** A theme whose music holds no sound: the frames pass, the merge after them fails, and the chain still ends. */
	@Test
	public void aChainThatFailsMidwayStillEnds() throws Exception {
		File theme = new File(AppPaths.getAniThemeDir(), "theme2");
		image(new File(theme, "d1.png"), "blue");
		image(new File(theme, "icon_theme2.png"), "blue");
		register(ffmpeg(new File(theme, "music.mp3"), "-f", "lavfi", "-i", "color=d=1", "-f", "mp4"));
		EditVideoActivity activity = openEditor(slideshow());
		((ViewGroup) ((LinearLayout) field(activity, "animationList")).getChildAt(1)).getChildAt(0).performClick();
		waitFor(() -> field(activity, "progressDialog") == null);

		File out = export(activity);
		assertFalse(out.exists());
		assertNull(field(activity, "progressDialog"));
		assertFalse(new File(AppPaths.getOutputTempDir()).exists());
	}
}
