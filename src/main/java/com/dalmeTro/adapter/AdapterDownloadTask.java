/*
 * Downloads one URL into the music file that AppPaths builds from fileName, on a worker thread,
 * while a ProgressDialog shows the percentage. When the run ends, the BaseAdapter is told to
 * refresh. onPreExecute shows the dialog and doInBackground copies the stream in 1 KB chunks,
 * publishing progress as it goes. onPostExecute dismisses the dialog, handles a failed run with a
 * toast and a delete, and then calls notifyDataSetChanged. cancel() just sets the flag that the
 * copy loop reads, so a cancelled run still ends in onPostExecute.
 */
package com.dalmeTro.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.dalmeTro.AppPaths;
import com.dalmeTro.model.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class AdapterDownloadTask extends AsyncTask<Void, String, Void> {
    ProgressDialog dialog;
    Context context;
    String url;
    String fileName;
    BaseAdapter adapter;
    /**
     * finished becomes true after a completed copy, and also after an exception in a run that was
     * not cancelled. cancelled is set by cancel() and stops the copy loop.
     */
    boolean finished, cancelled;
    boolean succeeded = true;

    public AdapterDownloadTask(Context context, BaseAdapter adapter, ProgressDialog dialog, String url, String fileName) {
        this.dialog = dialog;
        this.url = url;
        this.context = context;
        this.fileName = fileName;
        this.adapter = adapter;
        // Runs at construction, before doInBackground opens its output file under AppPaths.
        AppPaths.createAppDirectories();
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * The loop stops at its next check and the partial file is deleted. finished stays false and
     * succeeded stays true, so onPostExecute shows no toast but still dismisses the dialog and
     * refreshes the adapter.
     */
    public void cancel() {
        cancelled = true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.show();
        succeeded = true;
    }

    @Override
    protected Void doInBackground(Void... params) {
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(this.url);
            URLConnection conn = url.openConnection();
            conn.connect();
            // getContentLength returns -1 when the server sends no length. In that case no
            // progress is published and the dialog bar does not move.
            int fileLength = conn.getContentLength();
            input = new BufferedInputStream(url.openStream(), 8192);
            String pathName = AppPaths.getMusicFile(fileName);
            output = new FileOutputStream(pathName);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            // read runs before the cancelled test, so a chunk read after cancel() is dropped
            // without being written.
            while ((count = input.read(data)) != -1 && !cancelled) {
                total += count;
                if (fileLength > 0)
                    publishProgress("" + (int) ((total * 100) / fileLength));
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();

            if (!cancelled)
                finished = true;

            if (cancelled) {
                File unFinishedFile = new File(pathName);
                FileUtils.deleteFile(unFinishedFile);
            }
        } catch (Exception e) {
            Log.e("Error: ", "" + e.getMessage());
            succeeded = false;
            // An error during a cancelled run leaves finished false, the same as a plain cancel.
            if (!cancelled) {
                finished = true;
            }
        } finally {
            // Closed on every path, also when the copy throws.
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        dialog.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(Void result) {
        if (!succeeded) {
            Toast.makeText(context, "Can't download", Toast.LENGTH_SHORT).show();
            // Uses the same path expression as doInBackground, so the bytes written before the
            // error are removed.
            FileUtils.deleteFile(new File(AppPaths.getMusicFile(fileName)));
        }

        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (final IllegalArgumentException e) {

        } catch (final Exception e) {

        } finally {
            dialog = null;
        }

        // Called whatever the outcome, including after a cancel or a failure.
        adapter.notifyDataSetChanged();
    }
}
