/*
 * Builds one list row per DownloadInfo, with an icon at the left, a "new" badge at the right and
 * the title in black, all sized from MenuActivity's screen height. The icon is always fetched from
 * the group sticker URL for the item's icon name. The adapter adds no click handling.
 */
package com.dalmeTro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalmeTro.AppPaths;
import com.dalmeTro.MenuActivity;
import com.dalmeTro.R;
import com.dalmeTro.model.DownloadInfo;
import com.dalmeTro.model.FileUtils;

import java.util.ArrayList;

public class ThumbnailAdapter extends BaseAdapter {

    ArrayList<DownloadInfo> items;
    private Context context;
    private static LayoutInflater inflater = null;

    public ThumbnailAdapter(Context context, ArrayList<DownloadInfo> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the DownloadInfo.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    ImageView iconView = null;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view = inflater.inflate(R.layout.item_list_frame, null);
        FrameLayout layoutRoot = (FrameLayout) view.findViewById(R.id.layoutRoot);
        // Only the height is set, so the row keeps the layout's width; the height is 20% of the
        // screen height, e.g. 384 pixels at 1920.
        layoutRoot.getLayoutParams().height = (int) (MenuActivity.screenHeight * 0.2f);

        final ImageView iconImage = new ImageView(context);
        // The icon is a square of 16% of the screen height, centred vertically at the left edge,
        // e.g. 307 pixels at 1920.
        FrameLayout.LayoutParams layoutParamsIcon = new FrameLayout.LayoutParams((int) (MenuActivity.screenHeight * 0.16f), (int) (MenuActivity.screenHeight * 0.16f));
        layoutParamsIcon.gravity = Gravity.LEFT | Gravity.CENTER;
        iconImage.setLayoutParams(layoutParamsIcon);
        layoutRoot.addView(iconImage);

        ImageView newBadge = new ImageView(context);
        // The badge height is 6% of the screen height and its width keeps a 400:150 ratio. At 1920
        // that gives 115 by 307 pixels, with a 19-pixel right margin from the 1% term.
        FrameLayout.LayoutParams layoutParamsNew = new FrameLayout.LayoutParams((int) (MenuActivity.screenHeight * 0.06f * 400.0f / 150.0f), (int) (MenuActivity.screenHeight * 0.06f));
        layoutParamsNew.gravity = Gravity.RIGHT | Gravity.CENTER;
        layoutParamsNew.rightMargin = (int) (MenuActivity.screenHeight * 0.01);
        newBadge.setLayoutParams(layoutParamsNew);
        layoutRoot.addView(newBadge);
        newBadge.setBackgroundResource(R.drawable.icon_download_new);

        // The first size argument is 17% of the screen height, slightly more than the 16% icon.
        TextView textView = FileUtils.createTextView(context, (int) (MenuActivity.screenHeight * 0.17f),
                0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setText(items.get(position).title);
        textView.setTextColor(Color.BLACK);
        layoutRoot.addView(textView);

        Glide.with(context)
                .load(AppPaths.groupStickerAssetUrl(items.get(position).iconName))
                .into(iconImage);

        return view;
    }
}
