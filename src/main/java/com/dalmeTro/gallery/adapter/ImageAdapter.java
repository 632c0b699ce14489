/*
 * Supplies a grid of images. Each cell is a square FrameLayout one third of
 * MenuActivity.screenWidth wide, holding a picture that Glide loads centre-cropped, with a
 * placeholder shown while it loads. getView reuses cells through the holder stored in their tag,
 * resizes the container on every bind and then starts the load for that position. release clears
 * the list and context references.
 */
package com.dalmeTro.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalmeTro.MenuActivity;
import com.dalmeTro.R;
import com.dalmeTro.gallery.model.Image;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {

    Context context;
    ArrayList<Image> images;
    int itemWidth;
    protected LayoutInflater inflater;

    public ImageAdapter(Context context, ArrayList<Image> images,
                        int itemWidth) {

        this.itemWidth = itemWidth;
        this.images = images;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it names a slot in the list, not a particular image.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getImage(position);
    }


    @Override
    public int getCount() {
        return images.size();
    }

    public Image getImage(int position) {
        return images.get(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        ImageViewHolder holder;
        if (view == null) {
            // Inflated with no parent; the container's size is set in code on every bind.
            view = inflater.inflate(R.layout.grid_view_item_image_select, null);
            holder = new ImageViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.image_view_image_select);
            holder.container=(FrameLayout) view.findViewById(R.id.layoutItem);
            view.setTag(holder);
        } else {
            holder = (ImageViewHolder) view.getTag();
        }
        // Set on every bind so reused cells are sized too: a screen width of 720 gives a 240 px
        // square, with integer division.
        holder.container.getLayoutParams().width = MenuActivity.screenWidth/3;
        holder.container.getLayoutParams().height = MenuActivity.screenWidth/3;
        // If the lookup or the load throws, the error is dropped and the cell keeps its previous
        // picture.
        try {
            Image image = images.get(position);

            Glide.with(context).load(image.path).placeholder(R.drawable.image_placeholder).centerCrop().into(holder.imageView);
        }catch (Exception e){}
        return view;
    }

    private static class ImageViewHolder {
        public ImageView imageView;
        public FrameLayout container;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    /**
     * 释放占用的内存
     */
    public void release() {
        images = null;
        context = null;
    }


}
