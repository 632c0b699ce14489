/*
 * Downloads a theme file to the border theme path for fileName while a CircleProgressView in a
 * Dialog shows the percentage. ItemGridAdapter starts it from a cell click and checks isFinished()
 * when the dialog is dismissed, calling cancelDownload() if the copy has not completed.
 * cancelDownload() sets the loop flag and calls AsyncTask.cancel(true), so the framework skips
 * onPostExecute and doInBackground removes the partial file itself. On success onPostExecute
 * removes the entry at position from the shared items list, refreshes ThemeActivity.themeAdapter
 * and sets DownloadDialogHelper.statusText. On failure it shows a toast and deletes the file.
 */
package com.dalmeTro.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dalmeTro.AppPaths;
import com.dalmeTro.DownloadDialogHelper;
import com.dalmeTro.ThemeActivity;
import com.dalmeTro.model.FileUtils;
import com.dalmeTro.widget.CircleProgressView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ListItemDownloadTask extends AsyncTask<Void, String, Void> {
    Dialog dialog;
    Context context;
    String url;
    String fileName;
    View view;
    CircleProgressView progressBar;
    /**
     * finished is what the dismiss listener in ItemGridAdapter reads through isFinished().
     * cancelled is set by cancelDownload().
     */
    boolean finished, cancelled;
    boolean succeeded = true;
    int position;
    private ArrayList<ThemeItem> items;

    public ListItemDownloadTask(Context context, ArrayList<ThemeItem> items, int position, View view, Dialog dialog, CircleProgressView progressBar, String url, String fileName) {
        this.dialog = dialog;
        this.url = url;
        this.context = context;
        this.fileName = fileName;
        this.progressBar = progressBar;
        this.view = view;
        AppPaths.createAppDirectories();
        cancelled = false;
        finished = false;
        this.position = position;
        this.items = items;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Called from ItemGridAdapter's dismiss listener when isFinished() is false.
     */
    public void cancelDownload() {
        cancelled = true;
        cancel(true);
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
            // Only spaces are encoded, and the field keeps the result: "my theme.png" becomes
            // "my%20theme.png".
            url = url.replace(" ", "%20");
            URL url = new URL(this.url);
            URLConnection conn = url.openConnection();
            conn.connect();
            // A length of -1 means the server sent none, and then no progress is published.
            int fileLength = conn.getContentLength();
            input = new BufferedInputStream(url.openStream(), 8192);
            String pathName = AppPaths.getBorderThemeFile(fileName);
            output = new FileOutputStream(pathName);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            // The read happens before the cancelled check, so a chunk read after a cancel is
            // dropped.
            while ((count = input.read(data)) != -1 && !cancelled) {
                total += count;
                if (fileLength > 0)
                    publishProgress("" + (int) ((total * 100) / fileLength));
                output.write(data, 0, count);
            }
            // Set before flush and close. A throw from either leaves finished true with succeeded
            // false, which onPostExecute treats as failure.
            if (!cancelled)
                finished = true;
            output.flush();
            output.close();
            input.close();
            if (cancelled) {
                File unFinishedFile = new File(pathName);
                FileUtils.deleteFile(unFinishedFile);
            }

        } catch (Exception e) {
            Log.e("Error: ", "" + e.getMessage());
            succeeded = false;
            // An error in a run that was not cancelled counts as finished, so the dismiss listener
            // refreshes instead of cancelling.
            if (!cancelled) {
                finished = true;
            } else {
                // A cancelled run gets no onPostExecute, so its partial file is deleted here.
                FileUtils.deleteFile(new File(AppPaths.getBorderThemeFile(fileName)));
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
        // Parses back the percentage string published by doInBackground.
        progressBar.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            if (succeeded && finished) {
            }
        } catch (Exception e) {
            Log.e("xx", "" + e.getMessage());
        }

        if (succeeded && finished) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The bounds check skips removal once the list has shrunk to position or
                    // below. For example, position 3 with 3 items left removes nothing.
                    if (position < items.size())
                        items.remove(position);
                    // Refreshes the static adapter held by ThemeActivity, not the ItemGridAdapter
                    // that started the task.
                    ThemeActivity.themeAdapter.notifyDataSetChanged();
                }
            });
            if(DownloadDialogHelper.statusText != null) DownloadDialogHelper.statusText.setText("OK Completed");
        }

        // cancel(true) skips onPostExecute, so this branch handles errors in runs that were not
        // cancelled.
        if (!succeeded) {
            Toast.makeText(context, "Can't download", Toast.LENGTH_SHORT).show();
            String pathName = AppPaths.getBorderThemeFile(fileName);
            File unFinishedFile = new File(pathName);
            FileUtils.deleteFile(unFinishedFile);
        }
    }
}
