/*
 * Downloads an archive for an animated theme into AppPaths.getAniThemeDir() as fileName plus
 * ".ip". On success it unpacks the archive into that same directory, deletes it, and removes the
 * item at position from the shared items list. Progress goes to a CircleProgressView while a
 * Dialog is shown, and onPostExecute dismisses that dialog. cancelDownload() sets the loop flag
 * and calls AsyncTask.cancel(true), so onPostExecute is skipped and a cancelled run cleans up
 * inside doInBackground. Because extraction happens in onPostExecute, an unzip failure turns a
 * completed download into a failure for the list and toast steps that follow.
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
import com.dalmeTro.ThemeAniActivity;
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

public class ZipDownloadTask extends AsyncTask<Void, String, Void> {
    Dialog dialog;
    Context context;
    String url;
    String fileName;
    View view;
    CircleProgressView progressBar;
    /**
     * finished is read by callers through isFinished(), and cancelled is set by cancelDownload().
     */
    boolean finished, cancelled;
    boolean succeeded = true;
    int position;
    private ArrayList<ThemeItem> items;

    public ZipDownloadTask(Context context, ArrayList<ThemeItem> items, int position, View view, Dialog dialog, CircleProgressView progressBar, String url, String fileName) {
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
     * Setting the flag stops the copy loop. cancel(true) also makes the framework skip
     * onPostExecute, so no extraction follows a cancel.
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
            // Only spaces are rewritten, and the field keeps the encoded string: "a b.zip" becomes
            // "a%20b.zip".
            url = url.replace(" ", "%20");
            URL url = new URL(this.url);
            URLConnection conn = url.openConnection();
            conn.connect();
            // A length of -1 means none was sent, and then no progress is published.
            int fileLength = conn.getContentLength();
            input = new BufferedInputStream(url.openStream(), 8192);
            // For example, fileName "wave" gives <aniThemeDir>/wave.ip. The same expression is
            // rebuilt in the catch and in onPostExecute, so all three must change together.
            String pathName = AppPaths.getAniThemeDir() + "/" +fileName + ".ip";
            output = new FileOutputStream(pathName);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            // The chunk is read before cancelled is checked, so one read after a cancel is
            // discarded.
            while ((count = input.read(data)) != -1 && !cancelled) {
                total += count;
                if (fileLength > 0)
                    publishProgress("" + (int) ((total * 100) / fileLength));
                output.write(data, 0, count);
            }
            // Set before flush and close. If either throws, finished stays true and succeeded
            // becomes false, which onPostExecute handles as failure.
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
            // An error in a run that was not cancelled still marks it finished, so isFinished()
            // stops reporting it as in progress.
            if (!cancelled) {
                finished = true;
            } else {
                // A cancelled run gets no onPostExecute, so its partial file is deleted here.
                FileUtils.deleteFile(new File(AppPaths.getAniThemeDir() + "/" + fileName + ".ip"));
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
            // Extraction runs on the UI thread. An exception from unzip or delete marks the run as
            // failed, so the item stays listed and the archive is deleted below.
            if (succeeded && finished) {
                //unzip file
                String path = AppPaths.getAniThemeDir() + "/" + fileName + ".ip";
                // Entries are extracted into the ani theme directory itself, next to the archive,
                // which is deleted only after extraction returns.
                FileUtils.unzip(path, AppPaths.getAniThemeDir());
                FileUtils.deleteFile(new File(path));
            }
        } catch (Exception e) {
            Log.e("xx", "" + e.getMessage());
            succeeded = false;
        }

        // Exceptions from dismiss are swallowed so the list update and failure handling below
        // still run. The field is cleared either way.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (final IllegalArgumentException e) {

        } catch (final Exception e) {

        } finally {
            dialog = null;
        }

        // The cast requires context to be an Activity. This runs only when both the download and
        // the extraction succeeded.
        if (succeeded && finished) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The bounds check skips removal once the list has shrunk to position or
                    // below. For example, position 2 with 2 items left removes nothing. The static
                    // aniThemeAdapter on ThemeAniActivity is then refreshed.
                    if (position < items.size())
                        items.remove(position);
                    ThemeAniActivity.aniThemeAdapter.notifyDataSetChanged();
                }
            });
        }

        // Reached after a download error or an extraction error caught above. Either way the
        // archive path is deleted.
        if (!succeeded) {
            Toast.makeText(context, "Can't download", Toast.LENGTH_SHORT).show();
            String pathName = AppPaths.getAniThemeDir() + "/" + fileName + ".ip";
            File unFinishedFile = new File(pathName);
            FileUtils.deleteFile(unFinishedFile);
        }
    }
}
