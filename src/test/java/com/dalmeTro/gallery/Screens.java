/*
 * Helpers that drive gallery screens the way a user would. A view is found by its visible text, or
 * a list by the class of its adapter, and then clicked or tapped. makeVideo writes a small real
 * mp4 into a save folder so the screens have a file to list.
 */
package com.dalmeTro.gallery;

import static com.dalmeTro.TestSupport.run;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.io.File;
import java.util.ArrayList;

/** What the gallery tests share: finding and tapping views as a user would, and making a saved video. */
final class Screens {
	private Screens() {
	}

	/** Clicks the view showing this text or content description. */
	static void click(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text,
				View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// Exactly one match is required, with the text as the failure message. A missing label
		// fails here, and so does an ambiguous one, so the wrong view is never clicked.
		assertEquals(text, 1, found.size());
		found.get(0).performClick();
	}

	/** The list or grid showing an adapter of this class. */
	static AdapterView<?> list(View view, Class<?> adapterClass) {
		// The search is depth-first, and the first AdapterView whose adapter is an instance of the
		// class wins.
		if (view instanceof AdapterView && adapterClass.isInstance(((AdapterView<?>) view).getAdapter()))
			return (AdapterView<?>) view;
		// The search does not descend into an AdapterView, because its children are adapter rows
		// and not further lists.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AdapterView<?> found = list(((ViewGroup) view).getChildAt(i), adapterClass);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static void tap(AdapterView<?> list, int position) {
		// A fresh row is made through getView with no view to reuse, and the position is passed as
		// the item id too. This fires the same click listener as a real tap.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** A real one-second 64x64 mp4, as a saved video would be. */
	static String makeVideo(File file) throws Exception {
		// The parent is created because the tests may have just deleted the save folders.
		file.getParentFile().mkdirs();
		// The lavfi color source gives 1 s of solid blue at 64x64, encoded with mpeg4. A line at
		// -y overwrites any file of that name, and -nostdin keeps ffmpeg from reading the test's
		// input.
		run("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "color=c=blue:s=64x64:d=1", "-vcodec", "mpeg4", file.getPath());
		return file.getPath();
	}
}
