/*
 * Downloads one URL to the effect video path for fileName on a worker thread, showing a
 * ProgressDialog and hiding a given view once the file is complete. Callers follow completion
 * through isFinished() and can stop the copy with cancel(). onPostExecute also runs after
 * cancel(). It dismisses the dialog and then branches on succeeded, showing a toast and deleting
 * the file for an error or cancel, or hiding the view with a completion toast. targetPath is the
 * one place the destination is built, so the file written and the file deleted always match.
 */
package com.dalmeTro.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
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

public class FileDownloadTask extends AsyncTask<Void, String, Void> {
    ProgressDialog progressDialog;
    Context context;
    String url;
    String fileName;
    View view;
    boolean succeeded = true;
    /**
     * Set after a completed copy, or after an exception in a run that was not cancelled.
     */
    boolean finished;
    boolean cancelled;

    public FileDownloadTask(Context context, View view, ProgressDialog dialog, String url, String fileName) {
        this.progressDialog = dialog;
        this.url = url;
        this.context = context;
        this.fileName = fileName;
        this.view = view;
        // Called before doInBackground opens its file under AppPaths.
        AppPaths.createAppDirectories();
    }

    /**
     * Protected so a subclass can send the file elsewhere. doInBackground and onPostExecute both
     * go through it.
     */
    protected String targetPath(String fileName) {
        return AppPaths.getEffectVideoFile(fileName);
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Sets the flag that the copy loop reads and marks the run as not succeeded. It does not call
     * AsyncTask.cancel(boolean), so onPostExecute still runs afterwards.
     */
    public void cancel() {
        cancelled = true;
        succeeded = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
        // Reset before the run. The catch block in doInBackground and cancel() set it to false.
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
            // A length of -1, returned when the server sends none, means no progress is published.
            int fileLength = conn.getContentLength();
            input = new BufferedInputStream(url.openStream(), 8192);
            String pathName = targetPath(fileName);
            output = new FileOutputStream(pathName);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            // The chunk is read before cancelled is checked, so a chunk read after a cancel is not
            // written.
            while ((count = input.read(data)) != -1 && !cancelled) {
                total += count;
                if (fileLength > 0)
                    publishProgress("" + (int) ((total * 100) / fileLength));
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();

            // Unlike the other download tasks, finished is set only after the streams close, so a
            // close failure leaves it false.
            if (!cancelled)
                finished = true;

            // cancel() also cleared succeeded, so onPostExecute deletes the same path again
            // through targetPath.
            if (cancelled) {
                File unFinishedFile = new File(pathName);
                FileUtils.deleteFile(unFinishedFile);
            }
        } catch (Exception e) {
            Log.e("Error: ", "" + e.getMessage());
            succeeded = false;
            // An error during a cancelled run leaves finished false.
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
        // Parses back the percentage string that doInBackground published.
        progressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(Void result) {
        // Any exception from dismiss is swallowed, IllegalArgumentException included, so the
        // result handling below still runs and the field is cleared.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (final IllegalArgumentException e) {

        } catch (final Exception e) {

        } finally {
            progressDialog = null;
        }
        // succeeded is false after an exception or a cancel, so only a completed run takes the
        // else branch.
        if (!succeeded) {
            Toast.makeText(context, "Can't download", Toast.LENGTH_SHORT).show();
            File unFinishedFile = new File(targetPath(fileName));
            FileUtils.deleteFile(unFinishedFile);
        } else {
            view.setVisibility(View.INVISIBLE);
            Toast.makeText(context, "Download complete", Toast.LENGTH_SHORT).show();
        }
    }
}
