/*
 * Shows a grid of video files, each in a square cell half of MyVideoActivity's screen width. Each
 * cell has a centred thumbnail that Glide loads from the file's path. Rows are rebuilt on every
 * call, and the adapter sets no click handling.
 */
package com.dalmeTro.adapter;

import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalmeTro.MyVideoActivity;
import com.dalmeTro.R;
import com.dalmeTro.model.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class VideoFileAdapter extends BaseAdapter {
    Holder holder = null;
    /**
     * The files shown, in order; getItem returns the File at a position.
     */
    private final ArrayList<File> files;

    private LayoutInflater inflater;
    private MyVideoActivity activity;

    boolean showAll;

	public VideoFileAdapter(MyVideoActivity activity,
                                   ArrayList<File> files, boolean showAll) {
		this.activity = activity;
		this.showAll = showAll;
        this.files = files;
		inflater = LayoutInflater.from(this.activity);

	}

    @Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View view = inflater.inflate(R.layout.item_list_frame, null);
		FrameLayout layoutRoot = (FrameLayout) view.findViewById(R.id.layoutRoot);
		layoutRoot.getLayoutParams().width = MyVideoActivity.screenWidth / 2;
		layoutRoot.getLayoutParams().height = MyVideoActivity.screenWidth / 2;

		// Half the screen width, e.g. 540 pixels on a 1080-pixel screen, shared by the root, the
		// inner frame and the thumbnail size.
		int itemWidth = MyVideoActivity.screenWidth / 2;
		int itemHeight = MyVideoActivity.screenWidth / 2;

		FrameLayout innerFrame = FileUtils.createFrameLayout(activity, 0, 0, itemWidth, itemHeight);
		layoutRoot.addView(innerFrame);
		innerFrame.setPadding(1,1,1,1);
		layoutRoot.setBackgroundResource(R.drawable.item_background_photo);

		ImageView thumbView = new ImageView(activity);
		// The thumbnail is 86% of the cell, e.g. 464 pixels for a 540-pixel cell.
		FrameLayout.LayoutParams layoutParamsPortrait = new FrameLayout.LayoutParams((int) (itemWidth * 0.86), (int) (itemWidth * 0.86));
		layoutParamsPortrait.gravity = Gravity.CENTER;
		thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		thumbView.setLayoutParams(layoutParamsPortrait);
		innerFrame.addView(thumbView);

			// Loaded through a file URI built from the File's path.
			Glide.with(activity)
					.load(Uri.fromFile(new File(files.get(position).getPath())))
					.into(thumbView);
		return view;
	}

	protected class Holder {
	}

}
