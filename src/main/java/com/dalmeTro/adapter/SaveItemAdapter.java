/*
 * Shows saved outputs as square thumbnails, one per ThemeItem whose link is a file path. Tapping
 * opens one of two SaveActivity classes, the collage-photo one or the app-level one, chosen from
 * the link text. Video entries get a play icon from the bundled assets on top of the thumbnail.
 */
package com.dalmeTro.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalmeTro.R;
import com.dalmeTro.collagephoto.SaveActivity;
import com.dalmeTro.model.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class SaveItemAdapter extends BaseAdapter {

	ArrayList<ThemeItem> items;
	private Context context;
	private static LayoutInflater inflater = null;
	int itemWidth;
	int itemHeight;

	public SaveItemAdapter(Context context,ArrayList<ThemeItem> items, int itemWidth, int itemHeight) {
		this.context = context;
		this.itemWidth = itemWidth;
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
		// Returns the position, not the ThemeItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	ImageView thumbView = null;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View view = inflater.inflate(R.layout.item_list_frame, null);
		FrameLayout layoutRoot = (FrameLayout) view.findViewById(R.id.layoutRoot);
		layoutRoot.getLayoutParams().width = itemWidth;
		layoutRoot.getLayoutParams().height = itemHeight;

		FrameLayout innerFrame = FileUtils.createFrameLayout(context, 0, 0, itemWidth, itemWidth);
		layoutRoot.addView(innerFrame);
		innerFrame.setPadding(1,1,1,1);
		layoutRoot.setBackgroundResource(R.drawable.item_background_photo);

		ImageView thumbView = new ImageView(context);
		// The thumbnail is a centred square of 86% of the item width, e.g. 258 pixels for an
		// itemWidth of 300.
		FrameLayout.LayoutParams layoutParamsPortrait = new FrameLayout.LayoutParams((int) (itemWidth * 0.86), (int) (itemWidth * 0.86));
		layoutParamsPortrait.gravity = Gravity.CENTER;
		thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		thumbView.setLayoutParams(layoutParamsPortrait);
		innerFrame.addView(thumbView);
		thumbView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Links containing "mp4" anywhere go to the video screen. The two targets read the
				// link under different extra keys, "linksave" and "KEY_LINK_VIDEO".
				if (!items.get(position).link.contains("mp4")) {
					Intent intent = new Intent(context.getApplicationContext(), SaveActivity.class);
					intent.putExtra("linksave", items.get(position).link);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, com.dalmeTro.SaveActivity.class);
					intent.putExtra("KEY_LINK_VIDEO", items.get(position).link);
					context.startActivity(intent);
				}
			}
		});
		// When no file exists at the link, the cell stays empty but still opens the save screen
		// when tapped.
		if (FileUtils.fileExists(items.get(position).link)) {
			Glide.with(context)
					.load(Uri.fromFile(new File(items.get(position).link)))
					.into(thumbView);
		}
		// The play icon is a quarter of the item width and is centred in the same inner frame,
		// above the thumbnail.
		if(items.get(position).link.contains(".mp4")){
			ImageView playIcon = new ImageView(context);
			FrameLayout.LayoutParams layoutParamsPlay = new FrameLayout.LayoutParams((int) (itemWidth * 0.25), (int) (itemWidth * 0.25));
			layoutParamsPlay.gravity = Gravity.CENTER;
			playIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			playIcon.setLayoutParams(layoutParamsPlay);
			innerFrame.addView(playIcon);
			Glide.with(context)
					.load(Uri.parse("file:///android_asset/icon_menu/icon_video.png"))
					.into(playIcon);
		}
		return view;
	}
}
