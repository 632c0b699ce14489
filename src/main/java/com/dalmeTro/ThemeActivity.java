/*
 * Shows a full-screen two-column grid of theme items under a title bar, with a banner ad at the
 * bottom. onCreate builds the views in code and hands one shared item list to an ItemGridAdapter
 * and to a LoveVideoGridLoader task that fills it, while a progress dialog is showing. When an ad
 * loads, the grid is shortened by the banner height so the two do not overlap. The adapter and the
 * screen size are published as statics.
 */
package com.dalmeTro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.GridView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dalmeTro.adapter.ItemGridAdapter;
import com.dalmeTro.adapter.ThemeItem;
import com.dalmeTro.model.FileUtils;

import java.util.ArrayList;

public class ThemeActivity extends Activity {
	/**
	 * Set in onCreate from the default display and read again in the ad callback; both stay 0
	 * until an instance has run onCreate.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Static reference to the grid's adapter, replaced by each new instance in onCreate.
	 */
	public static ItemGridAdapter themeAdapter;
	
	ArrayList<ThemeItem> items;
	GridView gridView;
	FrameLayout rootLayout;
	AdView adView;
	
	/**
	 * The list is created up front so the adapter and the loader started in onCreate share this
	 * one instance.
	 */
	public ThemeActivity() {
		items = new ArrayList<ThemeItem>();
	}
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must come before setContentView, because a window feature cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_theme_1);

        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        rootLayout = (FrameLayout)findViewById(R.id.frameRoot);
        gridView = new GridView(this);
        {
        	// The grid fills the height below the title bar: on a 1080x1920 screen the bar is
        	// 1080*219/1440 = 164 px, so the grid is 1920 - 164 = 1756 px tall with a top margin
        	// of 164.
        	LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, screenHeight - screenWidth*219/1440);
        	params.gravity = Gravity.TOP;
        	params.topMargin = screenWidth*219/1440;
        	gridView.setLayoutParams(params);
        	gridView.setNumColumns(2);
        	rootLayout.addView(gridView);
        }
        {
        	// Added after the grid, so the FrameLayout draws the title bar on top of it.
        	FrameLayout titleBar = FileUtils.createFrameLayout(this, 0, 0, screenWidth, screenWidth*219/1440);
        	titleBar.setBackgroundResource(R.drawable.title_library);
        	rootLayout.addView(titleBar);        	
		}
        
        // The grid starts invisible and nothing in this class shows it again; the loader it is
        // passed to is the only other holder of the grid here.
        gridView.setVisibility(View.INVISIBLE);
        
        // Both size arguments are half the screen width, matching the two grid columns.
        themeAdapter = new ItemGridAdapter(this, items, screenWidth/2,screenWidth/2);
        gridView.setAdapter(themeAdapter);
        
        // The dialog is shown here but never dismissed by this class.
        ProgressDialog pdialog = ProgressDialogHelper.show(this, "Please Wait..", true);
        pdialog.show();
        
        // The loader gets the same list and grid that the adapter uses, so whatever it adds goes
        // straight into the adapter's data.
        new LoveVideoGridLoader(this, items,gridView, true).execute();
     
        // Banner
        {
    		adView = new AdView(this);
    		adView.setAdSize(AdSize.BANNER);
    		adView.setAdUnitId(AppConfig.adUnitId);

    		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    		// Bottom gravity pins the banner to the bottom edge, where it overlaps the grid until
    		// an ad loads.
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
    		        	// Shortens the grid by the banner height: a 50 dp banner at density 3.0 is
    		        	// 150 px, so the 1756 px grid becomes 1606 px.
    		        	LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, screenHeight - screenWidth*219/1440 - dpToPx(AdSize.BANNER.getHeight()));
    		        	params.gravity = Gravity.TOP;
    		        	params.topMargin = screenWidth*219/1440;
    		        	gridView.setLayoutParams(params);
    		        }
    			}

    			@Override
    			public void onAdLeftApplication() {
    				Log.i("Ads", "onAdLeftApplication");
    			}
    		});
    	}
    }
    
    @Override
	protected void onPause() {
    	// Pause the AdView.
        if (adView != null) {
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
  
	/**
	 * Rounds to the nearest pixel: 50 dp at density 2.625 gives 131.25 + 0.5 = 131.75, which the
	 * int cast turns into 131.
	 */
	public int dpToPx(float dp) {
		float density = getResources().getDisplayMetrics().density;
		return (int)(dp*density + 0.5f);
	}

    @Override
    public void onBackPressed() {
		// Back always reports RESULT_OK, with an Intent carrying no extras, before closing.
		setResult(RESULT_OK, new Intent());
        finish();
    }
    
}
