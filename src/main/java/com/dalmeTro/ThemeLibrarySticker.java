/*
 * Lists downloadable sticker groups under a title bar, with a loading spinner and a banner ad.
 * onCreate creates an empty DownloadInfo list that is shared by a ThumbnailAdapter, a
 * StickerGroupLoader that fills it and is also handed the spinner, and the row click handler.
 * Tapping a row builds a horizontal progress dialog and starts a DownloadTask for that row's link.
 * When an ad loads, the list is moved under the title bar and shortened so the banner does not
 * cover it.
 */
package com.dalmeTro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ListView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dalmeTro.adapter.ThumbnailAdapter;
import com.dalmeTro.model.DownloadInfo;
import com.dalmeTro.model.FileUtils;

import java.util.ArrayList;

public class ThemeLibrarySticker extends Activity{
    FrameLayout rootLayout;
	/**
	 * Instance fields here, unlike the static screen size in the theme activities; they are filled
	 * in onCreate.
	 */
	int screenWidth, screenHeight;
	AdView adView;
	
	/**
	 * The same list object is read by the adapter, the loader and the click handler, so an index
	 * from the adapter matches an index here.
	 */
	ArrayList<DownloadInfo> stickers;
	ThumbnailAdapter stickerAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since a window feature cannot be requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_menu);

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		rootLayout = (FrameLayout) findViewById(R.id.layout_root);
		{
			// Height scales with width: 1080*219/1440 = 164 px on a 1080-wide screen.
			FrameLayout titleBar = FileUtils.createFrameLayout(this, 0, 0, screenWidth, screenWidth*219/1440);
        	titleBar.setBackgroundResource(R.drawable.title_library);
        	rootLayout.addView(titleBar);        	
		}
		
		rootLayout.setBackgroundColor(Color.WHITE);

		SpinKitView loading = new SpinKitView(this);
		{
			// A square spinner one tenth of the screen height: 192 px on a 1920 px display.
			LayoutParams params = new LayoutParams((int) (screenHeight * 0.1),
					(int) (screenHeight * 0.1));
			params.gravity = Gravity.CENTER;
			loading.setLayoutParams(params);
			ThreeBounce spinner = new ThreeBounce();
			loading.setIndeterminateDrawable(spinner);
		}
		
		final ListView listView = new ListView(this);
		{
			// The size comes from MenuActivity's static screen fields, while the title bar height
			// uses this activity's own width; bottom gravity leaves the title bar area free at the
			// top.
			LayoutParams params = new LayoutParams(MenuActivity.screenWidth,MenuActivity.screenHeight - screenWidth*219/1440);
			params.gravity = Gravity.BOTTOM;
			listView.setLayoutParams(params);
		}
		rootLayout.addView(listView);
		// Added after the list, so the spinner draws on top of it.
		rootLayout.addView(loading);

		stickers = new ArrayList<DownloadInfo>();
		stickerAdapter = new ThumbnailAdapter(this, stickers);

		listView.setAdapter(stickerAdapter);

		// The loader gets the spinner along with the adapter and the shared list; this class never
		// hides the spinner itself.
		StickerGroupLoader loader = new StickerGroupLoader(this,stickerAdapter,stickers, loading, true);
		loader.execute();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A new dialog is built on every tap but not shown here; it goes to DownloadTask
				// along with the row position.
				ProgressDialog dialog = new ProgressDialog(
						ThemeLibrarySticker.this);
				dialog.setMessage("Downloading file. Please wait...");
				// A determinate horizontal bar whose progress runs from 0 to 100.
				dialog.setIndeterminate(false);
				dialog.setMax(100);
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setCancelable(true);

				// The row's link is used twice: resolved to a full GROUP_STICKER URL for the
				// download, and also passed as it is, together with the row title.
				String url = AppPaths.groupStickerFileUrl(stickers
						.get(position).link);
				DownloadTask task = new DownloadTask(ThemeLibrarySticker.this,
						stickerAdapter, stickers, position, dialog, url,
						stickers.get(position).link,
						stickers.get(position).title);
				task.execute();
			}
		});

		
        // Banner
        {
    		adView = new AdView(this);
    		// A SMART_BANNER adapts its size to the screen width.
    		adView.setAdSize(AdSize.SMART_BANNER);
    		adView.setAdUnitId(AppConfig.adUnitId);

    		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    		// Bottom gravity pins the banner to the bottom edge, where it covers the bottom of the
    		// list until the list is resized.
    		params.gravity = Gravity.BOTTOM;
    		adView.setLayoutParams(params);
    		rootLayout.addView(adView);

    		// Start loading the ad in the background.
    		AdRequest adRequest = new AdRequest.Builder()
    			.addTestDevice("738FB61EDF7E66EC00D56A83253173DD")
    			.build();
    		adView.loadAd(adRequest);
    		adView.setAdListener(new AdListener() {
    			@Override
    			public void onAdClosed() {
    				Log.i("Ads", "onAdClosed");
    			}

    			@Override
    			public void onAdFailedToLoad(int errorCode) {
    				Log.i("Ads", "onAdFailedToLoad");
    			}

    			@Override
    			public void onAdOpened() {
    				Log.i("Ads", "onAdOpened");
    			}

    			@Override
    			public void onAdLoaded() {
    				{
    		        	// Replaces the list's bottom-anchored params with top-anchored ones below
    		        	// the title bar, shortened by the BANNER height: at width 1080, height
    		        	// 1920 and density 3.0 this is 1920 - 164 - 150 = 1606 px.
    		        	LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, screenHeight - screenWidth*219/1440 - dpToPx(AdSize.BANNER.getHeight()));
    		        	params.gravity = Gravity.TOP;
    		        	params.topMargin = screenWidth*219/1440;
    		        	listView.setLayoutParams(params);
    		        }
    			}

    			@Override
    			public void onAdLeftApplication() {
    				Log.i("Ads", "onAdLeftApplication");
    			}
    		});
    	}
	}
	
	/**
	 * Rounds to the nearest pixel: 50 dp at density 3.0 gives 150.5, cast to 150.
	 */
	public int dpToPx(float dp) {
		float density = getResources().getDisplayMetrics().density;
		return (int)(dp*density + 0.5f);
	}

    @Override
	protected void onPause() {
    	// Pause the AdView.
        if (adView != null) {
			// The ad view is only created in onCreate, so the null check matters if a lifecycle
			// callback runs before it exists.
			adView.pause();
		}
    	super.onPause();
	}

    @Override 
    protected void onResume() {
    	super.onResume();
    	
    	// Resume the AdView.
    	if (adView != null) {
			adView.resume();
		}
    }

    @Override
	protected void onDestroy() {
		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
