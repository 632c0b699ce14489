/*
 * Reuses the parent task's download steps and changes only where the file is written, by
 * overriding targetPath.
 */
package com.dalmeTro;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

/**
 * The sticker download: adapter.FileDownloadTask storing into the style's folder of the sticker
 * folder (sticker/<folder>/<fileName>).
 */
public class FileDownloadTask extends com.dalmeTro.adapter.FileDownloadTask {
	String folder;

	public FileDownloadTask(Context context, View view, ProgressDialog dialog, String url, String folder, String fileName) {
		super(context, view, dialog, url, fileName);
		this.folder = folder;
	}

	@Override
	protected String targetPath(String fileName) {
		// Folder "cute" with fileName "a.png" gives the sticker path for "cute" followed by
		// "/a.png".
		return AppPaths.getStickerFile(folder) + "/" + fileName;
	}
}
