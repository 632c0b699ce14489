/*
 * Shows one cell per style label; tapping opens ListFrameActivity with that label's link and
 * style. The icon comes from bundled assets under "style/", then from the style icon directory,
 * and otherwise from a remote URL. A successful remote load is cached in that directory together
 * with a small info file, so later getView calls take the local branch.
 */
package com.dalmeTro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.ybq.android.spinkit.SpinKitView;
import com.dalmeTro.AppPaths;
import com.dalmeTro.ListFrameActivity;
import com.dalmeTro.ListStyleFrameActivity;
import com.dalmeTro.MenuActivity;
import com.dalmeTro.R;
import com.dalmeTro.model.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class StyleAdapter  extends BaseAdapter {

    ArrayList<ItemLabel> items;
    /**
     * Used as the Context for inflation, for Glide and for starting activities.
     */
    private ListStyleFrameActivity activity;
    /**
     * Static, so each constructor call replaces the inflater used by every instance.
     */
    private static LayoutInflater inflater = null;
    int itemWidth;
    int itemHeight;


    public StyleAdapter(ListStyleFrameActivity activity, ArrayList<ItemLabel> items, int itemWidth, int itemHeight) {
        this.activity = activity;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.items = items;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    ImageView thumbView = null;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates and populates a new row; convertView is not reused.
        final View view = inflater.inflate(R.layout.item_list_frame, null);
        FrameLayout layoutRoot = (FrameLayout) view.findViewById(R.id.layoutRoot);
        // The light grey cell background shows while the icon loads.
        layoutRoot.setBackgroundColor(Color.parseColor("#dfdfdf"));
        layoutRoot.getLayoutParams().width = itemWidth;
        layoutRoot.getLayoutParams().height = itemHeight;

        final ImageView thumbView = new ImageView(activity);
        // The thumbnail fills the whole cell, and FIT_CENTER leaves bars around icons whose aspect
        // ratio differs.
        FrameLayout.LayoutParams layoutParamsPortrait = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        layoutParamsPortrait.gravity = Gravity.CENTER;
        thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thumbView.setLayoutParams(layoutParamsPortrait);
        layoutRoot.addView(thumbView);
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ListFrameActivity.class);
                intent.putExtra("link", items.get(position).link);
                intent.putExtra("style", items.get(position).style);
                activity.startActivity(intent);
            }
        });

        if (FileUtils.assetExists(activity, "style/"+items.get(position).iconName)) {
            Glide.with(activity)
                    .load(Uri.parse("file:///android_asset/style/"+items.get(position).iconName))
                    .into(thumbView);

        } else {
            if (FileUtils.fileExists(AppPaths.getStyleIconDir()+"/"+items.get(position).iconName)) {
                Glide.with(activity)
                        .load(new File(AppPaths.getStyleIconDir()+"/"+items.get(position).iconName))
                        .into(thumbView);
            } else {
                final SpinKitView loadingSpinner = new SpinKitView(activity);
                FrameLayout.LayoutParams layoutParamsSpinner = new FrameLayout.LayoutParams((int) (MenuActivity.screenHeight * 0.07), (int) (MenuActivity.screenHeight * 0.07));
                layoutParamsSpinner.gravity = Gravity.CENTER;
                loadingSpinner.setLayoutParams(layoutParamsSpinner);
                loadingSpinner.setIndeterminateDrawable(new com.github.ybq.android.spinkit.style.Wave());
                layoutRoot.addView(loadingSpinner);
                    Glide.with(activity)
                            .load(AppPaths.styleFrameAssetUrl(items.get(position).iconName))
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    thumbView.setImageBitmap(resource);
                                    // The info content joins style, link and icon name with "::",
                                    // e.g. "summer::frames/summer::beach.jpg".
                                    String info = items.get(position).style + "::" + items.get(position).link + "::" + items.get(position).iconName;
                                    // Only "jpg" is removed and the dot is kept, so "beach.jpg"
                                    // gives the info file name "beach._ts".
                                    String infoFileName = items.get(position).iconName.replace("jpg", "") + "_ts";
                                    // Both the info file and any earlier icon are deleted before
                                    // writing, so neither keeps content from a previous load.
                                    FileUtils.deleteFile(new File(AppPaths.getStyleIconDir() + "/" +infoFileName));
                                    FileUtils.deleteFile(new File(AppPaths.getStyleIconDir() + "/" +items.get(position).iconName));
                                    FileUtils.writeTextFile(activity, AppPaths.getStyleIconDir() + "/" + infoFileName, info);

                                    // Once saved, the icon is found by the local-file branch on
                                    // the next getView.
                                    FileUtils.saveBitmap(resource,AppPaths.getStyleIconDir(),items.get(position).iconName);

                                    // The spinner is hidden only here, so a failed remote load
                                    // leaves it showing.
                                    loadingSpinner.setVisibility(View.INVISIBLE);
                                }
                            });
            }
        }
        return view;
    }
}
