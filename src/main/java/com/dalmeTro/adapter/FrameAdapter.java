/*
 * Builds one square grid cell per ThemeItem, each showing the theme's thumbnail and serving as the
 * entry point to a border theme. getView picks the thumbnail source. For themes that are neither
 * bundled nor on disk, it adds a spinner and a download icon and stores the icon as the root's
 * tag. The tap handler reads that tag to decide whether a download may start. A download writes a
 * small info file and the current thumbnail next to the theme, then runs a DialogDownloadTask. On
 * dismissal it either removes partial files or calls notifyDataSetChanged, so the grid is rebuilt
 * from the files now on disk.
 */
package com.dalmeTro.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.dalmeTro.ImageLoader;
import com.dalmeTro.MenuActivity;
import com.dalmeTro.R;
import com.dalmeTro.collagephoto.MainMagazineActivity;
import com.dalmeTro.model.FileUtils;
import com.dalmeTro.widget.CircleProgressView;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid adapter for border themes. Tapping a cell opens the theme when its file is already in the
 * border theme directory; otherwise it starts a download, but only on a row that shows a
 * download icon.
 */
public class FrameAdapter extends BaseAdapter {

    /**
     * Read by position both while building rows and later inside click and dismiss listeners, so
     * the same entries must still sit at those positions when the user taps.
     */
    ArrayList<ThemeItem> items;
    private Context context;
    /**
     * Static, so every constructor call replaces the inflater seen by all FrameAdapter instances.
     */
    private static LayoutInflater inflater = null;
    /**
     * Cell size in pixels; the thumbnail, the download icon and the size hint passed to
     * ImageLoader are all derived from itemWidth.
     */
    int itemWidth;
    int itemHeight;
    String style;


    public FrameAdapter(Context context, String style, ArrayList<ThemeItem> items, int itemWidth, int itemHeight) {
        this.context = context;
        this.itemWidth = itemWidth;
        this.style = style;
        this.itemHeight = itemHeight;
        this.items = items;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the ThemeItem at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Set by getView for each row that falls through to the remote thumbnail branch, so it refers
     * to the icon of the most recent such row. Each such row also keeps its own icon as the tag
     * of its root, and tapping an undownloaded theme on a row without one does nothing.
     */
    ImageView downloadIcon = null;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated and populated on every call and convertView is not reused, so each
        // returned view carries its own listeners and tag.
        final View view = inflater.inflate(R.layout.item_list_frame, null);
        final FrameLayout layoutRoot = (FrameLayout) view.findViewById(R.id.layoutRoot);
        layoutRoot.setBackgroundResource(R.drawable.item_background_photo);
        layoutRoot.getLayoutParams().width = itemWidth;
        layoutRoot.getLayoutParams().height = itemHeight;

        final ImageView thumbView = new ImageView(context);
        // The thumbnail is a centred square of 90% of the item width, e.g. 270 by 270 pixels for
        // an itemWidth of 300.
        FrameLayout.LayoutParams layoutParamsPortrait = new FrameLayout.LayoutParams((int) (itemWidth * 0.9), (int) (itemWidth * 0.9));
        layoutParamsPortrait.gravity = Gravity.CENTER;
        thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thumbView.setLayoutParams(layoutParamsPortrait);
        layoutRoot.addView(thumbView);
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A theme counts as downloaded when a file named by its link exists in the border
                // theme directory; that full path is what MainMagazineActivity receives as
                // "current_index_frame".
                if (FileUtils.fileExists(AppPaths.getBorderThemeDir() +
                        "/" + items.get(position).link)) {
                    String theme = items.get(position).link;
                    Intent intent = new Intent(context, MainMagazineActivity.class);
                    intent.putExtra("current_index_frame", AppPaths.getBorderThemeDir() + "/" + theme);
                    intent.putExtra("style",style);
                    context.startActivity(intent);
                } else {
                    // The tag is only set in the remote-thumbnail branch of getView, so rows whose
                    // thumbnail came from assets or a local file never start a download from here.
                    if (layoutRoot.getTag() != null) {
                        final CircleProgressView circleProgressView = new CircleProgressView(context);
                        // The dialog is 90% of the screen width wide and 0.9 × 3 / 4.5 = 0.6 of it
                        // high, e.g. 972 by 648 for a 1080-pixel-wide screen.
                        final Dialog dialog = DownloadDialogHelper.showDownloadDialog(context, circleProgressView, (int) (MenuActivity.screenWidth * 0.9), (int) (MenuActivity.screenWidth * 0.9 * 3.0 / 4.5));
                        dialog.show();
                        circleProgressView.setProgress(0);
                        // The info file name comes from the icon name, so "frame1.png" becomes
                        // "frame1_tst". Its content joins the placement values with colons, so x
                        // 10, y 20, width 300 and height 400 give "10:20:300:400". The old file is
                        // deleted before writing.
                        String infoFileName = items.get(position).icon.replace(".png", "_tst");
                        String info = items.get(position).x + ":" + items.get(position).y + ":" + items.get(position).width + ":" + items.get(position).height;
                        FileUtils.deleteFile(new File(AppPaths.getBorderThemeFile(infoFileName)));
                        FileUtils.writeTextFile(context, AppPaths.getBorderThemeFile(infoFileName), info);

                        final String assetURL = AppPaths.videoMakerAssetUrl(items.get(position).link);
                        // The task receives this row's own download icon from the tag, not the
                        // downloadIcon field, which may by now point at another row's icon.
                        final DialogDownloadTask dialogDownloadTask = new DialogDownloadTask(context, items, position, (View) layoutRoot.getTag(), dialog, circleProgressView, assetURL, items.get(position).link);
                        dialogDownloadTask.execute();

                        // Takes a snapshot of whatever thumbView currently shows and saves it
                        // under the icon name, so the local-file branch of getView can load it
                        // later; this runs while the download is already in flight.
                        Bitmap thumbBitmap = FileUtils.getBitmapFromView(thumbView);
                        FileUtils.saveBitmap(thumbBitmap, AppPaths.getBorderThemeDir(), items.get(position).icon);

                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Dismissal can come from the task finishing or from the user
                                // closing the dialog; isFinished tells the two apart.
                                if (!dialogDownloadTask.isFinished()) {
                                    dialogDownloadTask.cancelDownload();
                                    Toast.makeText(context, "Download is canceled", Toast.LENGTH_SHORT).show();

                                    // Remove what an unfinished download left behind
                                    FileUtils.deleteFile(new File(AppPaths.getBorderThemeFile(items.get(position).link)));
                                    FileUtils.deleteFile(new File(AppPaths.getBorderThemeFile(items.get(position).icon)));
                                } else {
                                    // Rebuilds every row, so this theme now takes the local-file
                                    // branch and no longer gets a spinner or download icon.
                                    notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            }
        });
        // Thumbnail sources are tried in order: bundled assets under "bother/", then local files,
        // then the remote URL with a spinner and a download icon. Existence is checked on link,
        // but the image loaded is icon.
        if (FileUtils.assetExists(context, "bother/" + items.get(position).link)) {
            ImageLoader.getInstance(context).loadImage("bother/" + items.get(position).icon, thumbView, itemWidth /2);
        } else {
            if (FileUtils.fileExists(AppPaths.getBorderThemeFile(items.get(position).link))) {
                ImageLoader.getInstance(context).loadImage(AppPaths.getBorderThemeFile(items.get(position).icon), thumbView, itemWidth / 2);
            } else {
                final SpinKitView loadingSpinner = new SpinKitView(context);
                // The spinner is a square of 7% of the screen height, centred over the thumbnail.
                FrameLayout.LayoutParams layoutParamsSpinner = new FrameLayout.LayoutParams((int) (MenuActivity.screenHeight * 0.07), (int) (MenuActivity.screenHeight * 0.07));
                layoutParamsSpinner.gravity = Gravity.CENTER;
                loadingSpinner.setLayoutParams(layoutParamsSpinner);
                loadingSpinner.setIndeterminateDrawable(new com.github.ybq.android.spinkit.style.Wave());
                layoutRoot.addView(loadingSpinner);
                Glide.with(context)
                        .load(AppPaths.videoMakerFileUrl(items.get(position).icon))
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                                thumbView.setImageBitmap(bitmap);
                                loadingSpinner.setVisibility(View.INVISIBLE);
                            }
                        });
                downloadIcon = new ImageView(context);
                // The row keeps its own icon, which its download task hides when it completes.
                layoutRoot.setTag(downloadIcon);
                // The icon is a square one eighth of the item width, placed an eighth down and a
                // thirteenth in from the left. For an itemWidth of 300, integer division gives 37
                // pixels, with margins of 37 and 23.
                FrameLayout.LayoutParams layoutParamsDownload = new FrameLayout.LayoutParams(itemWidth / 8, itemWidth / 8);
                layoutParamsDownload.topMargin = itemWidth / 8;
                layoutParamsDownload.leftMargin = itemWidth / 13;
                downloadIcon.setLayoutParams(layoutParamsDownload);
                // Setting gravity after setLayoutParams still takes effect because the view keeps
                // this same params object.
                layoutParamsDownload.gravity = Gravity.TOP | Gravity.LEFT;
                downloadIcon.setBackgroundResource(R.drawable.icon_download_2);
                layoutRoot.addView(downloadIcon);
                downloadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
        return view;
    }
}
