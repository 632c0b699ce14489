/*
 * Fills a grid with one fixed-size cell per theme item. Each cell shows a centered image loaded
 * from a URL built from the item's link and icon, with a wave spinner until Glide delivers the
 * bitmap. Tapping the image opens a download dialog with a circular progress view and starts a
 * ZipDownloadTask for that item. When the dialog is dismissed, an unfinished task is cancelled and
 * the item's partial files are deleted, while a finished one makes the grid redraw.
 */
package com.dalmeTro.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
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
import com.dalmeTro.AppPaths;
import com.dalmeTro.DownloadDialogHelper;
import com.dalmeTro.MenuActivity;
import com.dalmeTro.R;
import com.dalmeTro.model.FileUtils;
import com.dalmeTro.widget.CircleProgressView;

import java.io.File;
import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter {
    private Context context;
    private static LayoutInflater inflater = null;
    private ArrayList<ThemeItem> items;
    int itemWidth,itemHeight;

    public PhotoGridAdapter(Context context,ArrayList<ThemeItem> items,int itemWidth,int itemHeight) {
        this.context = context;
        this.items = items;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new cell is inflated on every call and convertView is ignored, so scrolling rebuilds
        // cells and starts fresh image loads.
        View rowView = inflater.inflate(R.layout.item_frame1, null);

        final FrameLayout layoutItem = (FrameLayout) rowView.findViewById(R.id.layout_item);
        layoutItem.setBackgroundColor(Color.WHITE);

        // Overrides the layout's own size so every cell is exactly itemWidth by itemHeight.
        layoutItem.getLayoutParams().width = itemWidth;
        layoutItem.getLayoutParams().height = itemHeight;

        layoutItem.setBackgroundResource(R.drawable.item_background_photo);

        final ImageView image = new ImageView(context);
        // The image size comes from the width alone, so it stays square: for itemWidth 200 it is
        // 130 by 130 pixels.
        final FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams((int)(itemWidth*0.65),(int)(itemWidth*0.65));
        imageParams.gravity = Gravity.CENTER;
        image.setLayoutParams(imageParams);
        layoutItem.addView(image);
        String url = AppPaths.creativeSelfiedUrl(items.get(position).link,items.get(position).icon);
        Log.d("xxx",url);

        final SpinKitView spinner = new SpinKitView(context);
        // The spinner is 27 percent of the cell width, for example 54 pixels in a 200-pixel cell,
        // centered over the image.
        FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams((int)(itemWidth*0.27),(int)(itemWidth*0.27));
        spinnerParams.gravity = Gravity.CENTER;
        spinner.setLayoutParams(spinnerParams);
        spinner.setIndeterminateDrawable(new com.github.ybq.android.spinkit.style.Wave());
        layoutItem.addView(spinner);

        // Glide decodes the bitmap at 100 by 100, and the callback shows it and hides the spinner;
        // no failure callback is overridden, so the spinner stays visible if loading fails.
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>(100, 100) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                image.setImageBitmap(resource);
                spinner.setVisibility(View.INVISIBLE);
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CircleProgressView circleProgressView = new CircleProgressView(context);

                // The dialog is 90 percent of the screen width wide, with a width-to-height ratio
                // of 4.5 to 3: for screenWidth 1000 it is 900 by 600.
                final Dialog dialog = DownloadDialogHelper.showDownloadDialog(context,circleProgressView,(int)(MenuActivity.screenWidth*0.9),(int)(MenuActivity.screenWidth*0.9*3.0/4.5));
                dialog.show();
                circleProgressView.setProgress(0);
                final String ipUrl = AppPaths.creativeSelfiedIpUrl(items.get(position).link);
                // The task receives the dialog and the progress view, and its finished state later
                // decides what dismissing the dialog does.
                final ZipDownloadTask zipDownloadTask = new ZipDownloadTask(context,items,position,image,dialog,circleProgressView,ipUrl,items.get(position).link);
                zipDownloadTask.execute();
                // The listener reads isFinished() when the dialog closes, so the outcome depends
                // on the task's state at that moment.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Closed before the download finished: cancel it and remove the partial files
                        if(!zipDownloadTask.isFinished())
                        {
                            zipDownloadTask.cancelDownload();
                            Toast.makeText(context, "Download is canceled", Toast.LENGTH_SHORT).show();
                            FileUtils.deleteFile(new File(AppPaths.getAniThemeDir() + "/" + items.get(position).link + ".ip"));
                            FileUtils.deleteFile(new File(AppPaths.getBorderThemeFile(items.get(position).icon)));
                        }
                        else
                        {
                            // After a completed download, the grid is redrawn so every cell is
                            // rebuilt through getView.
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        });


        return rowView;
    }
}
