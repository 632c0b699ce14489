package com.dalmeTro;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dalmeTro.model.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one sticker into its style folder (sticker/<folder>/<fileName>), shows the percentage
 * in progressDialog and hides the download badge when the file is stored.
 */
public class FileDownloadTask extends AsyncTask<Void, String, Void> {
	ProgressDialog progressDialog;
	Context context;
	String url;
	String folder;
	String fileName;
	View view;
	boolean succeeded = true;
	boolean ended;
	volatile boolean cancelled;

	public FileDownloadTask(Context context, View view, ProgressDialog dialog, String url, String folder, String fileName) {
		this.context = context;
		this.view = view;
		this.progressDialog = dialog;
		this.url = url;
		this.folder = folder;
		this.fileName = fileName;
		AppPaths.createAppDirectories();
	}

	/**
	 * True once the run has ended by itself, whether the file was stored or the download failed:
	 * the dialog's dismissal is then the task's own. While it is false a dismissal is the user's
	 * cancel.
	 */
	public boolean isFailed() {
		return ended;
	}

	/**
	 * Stops the copy loop; the part already written is deleted.
	 */
	public void cancel() {
		cancelled = true;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		String pathName = AppPaths.getStickerFile(folder) + "/" + fileName;
		try {
			URL url = new URL(this.url);
			URLConnection conn = url.openConnection();
			conn.connect();
			int fileLength = conn.getContentLength();
			InputStream input = new BufferedInputStream(conn.getInputStream(), 8192);
			OutputStream output = new FileOutputStream(pathName);

			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1 && !cancelled) {
				total += count;
				if (fileLength > 0) {
					publishProgress("" + (int) ((total * 100) / fileLength));
				}
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			input.close();
			if (cancelled) {
				FileUtils.deleteFile(new File(pathName));
			}
		} catch (Exception e) {
			Log.e("FileDownloadTask", "" + e.getMessage());
			succeeded = false;
		}
		if (!cancelled) {
			ended = true;
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		progressDialog.setProgress(Integer.parseInt(progress[0]));
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		} finally {
			progressDialog = null;
		}
		if (cancelled) {
			return;
		}
		if (!succeeded) {
			Toast.makeText(context, "Can't download", Toast.LENGTH_SHORT).show();
			FileUtils.deleteFile(new File(AppPaths.getStickerFile(folder) + "/" + fileName));
		} else {
			if (view != null) {
				view.setVisibility(View.INVISIBLE);
			}
			Toast.makeText(context, "Download complete", Toast.LENGTH_SHORT).show();
		}
	}
}
