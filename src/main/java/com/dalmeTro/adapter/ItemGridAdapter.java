/*
 * Shows a grid of theme items. Each cell is a framed image whose icon Glide loads from a URL built
 * by AppPaths, with a spinner until the bitmap arrives. Tapping a cell opens a download dialog and
 * starts a ListItemDownloadTask for the item's link. The same tap writes the item's placement to a
 * small text file and saves the shown icon into the border theme directory. The dialog's dismiss
 * listener then either cancels an unfinished task and deletes the link and icon files, or
 * refreshes the grid. The items list is shared with the task, which removes the entry at position
 * after a successful download.
 */
package com.dalmeTro.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.Wave;
import com.dalmeTro.AppPaths;
import com.dalmeTro.DownloadDialogHelper;
import com.dalmeTro.MenuActivity;
import com.dalmeTro.R;
import com.dalmeTro.model.FileUtils;
import com.dalmeTro.widget.CircleProgressView;

import java.io.File;
import java.util.ArrayList;

public class ItemGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ThemeItem> items;
    /**
     * Cell size in pixels, applied to the inflated layout_item frame. The image and spinner are
     * sized from itemWidth alone.
     */
    int itemWidth, itemHeight;
    /**
     * Static, so it holds the inflater from the context of the most recently constructed adapter.
     */
    private static LayoutInflater inflater = null;

    public ItemGridAdapter(Context context, ArrayList<ThemeItem> items, int width, int height) {
        this.context = context;
        this.items = items;
        this.itemWidth = width;
        this.itemHeight = height;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call, so the listeners made below belong to this
        // position's view alone.
        View rowView = inflater.inflate(R.layout.item_frame1, null);
        FrameLayout layoutItem = (FrameLayout) rowView.findViewById(R.id.layout_item);
        layoutItem.setBackgroundColor(Color.WHITE);
        layoutItem.getLayoutParams().width = itemWidth;
        layoutItem.getLayoutParams().height = itemHeight;
        layoutItem.setBackgroundResource(R.drawable.item_background_photo);
        //create image view
        final ImageView image = new ImageView(context);
        // The image side is 85% of itemWidth in both directions, for example 200 gives 170 by 170,
        // so the image stays square even when itemHeight differs.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (itemWidth * 0.85), (int) (itemWidth * 0.85));
        params.gravity = Gravity.CENTER;
        image.setLayoutParams(params);
        layoutItem.addView(image);
        //load images
        String url = AppPaths.videoMakerFileUrl(items.get(position).icon);
        final SpinKitView spinner = new SpinKitView(context);
        // The spinner is 27% of itemWidth, for example 200 gives 54 by 54, centred over the image.
        FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams((int) (itemWidth * 0.27), (int) (itemWidth * 0.27));
        spinnerParams.gravity = Gravity.CENTER;
        spinner.setLayoutParams(spinnerParams);
        spinner.setIndeterminateDrawable(new Wave());
        layoutItem.addView(spinner);
        Glide
                .with(context)
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(200, 200) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        image.setImageBitmap(resource);
                        spinner.setVisibility(View.INVISIBLE);
                    }
                });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleProgressView progressBar = new CircleProgressView(context);
                // The dialog is 0.9 of screen width wide, with height width times 3 / 4.5. For a
                // screen width of 1080 that is 972 by 648.
                final Dialog dialog = DownloadDialogHelper.showDownloadDialog(context, progressBar, (int) (MenuActivity.screenWidth * 0.9), (int) (MenuActivity.screenWidth * 0.9 * 3 / 4.5));
                dialog.show();
                progressBar.setProgress(0);
                // The asset URL is built from link, and link is also the file name the task saves
                // under in the border theme directory.
                String assetUrl = AppPaths.videoMakerAssetUrl(items.get(position).link);
                final ListItemDownloadTask task = new ListItemDownloadTask(context, items, position, image, dialog, progressBar, assetUrl, items.get(position).link);
                // execute() returns at once, so the file writes below run on the UI thread while
                // the download is still in progress.
                task.execute();
                // An icon "frame1.png" gives "frame1_tst". The file holds "x:y:width:height", for
                // example "10:20:300:400".
                String infoFileName = items.get(position).icon.replace(".png", "_tst");
                String info = items.get(position).x + ":" + items.get(position).y + ":" + items.get(position).width + ":" + items.get(position).height;
                FileUtils.deleteFile(new File(AppPaths.getBorderThemeFile(infoFileName)));
                FileUtils.writeTextFile(context, AppPaths.getBorderThemeFile(infoFileName), info);
                // Saves what the ImageView currently displays under the icon name in the border theme
                // directory.
                FileUtils.saveBitmap(FileUtils.viewToBitmap(image), AppPaths.getBorderThemeDir(), items.get(position).icon);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // isFinished() is true after a completed copy and also after an error in a
                        // run that was not cancelled, so both take the refresh branch.
                        if (!task.isFinished()) {
                            task.cancelDownload();
                            Toast.makeText(context, "Download is canceled", Toast.LENGTH_SHORT).show();
                            // Removes the partial download and the icon image saved earlier in
                            // onClick.
                            FileUtils.deleteFile(new File(AppPaths.getBorderThemeFile(items.get(position).link)));
                            FileUtils.deleteFile(new File(AppPaths.getBorderThemeFile(items.get(position).icon)));
                        } else {
                            // Refreshes this grid. On success the task separately notifies
                            // ThemeActivity.themeAdapter.
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        return rowView;
    }
}
