/*
 * Feeds a list of TaggedFlag entries to a list view as checkable text rows. Each row shows the
 * entry's label and is checked and tinted when the entry is selected. The adapter keeps a
 * reference to the caller's list, so changes made to that list show once the view is redrawn or
 * notified.
 */
package com.dalmeTro;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.dalmeTro.model.TaggedFlag;

import java.util.ArrayList;

public class CheckItemAdapter extends BaseAdapter {

    protected class ViewHolder{
        public CheckedTextView text;
    }

			AssetManager assets;
			private Context context;
			private final ArrayList<TaggedFlag> items;
			private LayoutInflater inflater;
			ViewHolder holder = null;

			public CheckItemAdapter(Context context, ArrayList<TaggedFlag> items) {
				this.context = context;
				this.items = items;
				this.assets = this.context.getAssets();

				inflater = LayoutInflater.from(this.context);
			}

			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Every row reports id 0, so ids cannot tell rows apart; use the position instead.
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				holder = null;

		        // A recycled row already carries its ViewHolder in the tag, so findViewById runs
		        // only once for each inflated row.
		        if(view == null){
			        view = LayoutInflater.from(context).inflate(R.layout.layout_item_duration, parent, false);

                    holder = new ViewHolder();
                    holder.text = (CheckedTextView)view.findViewById(R.id.text1);

                    view.setTag(holder);
                }else{
                    holder = (ViewHolder)view.getTag();
                }

                holder.text.setText(items.get(position).getLabel());

                holder.text.setChecked(items.get(position).isSelected());

                // Both branches set a color because a recycled row may still carry the previous
                // row's highlight.
                if (items.get(position).isSelected()) {

                    holder.text.setBackgroundColor(Color.parseColor("#acefe0"));
                } else {

                    holder.text.setBackgroundColor(Color.parseColor("#ffffff"));
                }

                return view;
			}
	}
