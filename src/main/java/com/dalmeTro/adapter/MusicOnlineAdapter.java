/*
 * Lists track names, each with an icon and a download button. The button is hidden by zeroing its
 * size when the track's file already exists locally. Rows are recycled through a ViewHolder stored
 * as the row tag. A release on a download button starts a download through one shared touch
 * listener. It recovers the row position by walking from the button up to the ListView, builds a
 * horizontal ProgressDialog and runs an AdapterDownloadTask for that name. If the dialog is
 * dismissed before the task finishes, the task is cancelled.
 */
package com.dalmeTro.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeTro.AppPaths;
import com.dalmeTro.ListMusicActivity;
import com.dalmeTro.R;
import com.dalmeTro.model.FileUtils;

import java.util.ArrayList;

public class MusicOnlineAdapter extends BaseAdapter {
	private LayoutInflater inflater;
    /**
     * Track names, used for the row titles and to build both the local music path and the remote
     * sound URL.
     */
    private final ArrayList<String> names;

    private Context context;
    boolean selectable;
    AssetManager assets;

	public MusicOnlineAdapter(final Context context,
                              final ArrayList<String> names, final boolean selectable) {
		this.context = context;
		this.selectable = selectable;
        this.names = names;
		assets = this.context.getAssets();
		inflater = LayoutInflater.from(this.context);
	}


    @Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.music_online_item_list, parent, false);
            holder = new ViewHolder();
            holder.gridImage = (ImageView) convertView.findViewById(R.id.grid_image);
            holder.downloadButton = (ImageView) convertView.findViewById(R.id.download_online_btn);
            holder.titleText = (TextView) convertView.findViewById(R.id.grid_text);

            // The icon is a square of 10% of ListMusicActivity's screen width. The button's 7%
            // size set below is always replaced by the file check that follows the if/else.
            holder.gridImage.getLayoutParams().width = (int) (ListMusicActivity.screenWidth*0.1);
            holder.gridImage.getLayoutParams().height =  (int) (ListMusicActivity.screenWidth*0.1);

            holder.downloadButton.getLayoutParams().width = (int) (ListMusicActivity.screenWidth*0.07);
            holder.downloadButton.getLayoutParams().height =  (int) (ListMusicActivity.screenWidth*0.07);

            holder.titleText.setText(names.get(position));
            convertView.setTag(holder);
        } else {
            // A recycled row keeps its holder, so only the sizes and the title that depend on the
            // position are set again.
            holder = (ViewHolder) convertView.getTag();
            holder.gridImage.getLayoutParams().width = (int) (ListMusicActivity.screenWidth*0.1);
            holder.gridImage.getLayoutParams().height =  (int) (ListMusicActivity.screenWidth*0.1);
            holder.titleText.setText(names.get(position));
        }

        // Hide the download button once the track is stored locally
        if(FileUtils.fileExists(AppPaths.getMusicFile(names.get(position)))) {
            // Zero width and height hide the button without changing its visibility flag.
            holder.downloadButton.getLayoutParams().width = 0;
            holder.downloadButton.getLayoutParams().height =  0;
        } else {
            holder.downloadButton.getLayoutParams().width = (int) (ListMusicActivity.screenWidth*0.1);
            holder.downloadButton.getLayoutParams().height =  (int) (ListMusicActivity.screenWidth*0.1);
            // Every button gets the same listener instance, which finds its row from the touched
            // view rather than from a captured position.
            holder.downloadButton.setOnTouchListener(touchListener);
        }

        return convertView;
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only press and release are handled: the yellow highlight set on press is cleared on
            // release, which also restores the download icon background.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setBackgroundColor(Color.parseColor("#e6f131"));
                    break;
                case MotionEvent.ACTION_UP:
                    view.setBackgroundColor(Color.TRANSPARENT);
                    view.setBackgroundResource(R.drawable.icon_download_online);
                    // The lookup needs the button to be a direct child of the row view and the row
                    // to be a direct child of the ListView; with other nesting the cast or the
                    // position lookup fails.
                    View contentView=(View) view.getParent();
                    ListView list=(ListView) contentView.getParent();
                    int   position=list.getPositionForView(contentView);
                    final ProgressDialog progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Downloading file. Please wait...");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setMax(100);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(true);
                    // Spaces in the name become %20 in the URL, e.g. "My Song" yields "My%20Song".
                    String url = AppPaths.soundUrl(names.get(position)).replace(" ", "%20");
                    final AdapterDownloadTask adapterDownloadTask = new AdapterDownloadTask(context,MusicOnlineAdapter.this,progressDialog, url,names.get(position));
                    adapterDownloadTask.execute();
                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Cancelling only applies while the task is still running; a dismissal
                            // after it finishes just closes the dialog.
                            if (!adapterDownloadTask.isFinished()) {
                                adapterDownloadTask.cancel();
                                Toast.makeText(context, "Download is canceled", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;
            }
            // Returns true for every event, so the button consumes all its touches and no click
            // listener on it would fire.
            return true;
        }
    };

    protected class ViewHolder {
        public ImageView gridImage;
        public ImageView downloadButton;
        public TextView titleText;
    }

}
