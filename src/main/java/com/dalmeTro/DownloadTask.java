/*
 * Runs a sticker group download on a background thread. The constructor makes sure the app folders
 * exist, and onPreExecute shows the progress dialog. doInBackground streams the archive to disk,
 * publishes percentages and unpacks it. onPostExecute, back on the UI thread, closes the dialog
 * and updates the list. The succeeded flag is written in the background and read afterwards, an
 * order that AsyncTask guarantees.
 */
package com.dalmeTro;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dalmeTro.adapter.ThumbnailAdapter;
import com.dalmeTro.model.DownloadInfo;
import com.dalmeTro.model.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Downloads a sticker group archive into the sticker folder, unpacks it there (it holds
 * <style>/icon_style.png, <style>/data.txt and the stickers), deletes the archive, then drops the
 * group from the library list.
 */
public class DownloadTask extends AsyncTask<Void, String, Void> {
	ThemeLibrarySticker context;
	ThumbnailAdapter adapter;
	ArrayList<DownloadInfo> stickers;
	int position;
	ProgressDialog dialog;
	String url;
	String fileName;
	String name;
	/**
	 * Starts true and is cleared only by an exception in doInBackground, so any failure in the
	 * download or the unzip ends in the "Can't download" toast.
	 */
	boolean succeeded = true;

	public DownloadTask(ThemeLibrarySticker context, ThumbnailAdapter adapter, ArrayList<DownloadInfo> stickers,
			int position, ProgressDialog dialog, String url, String fileName, String name) {
		this.context = context;
		this.adapter = adapter;
		this.stickers = stickers;
		this.position = position;
		this.dialog = dialog;
		this.url = url;
		this.fileName = fileName;
		this.name = name;
		AppPaths.createAppDirectories();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The archive is saved under the sticker folder with fileName, next to the place it is
		// unpacked into.
		String pathName = AppPaths.getStickerFile(fileName);
		try {
			// Only spaces are escaped; the rest of the URL is used as given.
			URL url = new URL(this.url.replace(" ", "%20"));
			URLConnection conn = url.openConnection();
			conn.connect();
			// This is -1 when the server sends no length; then no progress is published and the
			// bar stays where it is.
			int fileLength = conn.getContentLength();
			InputStream input = new BufferedInputStream(conn.getInputStream(), 8192);
			OutputStream output = new FileOutputStream(pathName);

			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				total += count;
				if (fileLength > 0) {
					// Multiplying total first keeps the percentage in long arithmetic; 512 KB of a
					// 2 MB file gives 524288*100/2097152 = 25.
					publishProgress("" + (int) ((total * 100) / fileLength));
				}
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			input.close();
			FileUtils.unzip(pathName, AppPaths.getStickerDir());
		} catch (Exception e) {
			Log.e("DownloadTask", "" + e.getMessage());
			succeeded = false;
		}
		// Runs after success and failure alike, so a partly written archive is removed too.
		FileUtils.deleteFile(new File(pathName));
		return null;
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		// Each update is the text of an int from 0 to 100, built in doInBackground.
		dialog.setProgress(Integer.parseInt(progress[0]));
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
		} finally {
			dialog = null;
		}
		if (succeeded) {
			// The position is checked against the current size so that a list that has shrunk
			// since the task was made does not throw.
			if (position < stickers.size()) {
				stickers.remove(position);
			}
			adapter.notifyDataSetChanged();
			Toast.makeText(context, name + " downloaded", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "Can't download", Toast.LENGTH_SHORT).show();
		}
	}
}
