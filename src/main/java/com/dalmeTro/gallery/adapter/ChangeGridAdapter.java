/*
 * Backs a reorderable grid from the dynamicgrid library whose items are image paths, passed to the
 * base class together with a column count. getView inflates or reuses a cell and hands it to its
 * holder's bind, which sizes and fills it every time. Each cell is a square one third of
 * MenuActivity.screenWidth wide, with an edit badge, a 1-based number and the image loaded through
 * Glide without its disk or memory cache, so each bind reads the file again.
 */
package com.dalmeTro.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalmeTro.MenuActivity;
import com.dalmeTro.R;

import java.util.List;

public class ChangeGridAdapter extends org.askerov.dynamicgrid.BaseDynamicGridAdapter {

    Context context;

    public ChangeGridAdapter(Context context, List<?> data,int columnCount) {
        super(context, data, columnCount);

        this.context=context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ItemHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_grid_change, null);
            holder = new ItemHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ItemHolder) view.getTag();
        }
        // Items are turned into path strings with toString; the position drives the number shown.
        holder.bind(getItem(position).toString(),position);
        return view;
    }

    private class ItemHolder {
        private ImageView editIcon;
        private FrameLayout itemLayout;
        private ImageView icon;
        private TextView numText;

        private ItemHolder(View view) {
            editIcon = (ImageView) view.findViewById(R.id.text_name);
            itemLayout = (FrameLayout) view.findViewById(R.id.layout_item);
            icon = (ImageView) view.findViewById(R.id.icon);
            numText = (TextView) view.findViewById(R.id.text_num);
        }

        void bind(String path,int position) {
            // Sizes come from the screen width on every bind: 1080 gives a 360 px cell and a 90 px
            // badge, with integer division dropping any remainder.
            itemLayout.getLayoutParams().width = MenuActivity.screenWidth/3;
            itemLayout.getLayoutParams().height = MenuActivity.screenWidth/3;
            editIcon.getLayoutParams().width = MenuActivity.screenWidth/12;
            editIcon.getLayoutParams().height = MenuActivity.screenWidth/12;
            editIcon.setBackgroundResource(R.drawable.icon_edit_change);
            // Position 0 shows "1", so the number follows the cell's current place in the grid.
            numText.setText(""+(position+1));
            Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.image_placeholder).centerCrop().into(icon);
        }
    }

}
