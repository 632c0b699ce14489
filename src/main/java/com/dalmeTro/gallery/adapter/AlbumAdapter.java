/*
 * Shows a list of albums in an AdapterView grid, one cell per album with its name and a cover
 * image loaded through Glide. getView reuses a recycled cell through the holder kept in its tag,
 * or inflates and sets up a new one, then fills it from the shared albums list. setItemWidth
 * changes the size applied on later binds, and release clears the list and context references.
 */
package com.dalmeTro.gallery.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalmeTro.R;
import com.dalmeTro.gallery.model.Album;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {

    Context context;
    protected LayoutInflater inflater;
    protected ArrayList<Album> albums;
    /**
     * Cell width in pixels: the cover image is sized to 98% of it and the name label is pushed
     * right by the whole width.
     */
    int itemWidth;

    public AlbumAdapter(Context context, ArrayList<Album> albums, int itemWidth) {

        this.itemWidth = itemWidth;
        this.albums = albums;
        this.context = context;
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow the list order rather than the albums
        // themselves.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getAlbum(position);
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    public Album getAlbum(int position) {
        return albums.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        AlbumViewHolder holder = null;

        try {

            if (view != null) {
                holder = (AlbumViewHolder) view.getTag();
            } else {

                // The cell is inflated with no parent, so the name label's layout params are set
                // in code below.
                view = inflater.inflate(R.layout.grid_view_item_album_select, null);
                holder = new AlbumViewHolder();
                holder.imageView = (ImageView) view.findViewById(R.id.image_view_album_image);
                holder.nameView = (TextView) view.findViewById(R.id.text_view_album_name);
                view.setTag(holder);

                // Set only when a cell is created: the name sits left and vertically centred, with
                // a left margin equal to itemWidth so it starts past the image; a later
                // setItemWidth does not move labels in cells already made.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                lp.leftMargin = this.itemWidth;
                holder.nameView.setLayoutParams(lp);
            }
            // Applied on every bind so a changed itemWidth also reaches recycled cells; 300 gives
            // a 294 px square image.
            holder.imageView.getLayoutParams().width = (int) (itemWidth * 0.98);
            holder.imageView.getLayoutParams().height = (int) (itemWidth * 0.98);

            // A position past the end of the list leaves the cell with whatever it showed before.
            if (position < albums.size()) {
                holder.nameView.setText(albums.get(position).name);
                // A Glide failure is swallowed so the name stays set; the outer catch likewise
                // returns the view as it stands.
                try {
                    Glide.with(context).load(albums.get(position).coverPath).centerCrop().into(holder.imageView);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return view;
    }

    private static class AlbumViewHolder {
        public TextView nameView;
        public ImageView imageView;
    }


    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    /**
     * 释放占用的内存
     */
    public void release() {
        albums = null;
        context = null;
    }
}
