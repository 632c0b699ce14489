/*
 * Edits one photo, whose path arrives in the intent extra "link", by stacking four layers in
 * photoContainer: a plain ImageView, a GPUImageView that renders the photo through the chosen GPU
 * filter, a frame of movable bitmap stickers, and a translucent texture overlay. onCreate builds
 * the fixed chrome first. The effect and sticker panels are built only once Glide hands back the
 * decoded bitmap, so handlers that can run earlier check those panels for null. Filter choice is
 * shared through currentFilter and filterAdjuster, and sticker selection through selectedSticker
 * and the static stickers list. Saving bakes the filtered frame into the ImageView, captures the
 * container as a bitmap, writes it as a JPEG on a background thread, renames the file into the
 * collage directory and opens SaveActivity on it.
 */
package com.dalmeTro;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dalmeTro.EffectFactory.EffectType;
import com.dalmeTro.collagephoto.ImageFactory;
import com.dalmeTro.collagephoto.SaveActivity;
import com.dalmeTro.sticker.StickerBase;
import com.dalmeTro.sticker.StickerConfig;
import com.dalmeTro.sticker.StickerView;
import com.dalmeTro.model.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class EditNewPhotoActivity extends Activity {

    /**
     * Request code for the sticker library screen; onActivityResult matches only this code and
     * then reloads the style-folder list.
     */
    public static int stickerRequestCode = 3;
    /**
     * Created in loadPhoto only when the "link" path exists, so it stays null on a failed load;
     * the save handler tests for that.
     */
    private GPUImageView gpuImageView;
    /**
     * Filter currently set on gpuImageView. applyFilter compares the class of a new filter against
     * this one to decide whether to swap.
     */
    private GPUImageFilter currentFilter;
    FrameLayout rootLayout;
    FrameLayout photoContainer;
    ImageView photoView;
    ImageView effectPreview;
    FrameLayout effectTab;
    FrameLayout stickerPanel;
    LinearLayout effectListLayout;
    /**
     * Wraps currentFilter and is rebuilt each time applyFilter swaps filters. The effect seek bar
     * and the presets in ApplyFilterTask push values into it. It is null until the first filter is
     * applied.
     */
    private EffectFactory.FilterAdjuster filterAdjuster;
    FrameLayout effectPanel;
    String imagePath;
    /**
     * Raw display size read once in onCreate. Nearly every size, margin and offset below is a
     * fraction of these two values.
     */
    int screenWidth;
    int screenHeight;
    SeekBar effectSeekBar;
    /**
     * Last effect type picked from the effect list. It is reset to null by the none button and by
     * texture overlays, so picking the same type again after those re-applies it.
     */
    EffectFactory.EffectType currentEffect;
    FrameLayout stickerTab;
    LinearLayout stickerListLayout;
    LinearLayout folderItemsLayout;
    FrameLayout stickerLibraryLayout;
    public FrameLayout stickerFolderPanel;
    /**
     * Size the photo was fitted to in loadPhoto. editedHeight later sets the bottom margin of the
     * effect list.
     */
    int editedWidth;
    int editedHeight;
    FrameLayout stickerContainer;
    /**
     * Static, so it outlives a single screen. It holds the placed stickers in insertion order,
     * with onTop moving one to the end. onCreate and onDestroy both clear it.
     */
    public static ArrayList<StickerView> stickers = new ArrayList<StickerView>();
    /**
     * Only read in this class, to take a previously selected sticker out of edit mode before
     * another one is selected.
     */
    public static StickerBase selectedStickerStatic;
    /**
     * Sticker that the arrow, rotate, zoom and alpha controls act on. It is set by selectSticker
     * and by the onEdit callback.
     */
    StickerView selectedSticker;
    FrameLayout alphaPanel;
    SeekBar alphaSeekBar;
    FrameLayout stickerControls;
    AdView adView;
    com.github.ybq.android.spinkit.SpinKitView stickerLoadingBar;
    com.github.ybq.android.spinkit.SpinKitView folderLoadingBar;
    /**
     * Set to the folder of the last style item tapped, just after that folder is opened.
     */
    String selectedFolder = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and the no-title feature are set before setContentView; requesting a window
        // feature after content has been set throws.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_new_create);
        rootLayout =(FrameLayout)findViewById(R.id.layoutRoot);
        rootLayout.setBackgroundColor(Color.parseColor("#dfdfdf"));
        // The size is captured once. For example, on a 1080x1920 display the top and bottom bars
        // are each (int)(0.09*1920) = 172 px tall.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // The list is static, so stickers left by an earlier instance are dropped before this
        // screen adds any.
        stickers.clear();
        // photoContainer must exist before loadPhoto adds its layers. setupTopBar creates
        // alphaPanel, which the tab and photo-tap handlers hide later.
        setupPhotoArea();
        setupTopBar();

        setupEffectBar();

        // On a missing or absent path only a toast appears. The effect and sticker panels are
        // never built, so both tabs stay inert.
        loadPhoto();

        // setup banner
        adView = new AdView(this);
        // Smart banner anchored to the bottom with a margin equal to the bottom toolbar height, so
        // it sits just above the toolbar.
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(AppConfig.adUnitId);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = (int)(0.09*screenHeight);
        adView.setLayoutParams(params);
        rootLayout.addView(adView);
        // The request registers one device id as a test device so that device is served test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("738FB61EDF7E66EC00D56A83253173DD")
                .build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        // Every callback only logs, except onAdLoaded, which moves the panels.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                Log.i("Ads", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("Ads", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.i("Ads", "onAdClosed");
            }
            @Override
            public void onAdLoaded() {
                // Raises both panels above the banner. Their bottom margin becomes toolbar height
                // plus the standard 50 dp banner height in pixels; at density 3 on a 1920 px
                // screen that is 172 + 150 = 322.
                LayoutParams params;
                params = new LayoutParams(screenWidth, (int)(0.15*screenHeight));
                params.gravity = Gravity.BOTTOM;
                params.bottomMargin = (int)(0.09*screenHeight) +dpToPx(AdSize.BANNER.getHeight());
                stickerPanel.setLayoutParams(params);
                params = new LayoutParams(screenWidth, (int)(0.23*screenHeight));
                params.gravity = Gravity.BOTTOM;
                params.bottomMargin = (int)(0.09*screenHeight) + dpToPx(AdSize.BANNER.getHeight());
                effectPanel.setLayoutParams(params);
            }
        });

        // Added to rootLayout after the banner, so in this FrameLayout the sticker controls draw
        // on top of it.
        setupStickerControls();

    }


    @Override
    protected void onPause() {
        // Pauses the banner together with the activity; onResume resumes it in the mirror order.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // The static list would otherwise keep this screen's stickers, and the screen, alive.
        stickers.clear();
        // Releases the banner's resources before the activity is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Builds the hidden sticker control panel: four move arrows, two rotate buttons and two zoom
     * buttons, all acting on selectedSticker. addStickerView and onEdit show it.
     */
    public void setupStickerControls() {
        stickerControls = ImageFactory.createBottomFrame(this, 0, (int)(0.09*screenHeight), screenWidth, (int)(0.2*screenHeight));
        stickerControls.setBackgroundColor(Color.parseColor("#ededed"));
        // An empty click listener makes the panel clickable, so taps on its background are
        // consumed. They do not fall through to photoContainer, whose click handler hides every
        // panel.
        stickerControls.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        rootLayout.addView(stickerControls);
        stickerControls.setVisibility(View.INVISIBLE);
        // move down
        ImageView downImage = ImageFactory.createTopLeftImage(this, (int)(0.05*screenWidth), (int)(0.02*screenWidth), (int)(0.075*screenHeight), (int)(0.075*screenHeight));
        downImage.setBackgroundResource(R.drawable.icon_down_new);
        stickerControls.addView(downImage);
        downImage.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Moving happens once on ACTION_DOWN. Returning false tells the view not to
                // deliver the rest of the gesture, so holding the arrow moves the sticker only one
                // step.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN : {
                        // Three units per press, positive y is downward.
                        selectedSticker.move(0,3);
                        break;
                    }
                    case MotionEvent.ACTION_UP : {
                        break;
                    }
                }
                return false;
            }
        });
        //move up
        ImageView upImage = ImageFactory.createTopLeftImage(this, (int)(0.32*screenWidth), (int)(0.02*screenWidth), (int)(0.075*screenHeight), (int)(0.075*screenHeight));
        upImage.setBackgroundResource(R.drawable.icon_up_new);
        stickerControls.addView(upImage);
        upImage.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN : {
                        // Negative y moves the sticker up by three units per press.
                        selectedSticker.move(0,-3);
                        break;
                    }
                    case MotionEvent.ACTION_UP : {
                        break;
                    }
                }
                return false;
            }
        });
        // move left
        ImageView leftImage = ImageFactory.createTopRightImage(this, (int)(0.32*screenWidth), (int)(0.02*screenWidth), (int)(0.075*screenHeight), (int)(0.075*screenHeight));
        leftImage.setBackgroundResource(R.drawable.icon_left_new);
        stickerControls.addView(leftImage);
        leftImage.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN : {
                        // Negative x moves the sticker left by three units per press.
                        selectedSticker.move(-3,0);
                        break;
                    }
                    case MotionEvent.ACTION_UP : {
                        break;
                    }
                }
                return false;
            }
        });
        // move right
        ImageView rightImage = ImageFactory.createTopRightImage(this, (int)(0.05*screenWidth), (int)(0.02*screenWidth), (int)(0.075*screenHeight), (int)(0.075*screenHeight));
        rightImage.setBackgroundResource(R.drawable.icon_right_new);
        stickerControls.addView(rightImage);
        rightImage.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN : {
                        // Positive x moves the sticker right by three units per press.
                        selectedSticker.move(3,0);
                        break;
                    }
                    case MotionEvent.ACTION_UP : {
                        break;
                    }
                }
                return false;
            }
        });
        // rotate left
        ImageView rotateLeft = ImageFactory.createBottomLeftImage(this, (int)(0.05*screenWidth), (int)(0.02*screenWidth), (int)(0.075*screenHeight), (int)(0.075*screenHeight));
        rotateLeft.setBackgroundResource(R.drawable.icon_rotate_left_new);
        stickerControls.addView(rotateLeft);
        // Each tap turns the selected sticker by -1 (and the next button by +1); nothing happens
        // when no sticker is selected.
        rotateLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedSticker != null) {
                    selectedSticker.rotate(-1.0f);
                }
            }
        });
        // rotate right
        ImageView rotateRight = ImageFactory.createBottomLeftImage(this, (int)(0.32*screenWidth), (int)(0.02*screenWidth), (int)(0.075*screenHeight), (int)(0.075*screenHeight));
        rotateRight.setBackgroundResource(R.drawable.icon_rotate_right_new);
        stickerControls.addView(rotateRight);
        rotateRight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedSticker != null) {
                    selectedSticker.rotate(1.0f);
                }
            }
        });
        // zoom in
        ImageView zoomIn = ImageFactory.createBottomRightImage(this, (int)(0.32*screenWidth), (int)(0.02*screenWidth), (int)(0.075*screenHeight), (int)(0.075*screenHeight));
        zoomIn.setBackgroundResource(R.drawable.icon_zoom_in_new);
        stickerControls.addView(zoomIn);
        zoomIn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedSticker != null) {
                    // Scaling is multiplicative per tap, so ten taps give about 1.02^10 ≈ 1.22
                    // times the size.
                    selectedSticker.scale(1.02F);
                }
            }
        });
        // zoom out
        ImageView zoomOut = ImageFactory.createBottomRightImage(this, (int)(0.05*screenWidth), (int)(0.02*screenWidth), (int)(0.075*screenHeight), (int)(0.075*screenHeight));
        zoomOut.setBackgroundResource(R.drawable.icon_zoom_out_new);
        stickerControls.addView(zoomOut);
        zoomOut.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedSticker != null) {
                    // 0.98 does not undo 1.02: one zoom in followed by one zoom out leaves
                    // 1.02*0.98 = 0.9996 of the size.
                    selectedSticker.scale(0.98F);
                }
            }
        });
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds to the
     * nearest pixel. For example, 50 dp at density 2.625 gives 131.25 + 0.5 → 131.
     */
    public int dpToPx(float dp) {
        return (int)(getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * Back does not close the screen directly. It opens the confirmation dialog, and only its
     * confirm button finishes the activity.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Builds the exit dialog in code. It is 0.9*screenWidth wide and a third of that tall (972x324
     * on a 1080 px screen), with a title strip in the top fifth and cancel and confirm halves in
     * the bottom fifth.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_show_music);
        dialog.getWindow().setLayout((int)(0.9*screenWidth), (int)(0.9*screenWidth/3));
        int width = (int)(0.9*screenWidth);
        int height = (int)(0.9*screenWidth/3);
        FrameLayout layoutRoot = (FrameLayout)dialog.findViewById(R.id.layout_root_dialog);
        LayoutParams layoutParams = new LayoutParams(width, height);
        layoutRoot.setBackgroundColor(Color.parseColor("#ffffff"));

        FrameLayout titleBar = new FrameLayout(this);
        layoutParams = new LayoutParams(width, (int)(0.2*height));
        layoutParams.gravity = Gravity.TOP;
        titleBar.setLayoutParams(layoutParams);
        titleBar.setBackgroundColor(Color.parseColor("#ece8ed"));
        layoutRoot.addView(titleBar);
        TextView textView = new TextView(this);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = 0;
        layoutParams.leftMargin = (int)(0.05*width);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        textView.setLayoutParams(layoutParams);
        textView.setText("Exit without save?");
        textView.setTextColor(Color.parseColor("#484747"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        layoutRoot.addView(textView);
        // Left half of the bottom strip; releasing a touch on it only closes the dialog.
        final FrameLayout cancelArea = new FrameLayout(this);
        layoutParams = new LayoutParams(width/2, (int)(0.2*height));
        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        cancelArea.setLayoutParams(layoutParams);
        layoutRoot.addView(cancelArea);
        ImageView cancelExit = FileUtils.createImageView(this, 0, 0, (int)(0.18*height), (int)(0.18*height));
        cancelExit.setBackgroundResource(R.drawable.icon_cancel);
        cancelArea.addView(cancelExit);
        // Highlights on ACTION_DOWN and acts on ACTION_UP. Returning true keeps the gesture coming
        // to this listener, which ACTION_UP needs in order to arrive.
        cancelArea.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN : {
                        cancelArea.setBackgroundColor(Color.parseColor("#faedfc"));

                        break;
                    }
                    case MotionEvent.ACTION_UP : {
                        cancelArea.setBackgroundColor(Color.parseColor("#ffffff"));
                        dialog.dismiss();
                        break;
                    }
                }
                return true;
            }
        });

        final FrameLayout confirmArea = new FrameLayout(this);
        layoutParams = new LayoutParams(width/2, (int)(0.2*height));
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        confirmArea.setLayoutParams(layoutParams);
        layoutRoot.addView(confirmArea);
        ImageView confirmExit = FileUtils.createImageView(this, 0, 0, (int)(0.18*height), (int)(0.18*height));
        confirmExit.setBackgroundResource(R.drawable.icon_ok);
        confirmArea.addView(confirmExit);
        // Confirm closes the dialog and finishes the activity, dropping all edits without saving.
        confirmArea.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN : {
                        confirmArea.setBackgroundColor(Color.parseColor("#faedfc"));

                        break;
                    }
                    case MotionEvent.ACTION_UP : {
                        confirmArea.setBackgroundColor(Color.parseColor("#ffffff"));
                        dialog.dismiss();
                        EditNewPhotoActivity.this.finish();
                        break;
                    }
                }
                return true;
            }
        });

        dialog.show();
    }

    /**
     * Reads the "link" extra and returns false, with a toast, when it is absent or the file does
     * not exist. Otherwise it stacks the layers and starts an asynchronous Glide decode, returning
     * true before the bitmap arrives.
     */
    public boolean loadPhoto() {
        imagePath = getIntent().getStringExtra("link");
        if (imagePath == null) {
            Toast.makeText(this, "Can't pick this photo", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!FileUtils.exists(imagePath)) {
            Toast.makeText(this, "Can't pick this photo", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Starts as a screenWidth square; the Glide callback resizes it to the photo's aspect
        // ratio.
        photoView = ImageFactory.createCenterImage(this, 0, 0, screenWidth, screenWidth);
        effectPreview = ImageFactory.createCenterImage(this, 0, 0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        stickerContainer = ImageFactory.createCenterFrame(this, 0, 0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The add order sets the drawing order: photoView at the bottom, then the GPU view, then
        // the sticker frame, with the overlay preview on top of everything.
        photoContainer.addView(photoView);
        gpuImageView = new GPUImageView(this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        gpuImageView.setLayoutParams(layoutParams);
        photoContainer.addView(gpuImageView);
        photoContainer.addView(stickerContainer);
        photoContainer.addView(effectPreview);
        // Glide decodes off the main thread and calls onResourceReady on the main thread, where
        // all layout changes below happen.
        Glide.with(this).load(imagePath).asBitmap().into(
                new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource,
                                  GlideAnimation<? super Bitmap> glideAnimation) {
                        ProgressDialogHelper.dismiss();
                        if (resource == null) {

                        } else {
                            // Width over height. A value of 1 or more, such as 4000x3000 → 1.333,
                            // fills the screen width: 1080 wide becomes 1080x810, placed
                            // 0.1*screenHeight from the top.
                            float bitmapRatio = (float)resource.getWidth() / (float)resource.getHeight();
                            if (bitmapRatio >= 1.0f) {
                                LayoutParams layoutParams = new LayoutParams(screenWidth, (int)(screenWidth/bitmapRatio));
                                layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
                                layoutParams.topMargin = (int)(0.1*screenHeight);
                                photoContainer.setLayoutParams(layoutParams);
                                layoutParams = new LayoutParams(screenWidth, (int)(screenWidth/bitmapRatio));
                                layoutParams.gravity = Gravity.CENTER;
                                photoView.setLayoutParams(layoutParams);
                                photoView.setImageBitmap(resource);
                                editedWidth = screenWidth;
                                editedHeight = (int)(screenWidth/bitmapRatio);
                                // The GPU view gets the same bitmap. It sits above photoView and
                                // renders it through the current filter.
                                setPhotoBitmap(resource);
                            } else {
                                // Portrait photos start at 80.5% of the screen height and lose one
                                // pixel per loop until the width fits. A 3000x4000 photo on
                                // 1080x1920 starts at 1545x1158 and stops at height 1440, width
                                // 1080.
                                int height = (int)(screenHeight - 0.195*screenHeight);
                                int width = (int)(height*bitmapRatio);
                                while (width > screenWidth) {
                                    height--;
                                    width = (int)(height*bitmapRatio);
                                }
                                LayoutParams layoutParams = new LayoutParams(width, height);
                                layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
                                layoutParams.topMargin = (int)(0.1*screenHeight);
                                photoContainer.setLayoutParams(layoutParams);
                                layoutParams = new LayoutParams(width, height);
                                layoutParams.gravity = Gravity.CENTER;
                                photoView.setImageBitmap(resource);
                                photoView.setLayoutParams(layoutParams);
                                editedWidth = width;
                                editedHeight = height;
                                setPhotoBitmap(resource);
                            }
                        }
                        // The effect and sticker panels are built only here, once per load, which
                        // is why earlier handlers check them for null.
                        setupEffectList();
                        setupStickerBar();
                    }
                });
        return true;
    }

    /**
     * Hands the bitmap to the GPU view, which redraws it through whatever filter is set.
     */
    private void setPhotoBitmap(Bitmap bitmap) {
        gpuImageView.setImage(bitmap);
    }

    /**
     * Full-width container starting below the top bar, 82% of the screen tall. loadPhoto later
     * replaces its layout with the fitted photo size.
     */
    public void setupPhotoArea() {
        photoContainer = ImageFactory.createTopFrame(this, 0, (int)(0.09*screenHeight), screenWidth, screenHeight - (int)(0.18*screenHeight));
        rootLayout.addView(photoContainer);
        // Tapping the photo closes everything: both panels, tab highlights, the banner, the alpha
        // panel and the sticker controls. It also takes every sticker in the list out of edit
        // mode.
        photoContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // effectPanel is built with the photo, so taps before the photo loads do nothing.
                if (effectPanel != null) {
                    effectPanel.setVisibility(View.INVISIBLE);
                    stickerPanel.setVisibility(View.INVISIBLE);
                    effectTab.setBackgroundColor(Color.WHITE);
                    stickerTab.setBackgroundColor(Color.WHITE);
                    for (int i = 0; i < stickers.size(); i++) {
                        if (stickers.get(i) != null) {
                            stickers.get(i).setInEdit(false);
                        }
                    }
                    alphaPanel.setVisibility(View.INVISIBLE);
                    adView.setVisibility(View.INVISIBLE);
                    stickerControls.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void setupTopBar() {
        // White top bar holding save on the right and back on the left.
        FrameLayout topBar = ImageFactory.createTopFrame(this, 0, 0, screenWidth, (int)(0.09*screenHeight));
        topBar.setBackgroundColor(Color.WHITE);
        rootLayout.addView(topBar);

        // Same size and position as the top bar, but added after it, so when visible it covers
        // save and back with the alpha slider.
        alphaPanel = ImageFactory.createTopFrame(this, 0, 0, screenWidth, (int)(0.09*screenHeight));
        alphaPanel.setBackgroundColor(Color.WHITE);
        rootLayout.addView(alphaPanel);
        alphaPanel.setVisibility(View.INVISIBLE);

        ImageView save = ImageFactory.createRightImage(this, (int)(0.03*screenWidth), 0, (int)(0.12*screenHeight), (int)(0.06*screenHeight));
        save.setBackgroundResource(R.drawable.icon_new_save);
        topBar.addView(save);

        ImageView back = ImageFactory.createLeftImage(this, (int)(0.03*screenWidth), 0, (int)(0.06*screenHeight), (int)(0.06*screenHeight));
        back.setBackgroundResource(R.drawable.back_change);
        topBar.addView(back);


        // Range 0 to 100, mapped to sticker alpha 0 to 1. It starts at 100, which is fully opaque.
        alphaSeekBar = new SeekBar(this);

        LayoutParams layoutParams = new LayoutParams((int)(screenWidth*0.8), LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        alphaSeekBar.setLayoutParams(layoutParams);
        alphaSeekBar.setMax(100);
        alphaSeekBar.setProgress(100);
        alphaSeekBar.setMinimumHeight(50);
        alphaPanel.addView(alphaSeekBar);

        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (selectedSticker != null) {
                    // For example, progress 45 sets alpha 0.45 on the selected sticker.
                    selectedSticker.setAlpha(progress/100f);
                }
            }
        });

        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saving only runs while the alpha panel is hidden, that is while no sticker is
                // selected for editing, and once a photo was taken up (the GPU view exists).
                if (alphaPanel.getVisibility() == View.INVISIBLE && gpuImageView != null) {
                    // Renders the photo with the filter applied into a plain bitmap and shows it
                    // in photoView. The GL view is then hidden, so the container capture shows the
                    // filtered photo under stickers and overlay.
                    Bitmap savedBitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
                    photoView.setImageBitmap(savedBitmap);
                    gpuImageView.setVisibility(View.INVISIBLE);
                    gpuImageView.invalidate();
                    // The container is captured on the main thread before the task starts; only
                    // the file writing runs in the background.
                    new SavePhotoTask(ImageFactory.viewToBitmap(photoContainer), false).execute();
                }
            }
        });
    }

    /**
     * Writes the captured bitmap behind a modal progress dialog. Back on the main thread it shows
     * the GPU view again, and on success renames the file into the collage directory and opens
     * SaveActivity with its path.
     */
    public class SavePhotoTask extends AsyncTask<Void, Void, Void> {

        public SavePhotoTask(Bitmap bitmap, boolean keepDialog) {
            this.bitmap = bitmap;
            this.keepDialog = keepDialog;
        }

        /**
         * Creates the dialog lazily, once per task. It is not cancelable, so back cannot dismiss
         * it while the file is written.
         */
        public void showProgress() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(EditNewPhotoActivity.this);
                progressDialog.setCancelable(false);
            }
            progressDialog.show();
        }
        public ProgressDialog progressDialog;
        private boolean keepDialog;
        Bitmap bitmap;
        private String savedPath = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread. saveEditedBitmap returns an empty string when writing
            // fails.
            savedPath = saveEditedBitmap(bitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss errors, for example IllegalArgumentException when the window is already
            // detached, are swallowed. The finally block always drops the dialog reference.
            try {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            } catch (IllegalArgumentException e) {
            } catch (Exception e) {
            } finally {
                progressDialog = null;
            }
            // An empty path means the write failed; the GPU view returns so editing can continue.
            if (savedPath.isEmpty()) {
                gpuImageView.setVisibility(View.VISIBLE);
                Toast.makeText(EditNewPhotoActivity.this, "Can't save this photo", Toast.LENGTH_SHORT).show();
            } else {
                gpuImageView.setVisibility(View.VISIBLE);
                gpuImageView.invalidate();
                // saveEditedBitmap wrote into the same collage directory. The copy gives the file
                // the name prefix + "edit_photo.jpg", and deleting the first file leaves one copy
                // behind.
                String filename = FileUtils.newFilePrefix() + "edit_photo.jpg";
                FileUtils.copyFile(savedPath, AppPaths.getPhotocollageDir(), filename);
                FileUtils.delete(new File(savedPath));
                Intent intent = new Intent(EditNewPhotoActivity.this, SaveActivity.class);
                // Built the same way as the copy target above, so SaveActivity receives the path
                // of the renamed file.
                intent.putExtra("linksave", AppPaths.getPhotocollageDir() + "/" + filename);
                startActivity(intent);
            }
        }

    }

    public void setupEffectBar() {
        // Bottom toolbar split into two equal tabs: effects on the left, stickers on the right.
        FrameLayout editToolBar = ImageFactory.createBottomFrame(this, 0, 0, screenWidth, (int)(0.09*screenHeight));
        editToolBar.setBackgroundColor(Color.WHITE);
        rootLayout.addView(editToolBar);

        effectTab = ImageFactory.createLeftFrame(this, 0, 0, screenWidth/2, (int)(0.09*screenHeight));
        editToolBar.addView(effectTab);

        ImageView filter = ImageFactory.createCenterImage(this, 0, 0, (int)(0.065*screenHeight), (int)(0.065*screenHeight));
        filter.setBackgroundResource(R.drawable.icon_new_effect);
        effectTab.addView(filter);


        stickerTab = ImageFactory.createRightFrame(this, 0, 0, screenWidth/2, (int)(0.09*screenHeight));
        editToolBar.addView(stickerTab);

        ImageView sticker = ImageFactory.createCenterImage(this, 0, 0, (int)(0.065*screenHeight), (int)(0.065*screenHeight));
        sticker.setBackgroundResource(R.drawable.icon_new_sticker);
        stickerTab.addView(sticker);

        // The effect tab starts highlighted, matching the effect panel, which is left visible once
        // built.
        effectTab.setBackgroundColor(Color.parseColor("#dfdfdf"));

        effectTab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tab toggles its own panel and the banner with it. It also always closes the
                // other panel, the sticker controls and the alpha panel. The panels exist only once
                // the photo has loaded, so taps before then do nothing.
                if (effectPanel == null) {
                    return;
                }
                if (effectPanel.getVisibility() == View.INVISIBLE) {
                    effectPanel.setVisibility(View.VISIBLE);
                    effectTab.setBackgroundColor(Color.parseColor("#dfdfdf"));
                    adView.setVisibility(View.VISIBLE);
                } else {
                    effectPanel.setVisibility(View.INVISIBLE);
                    effectTab.setBackgroundColor(Color.parseColor("#ffffff"));
                    adView.setVisibility(View.INVISIBLE);
                }
                stickerPanel.setVisibility(View.INVISIBLE);
                stickerTab.setBackgroundColor(Color.WHITE);
                stickerControls.setVisibility(View.INVISIBLE);
                alphaPanel.setVisibility(View.INVISIBLE);
            }
        });

        // Mirror of the effect tab with the roles swapped: toggles the sticker panel and the
        // banner, then hides the effect panel, controls and alpha panel.
        stickerTab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (stickerPanel == null) {
                    return;
                }
                if (stickerPanel.getVisibility() == View.INVISIBLE) {
                    stickerPanel.setVisibility(View.VISIBLE);
                    stickerTab.setBackgroundColor(Color.parseColor("#dfdfdf"));
                    adView.setVisibility(View.VISIBLE);
                } else {
                    stickerPanel.setVisibility(View.INVISIBLE);
                    stickerTab.setBackgroundColor(Color.parseColor("#ffffff"));
                    adView.setVisibility(View.INVISIBLE);
                }
                effectPanel.setVisibility(View.INVISIBLE);
                effectTab.setBackgroundColor(Color.WHITE);
                stickerControls.setVisibility(View.INVISIBLE);
                alphaPanel.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Builds the hidden sticker panel: a "more" button opening the sticker library, a spinner, and
     * a horizontal strip of style folders. The folder panel built by setupStickerLibrary sits
     * inside it.
     */
    public void setupStickerBar() {
        stickerPanel = ImageFactory.createPanelFrame(this, 0, (int)(0.09*screenHeight), screenWidth, (int)(0.15*screenHeight));
        FrameLayout background = ImageFactory.createBottomFrame(this, 0, 0, screenWidth, (int)(0.15*screenHeight));
        background.setBackgroundColor(Color.parseColor("#f2f2f2"));
        stickerPanel.addView(background);
        rootLayout.addView(stickerPanel);
        stickerPanel.setVisibility(View.INVISIBLE);

        stickerLibraryLayout = ImageFactory.createCenterFrame(this, 0, 0, screenWidth, (int)(0.15*screenHeight));
        stickerPanel.addView(stickerLibraryLayout);
        ImageView moreImage = ImageFactory.createLeftImage(this, (int)(0.02*screenWidth), 0, (int)(0.12*screenHeight), (int)(0.12*screenHeight));
        moreImage.setBackgroundResource(R.drawable.icon_new_more);
        stickerLibraryLayout.addView(moreImage);
        // The library opens for a result. onActivityResult reloads the folder strip when it
        // returns, whatever the result code.
        moreImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // go to sticker library
                Intent intent = new Intent(EditNewPhotoActivity.this, ThemeLibrarySticker.class);
                startActivityForResult(intent, stickerRequestCode);
            }
        });

        // The strip starts 0.15*screenHeight from the left, clearing the "more" button
        // (0.12*screenHeight wide plus a small margin).
        FrameLayout listFrame =ImageFactory.createLeftFrame(this, (int)(0.15*screenHeight), 0, screenWidth - (int)(0.15*screenHeight), (int)(0.15*screenHeight));
        stickerLibraryLayout.addView(listFrame);

        stickerLoadingBar = new com.github.ybq.android.spinkit.SpinKitView(this);
        LayoutParams layoutParams = new LayoutParams((int)(0.1*screenHeight), (int)(0.1*screenHeight));
        layoutParams.gravity = Gravity.CENTER;
        stickerLoadingBar.setLayoutParams(layoutParams);
        com.github.ybq.android.spinkit.style.ThreeBounce spinner = new com.github.ybq.android.spinkit.style.ThreeBounce();
        stickerLoadingBar.setIndeterminateDrawable(spinner);
        listFrame.addView(stickerLoadingBar);
        // Stays visible until addStyleItem adds the first folder tile and hides it.
        stickerLoadingBar.setVisibility(View.VISIBLE);

        HorizontalScrollView stickerScroll = new HorizontalScrollView(this);
        stickerScroll.setHorizontalScrollBarEnabled(false);
        stickerListLayout = new LinearLayout(this);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)(0.15*screenHeight));
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER;
        stickerListLayout.setLayoutParams(layoutParams);
        stickerScroll.addView(stickerListLayout);
        listFrame.addView(stickerScroll);

        // The folder panel is added to stickerPanel after the library layout, so it draws over it
        // when shown. Folders load only after both exist.
        setupStickerLibrary();
        loadStickerFolders();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result code and data are not read; any return from the request reloads the folder strip.
        if (requestCode == stickerRequestCode) {
            loadStickerFolders();
        }
    }

    /**
     * Rebuilds the folder strip. A subdirectory of the sticker directory is listed when its name
     * has no dot, it holds icon_style.png and its data.txt can be read as the title. The remote
     * list task then starts.
     */
    public void loadStickerFolders() {
        stickerListLayout.removeAllViews();
        FileUtils.exists(AppPaths.getStickerDir());

        String stickerPath = AppPaths.getStickerDir();
        File file = new File(stickerPath);
        // mkdir creates the directory on first run. listFiles returns null for a missing
        // directory, which the check below covers.
        file.mkdir();
        File[] listFiles = file.listFiles();

        if (listFiles != null && listFiles.length > 0) {
            for (int i = 0; i < listFiles.length; i++) {
                String folderName = listFiles[i].getName();
                String iconPath = listFiles[i].getPath() + "/" + "icon_style.png";
                // For example, a folder "animals" with an icon_style.png is listed, while
                // "pack.zip" is skipped for containing a dot.
                if (!folderName.contains(".") && FileUtils.exists(iconPath)) {
                    String title = FileUtils.readText(this, listFiles[i].getPath() + "/" + "data.txt");
                    if (title != null) {
                        addStyleItem(stickerListLayout, new StyleItem("icon_style.png", folderName, title));
                    }
                }
            }
        }

        // checkdownload
        new MainStickerLoadTask(this, stickerListLayout, true).execute();
    }

    /**
     * Builds the per-folder panel inside stickerPanel. It stays hidden until showStickerFolder
     * opens it, and its return button swaps back to the folder strip.
     */
    public void setupStickerLibrary() {
        stickerFolderPanel = ImageFactory.createPanelFrame(this, 0, (int)(0.00*screenHeight), screenWidth, (int)(0.15*screenHeight));
        FrameLayout background = ImageFactory.createBottomFrame(this, 0, 0, screenWidth, (int)(0.15*screenHeight));
        background.setBackgroundColor(Color.parseColor("#f2f2f2"));
        stickerFolderPanel.addView(background);
        stickerPanel.addView(stickerFolderPanel);
        stickerFolderPanel.setVisibility(View.INVISIBLE);
        ImageView returnImage = ImageFactory.createLeftImage(this, (int)(0.02*screenWidth), 0, (int)(0.12*screenHeight), (int)(0.12*screenHeight));
        returnImage.setBackgroundResource(R.drawable.icon_new_return);
        stickerFolderPanel.addView(returnImage);
        returnImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerFolderPanel.setVisibility(View.INVISIBLE);
                stickerLibraryLayout.setVisibility(View.VISIBLE);
            }
        });

        // Strip offset 0.14*screenHeight from the left to clear the return button.
        FrameLayout listFrame =ImageFactory.createLeftFrame(this, (int)(0.14*screenHeight), 0, screenWidth - (int)(0.14*screenHeight), (int)(0.15*screenHeight));
        folderLoadingBar = new com.github.ybq.android.spinkit.SpinKitView(this);
        LayoutParams layoutParams = new LayoutParams((int)(0.1*screenHeight), (int)(0.1*screenHeight));
        layoutParams.gravity = Gravity.CENTER;
        folderLoadingBar.setLayoutParams(layoutParams);
        com.github.ybq.android.spinkit.style.ThreeBounce spinner = new com.github.ybq.android.spinkit.style.ThreeBounce();
        folderLoadingBar.setIndeterminateDrawable(spinner);
        listFrame.addView(folderLoadingBar);
        // Hidden until showStickerFolder shows it; addLibraryItem hides it again as tiles arrive.
        folderLoadingBar.setVisibility(View.INVISIBLE);
        stickerFolderPanel.addView(listFrame);

        HorizontalScrollView stickerScroll = new HorizontalScrollView(this);
        stickerScroll.setHorizontalScrollBarEnabled(false);
        folderItemsLayout = new LinearLayout(this);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)(0.15*screenHeight));
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER;
        folderItemsLayout.setLayoutParams(layoutParams);
        stickerScroll.addView(folderItemsLayout);
        listFrame.addView(stickerScroll);
    }


    /**
     * Adds one sticker tile. Tile sizes come from MenuActivity.screenHeight, not this screen's
     * field. A local file is shown from disk; otherwise the remote image is shown with a download
     * marker in the corner.
     */
    public void addLibraryItem(LinearLayout layout, final LibraryItem libraryItem) {
        folderLoadingBar.setVisibility(View.INVISIBLE);
        // Hides the folder spinner as soon as any tile is added.
        FrameLayout item = FileUtils.createItemFrame(this, 0, 0, (int)(0.13 * MenuActivity.screenHeight), (int)(0.13 * MenuActivity.screenHeight));

        FrameLayout background = ImageFactory.createItemBackground(this, 0, 0, (int)(0.12*MenuActivity.screenHeight), (int)(0.12*MenuActivity.screenHeight));
        background.setBackgroundResource(R.drawable.icon_new_item);
        item.addView(background);
        final ImageView iconView = FileUtils.createImageView(this, 0, 0, (int)(0.1 * MenuActivity.screenHeight), (int)(0.1 * MenuActivity.screenHeight));
        LayoutParams layoutParams = new LayoutParams((int)(0.1 * MenuActivity.screenHeight), (int)(0.1 * MenuActivity.screenHeight));
        layoutParams.gravity = Gravity.CENTER;
        iconView.setLayoutParams(layoutParams);
        item.addView(iconView);

        String iconPath = AppPaths.getStickerFile(libraryItem.folder) + "/" + libraryItem.fileName;
        final ImageView download;
        // The marker reference is final so the click handler can hand it to the download task.
        if (!FileUtils.exists(iconPath)) {
            download = ImageFactory.createCornerImage(this, 0, 0, (int)(0.02*MenuActivity.screenHeight), (int)(0.02*MenuActivity.screenHeight));
            download.setBackgroundResource(R.drawable.icon_new_download);
            item.addView(download);
            Glide.with(this)
                    .load(AppPaths.stickerLibraryUrl(libraryItem.fileName))
                    .into(iconView);
        } else {
            download = null;
            Glide.with(this)
                    .load(iconPath)
                    .into(iconView);
        }
        layout.addView(item);
        // A tap adds the sticker if its file is on disk; a file that fails to decode is ignored.
        // Otherwise the file is downloaded with a progress dialog.
        iconView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // add sticker here
                String filePath = AppPaths.getStickerFile(libraryItem.folder) + "/" + libraryItem.fileName;
                if (FileUtils.exists(filePath)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    if (bitmap != null) {
                        addStickerView(bitmap, null);
                    }
                } else {
                    // download
                    AppPaths.createAppDirectories();
                    // The app directories and the folder's directory are created before the
                    // download task writes into them.
                    FileUtils.createFolder(AppPaths.getStickerFile(libraryItem.folder));

                    ProgressDialog progressDialog = new ProgressDialog(EditNewPhotoActivity.this);
                    progressDialog.setMessage("Downloading file. Please wait...");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setMax(100);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // Cancelable, so the back key can dismiss it, which the dismiss listener below
                    // handles.
                    progressDialog.setCancelable(true);

                    final FileDownloadTask downloadTask = new FileDownloadTask(EditNewPhotoActivity.this, download, progressDialog,
                            AppPaths.stickerLibraryUrl(libraryItem.fileName), libraryItem.folder, libraryItem.fileName);
                    downloadTask.execute();

                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Any dismissal before the task has ended (isFinished() turns true when
                            // it ends, stored or failed) is treated as a cancel. It shows a toast,
                            // stops the task and deletes the target file.
                            if (!downloadTask.isFinished()) {
                                Toast.makeText(EditNewPhotoActivity.this, "Download Canceled", Toast.LENGTH_SHORT).show();
                                downloadTask.cancel();

                                FileUtils.delete(new File(filePath));
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Add sticker to sticker container
     *
     */
    private void addStickerView(Bitmap stickerBm, StickerConfig config) {
        // Every new sticker gets a null config and false for the last argument.
        StickerView sticker = new StickerView(this, config, false);
        sticker.setImageBitmap(stickerBm);
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                stickers.remove(sticker);
                stickerContainer.removeView(sticker);
                stickerControls.setVisibility(View.INVISIBLE);
                alphaPanel.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onEdit(StickerView view) {
                if (selectedStickerStatic != null) {
                    selectedStickerStatic.setInEdit(false);
                }
                if (view != null) {
                    selectedSticker.setInEdit(false);
                    selectedSticker = view;
                    selectedSticker.setInEdit(true);
                    if (stickers.contains(selectedSticker)) {
                        float alpha = view.getAlpha();
                        // setProgress triggers onProgressChanged, which writes the alpha back
                        // rounded to hundredths, for example 0.456 → 45 → 0.45.
                        alphaSeekBar.setProgress((int)(alpha*100));
                        alphaPanel.setVisibility(View.VISIBLE);
                        stickerControls.setVisibility(View.VISIBLE);
                        stickerPanel.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onRelease(StickerView view) {

            }

            @Override
            public void onTop(StickerView view) {
                int index = stickers.indexOf(view);
                if (index != stickers.size() - 1) {
                    view = stickers.remove(index);
                    stickers.add(stickers.size(), view);
                }
            }
        });
        // Each sticker view spans the whole sticker container.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        stickerContainer.addView(sticker, lp);

        // The new sticker is selected before it joins the list. The sticker strip is then hidden
        // and the controls shown.
        selectSticker(sticker);
        stickers.add(sticker);
        stickerPanel.setVisibility(View.INVISIBLE);
        stickerControls.setVisibility(View.VISIBLE);
    }

    /**
     * Takes both the previous sticker and the static selection out of edit mode, puts the given
     * sticker in edit mode and shows the alpha panel.
     */
    private void selectSticker(StickerView sticker) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        if (selectedStickerStatic != null) {
            selectedStickerStatic.setInEdit(false);
        }
        selectedSticker = sticker;
        selectedSticker.setInEdit(true);
        alphaPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to the folder panel and fills it with tiles for local PNGs of the folder, then
     * starts the remote task for the rest. selectedFolder is set by the caller after this returns.
     */
    public void showStickerFolder(final String folder) {
        folderLoadingBar.setVisibility(View.VISIBLE);
        folderItemsLayout.removeAllViews();
        stickerFolderPanel.setVisibility(View.VISIBLE);
        stickerLibraryLayout.setVisibility(View.INVISIBLE);

        FileUtils.exists(AppPaths.getStickerFile(folder));

        String stickerPath = AppPaths.getStickerFile(folder);
        File file = new File(stickerPath);
        file.mkdir();
        File[] listFiles = file.listFiles();
        if (listFiles != null && listFiles.length > 0) {
            for (int i = 0; i < listFiles.length; i++) {
                String fileName = listFiles[i].getName();
                // Plain substring tests: "heart.png" is added, "icon_style.png" is skipped, and
                // "a.png.tmp" is still added because it contains ".png".
                if (fileName.contains(".png") && !fileName.contains("icon_style")) {
                    addLibraryItem(folderItemsLayout, new LibraryItem(fileName, folder));
                }
            }
        }

        // Started after the local tiles are already in the strip.
        new SubStickerLoadTask(this, folderItemsLayout, folder).execute();
    }

    /**
     * Adds one folder tile with its title below. The icon comes from the local icon file if
     * present, otherwise from the library URL. A tap opens the folder's stickers.
     */
    public void addStyleItem(LinearLayout layout, final StyleItem styleItem) {
        FrameLayout item = FileUtils.createItemFrame(this, 0, 0, (int)(0.13*MenuActivity.screenHeight), (int)(0.15*MenuActivity.screenHeight));

        FrameLayout iconLayout = FileUtils.createIconFrame(this, 0, (int)(0.01*MenuActivity.screenHeight), (int)(0.1*MenuActivity.screenHeight), (int)(0.1*MenuActivity.screenHeight));

        iconLayout.setBackgroundResource(R.drawable.icon_new_item);
        item.addView(iconLayout);
        final ImageView icon = FileUtils.createImageView(this, 0, 0, (int)(0.08*MenuActivity.screenHeight), (int)(0.08*MenuActivity.screenHeight));
        LayoutParams layoutParams = new LayoutParams((int)(0.08*MenuActivity.screenHeight), (int)(0.08*MenuActivity.screenHeight));
        layoutParams.gravity = Gravity.CENTER;
        icon.setLayoutParams(layoutParams);
        if (FileUtils.exists(AppPaths.getStickerFile(styleItem.folder) + "/" + styleItem.iconFile)) {
            Glide.with(this)
                    .load(new File(AppPaths.getStickerFile(styleItem.folder) + "/" + styleItem.iconFile))
                    .into(icon);
        } else {
            Glide.with(this)
                    .load(AppPaths.stickerLibraryUrl(styleItem.iconFile))
                    .into(icon);
        }
        iconLayout.addView(icon);
        // The first tile added hides the folder-strip spinner.
        stickerLoadingBar.setVisibility(View.INVISIBLE);
        TextView name = FileUtils.createTextView(this, 0, (int)(0.005*MenuActivity.screenHeight), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        name.setText(styleItem.title);
        name.setTextColor(Color.parseColor("#717171"));
        item.addView(name);
        layout.addView(item);
        icon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // save icon if it does not exist yet
                String iconPath = AppPaths.getStickerFile(styleItem.folder) + "/" + "icon_style.png";
                if (!FileUtils.exists(iconPath)) {
                    Bitmap bitmap = FileUtils.getBitmap(icon);
                    FileUtils.saveBitmap(bitmap, AppPaths.getStickerFile(styleItem.folder), "icon_style.png");
                    FileUtils.writeText(EditNewPhotoActivity.this,
                            AppPaths.getStickerFile(styleItem.folder) + "/" + "data.txt", styleItem.title);
                }
                showStickerFolder(styleItem.folder);
                selectedFolder = styleItem.folder;
            }
        });
    }

    /**
     * Builds the effect panel: a slider and a strip holding the none button, 29 GPU effect tiles
     * and 25 texture overlays. Unlike the sticker panel it is not hidden after being built.
     */
    public void setupEffectList() {
        effectPanel = ImageFactory.createPanelFrame(this, 0, (int)(0.09*screenHeight), screenWidth, (int)(0.23*screenHeight));
        FrameLayout photoEffectBackground = ImageFactory.createBottomFrame(this, 0, 0, screenWidth, (int)(0.23*screenHeight));
        photoEffectBackground.setBackgroundColor(Color.parseColor("#f2f2f2"));
        effectPanel.addView(photoEffectBackground);
        rootLayout.addView(effectPanel);
        HorizontalScrollView effectScroll = new HorizontalScrollView(this);
        effectScroll.setHorizontalScrollBarEnabled(false);
        effectListLayout = new LinearLayout(this);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)(0.15*screenHeight));
        layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        // Depends on editedHeight, which the Glide callback sets just before calling this; for
        // example 810 → 16 px.
        layoutParams.bottomMargin = (int)(editedHeight*0.02);
        effectListLayout.setLayoutParams(layoutParams);
        effectScroll.addView(effectListLayout);
        effectPanel.addView(effectScroll);

        // Passing 0 picks the default none icon.
        addEffectNoneItem(effectListLayout, 0);
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.STRECHT));
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.OIL1));
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.CARTOON1));
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.CONTRAST));
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.GRAYSCALE));
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.HUE));
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.I_1977));
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.I_AMARO));
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.I_BRANNAN));
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.I_INKWELL));
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.I_LORDKELVIN));
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.I_RISE));
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.I_SIERRA));
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.I_VALENCIA));
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.LOOKUP_AMATORKA));
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.MONOCHROME));
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.PIXELATION));
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.POSTERIZE));
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.SATURATION));
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.SEPIA));
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.SHARPEN));
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.SOBEL_EDGE_DETECTION));
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.TONE_CURVE));
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.VIGNETTE));
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.WHITE_BALANCE));

        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.BLEND_ADD));
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.BLEND_ALPHA));
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.BLEND_COLOR));
        effectListLayout.addView(createEffectItem(EditNewPhotoActivity.this,
                0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight), EffectType.BLEND_COLOR_DODGE));

        // add effects from assets
        for (int i = 1; i <= 25; i++) {
            addEffectAssetItem(effectListLayout, "boke/boke" + i + ".jpg");
        }
        effectSeekBar = new SeekBar(EditNewPhotoActivity.this);

        FrameLayout.LayoutParams layoutSeekParams = new FrameLayout.LayoutParams((int)(screenWidth*0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutSeekParams.gravity = Gravity.CENTER | Gravity.TOP;
        layoutSeekParams.topMargin = (int)(screenHeight*0.01);
        effectSeekBar.setLayoutParams(layoutSeekParams);
        // Range 0 to 255, starting at 100. The starting value is set before the listener, so it
        // causes no callback.
        effectSeekBar.setMax(255);
        effectSeekBar.setProgress(100);
        effectSeekBar.setMinimumHeight(50);
        effectPanel.addView(effectSeekBar);
        effectSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Every move sets the overlay alpha (100 → 0.39) and also feeds the filter
                // adjuster whenever one exists, whichever kind of effect is active.
                effectPreview.setAlpha(progress/255.0f);
                if (filterAdjuster != null) {
                    filterAdjuster.adjust(progress);
                    gpuImageView.requestRender();
                }
            }
        });

    }

    /**
     * Applies one effect type: the constructor shows a progress dialog, the background step builds
     * and applies the filter and sets a preset strength, and onPostExecute closes the dialog and
     * redraws.
     */
    public class ApplyFilterTask extends AsyncTask<Void, Void, Void> {
        EffectFactory.EffectType effect;

        public ApplyFilterTask(EffectFactory.EffectType effect) {
            this.effect = effect;
            // Runs on the thread that creates the task, here the click handler on the main thread.
            Dialog dialog = ProgressDialogHelper.show(EditNewPhotoActivity.this, "Processing..", false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(500);

                GPUImageFilter filter;
                // NONE maps to a pass-through shader pair: the vertex stage forwards position and
                // texture coordinate, and the fragment stage copies the sampled colour unchanged.
                if (effect == EffectFactory.EffectType.NONE) {
                    filter = new GPUImageFilter(
                            "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n" +
                                    " \n" +
                                    "varying vec2 textureCoordinate;\n" +
                                    " \n" +
                                    "void main()\n" +
                                    "{\n" +
                                    "    gl_Position = position;\n" +
                                    "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                                    "}",
                            "varying highp vec2 textureCoordinate;\n" +
                                    " \n" +
                                    "uniform sampler2D inputImageTexture;\n" +
                                    " \n" +
                                    "void main()\n" +
                                    "{\n" +
                                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                                    "}");
                } else {
                    filter = EffectFactory.createFilter(EditNewPhotoActivity.this, effect);
                }
                applyFilter(filter);
                // Preset strength per type: cartoon types get 10 to 100, white balance 30,
                // vignette 0, dissolve and exposure 50, and all others 80.
                if (effect == EffectFactory.EffectType.CARTOON1) {
                    filterAdjuster.adjust(10);
                } else if (effect == EffectFactory.EffectType.CARTOON2) {
                    filterAdjuster.adjust(40);
                } else if (effect == EffectFactory.EffectType.CARTOON3) {
                    filterAdjuster.adjust(80);
                } else if (effect == EffectFactory.EffectType.CARTOON4) {
                    filterAdjuster.adjust(100);
                } else if (effect == EffectType.BRIGHTNESS) {
                    filterAdjuster.adjust(80);
                } else if (effect == EffectType.WHITE_BALANCE) {
                    filterAdjuster.adjust(30);
                } else if (effect == EffectType.VIGNETTE) {
                    filterAdjuster.adjust(0);
                } else if (effect == EffectType.BLEND_DISSOLVE) {
                    filterAdjuster.adjust(50);
                } else if (effect == EffectType.EXPOSURE) {
                    filterAdjuster.adjust(50);
                } else {
                    filterAdjuster.adjust(80);
                }
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            ProgressDialogHelper.dismiss();
            // Redraws the GPU view so the new filter and preset show.
            gpuImageView.requestRender();
        }
    }

    /**
     * Builds one effect tile. Its icon is loaded from assets/icon_effect/ under the effect type's
     * string form plus ".png". NONE instead shows icon_normal_text.png at 55% of the tile size.
     */
    public FrameLayout createEffectItem(Context context, int x, int y, int width, int height,
                                        final EffectType effectType) {
        FrameLayout layout = new FrameLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.leftMargin = 5;
        layoutParams.topMargin = 5;
        layoutParams.gravity = Gravity.CENTER;
        layout.setBackgroundColor(Color.parseColor("#e7e7e7"));
        layout.setLayoutParams(layoutParams);
        if (effectType != EffectFactory.EffectType.NONE) {
            ImageView filterImage = new ImageView(this);
            LayoutParams imageParams = new LayoutParams((int)(width*0.9), (int)(0.9*height));
            imageParams.gravity = Gravity.CENTER;
            filterImage.setLayoutParams(imageParams);
            Glide.with(this).load(Uri.parse("file:///android_asset/icon_effect/" + effectType + ".png")).into(filterImage);
            layout.addView(filterImage);
        } else {
            ImageView filterImage = new ImageView(this);
            LayoutParams imageParams = new LayoutParams((int)(width*0.55), (int)(0.55*height));
            imageParams.gravity = Gravity.CENTER;
            filterImage.setLayoutParams(imageParams);
            Glide.with(this).load(Uri.parse("file:///android_asset/icon_effect/" + "icon_normal_text.png")).into(filterImage);
            layout.addView(filterImage);
        }
        layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // STRECHT and OIL1 hide the slider; every other effect shows it.
                if (effectType == EffectType.STRECHT || effectType == EffectType.OIL1) {
                    effectSeekBar.setVisibility(View.INVISIBLE);
                } else {
                    effectSeekBar.setVisibility(View.VISIBLE);
                }
                // Tapping the active effect again only updates the slider. A new one clears the
                // overlay, is recorded and is applied by a fresh task.
                if (effectType == currentEffect) {
                } else {
                    effectPreview.setImageBitmap(null);
                    currentEffect = effectType;
                    new ApplyFilterTask(currentEffect).execute();
                }
            }
        });
        return layout;
    }

    /**
     * Swaps filters only when none is set yet or the new one has a different class. A same-class
     * or null filter leaves the current filter and its adjuster in place, so choosing the
     * pass-through filter twice keeps the first instance.
     */
    private void applyFilter(GPUImageFilter filter) {
        if (currentFilter == null || (filter != null && !currentFilter.getClass().equals(filter.getClass()))){
            currentFilter = filter;
            gpuImageView.setFilter(currentFilter);

            // A new adjuster is made for each swap, so the slider drives the filter now on screen.
            filterAdjuster = new EffectFactory.FilterAdjuster(currentFilter);
        }
    }

    /**
     * Adds one texture tile. A tap resets the GPU view to the pass-through filter, clears
     * currentEffect, and lays the texture over the photo, center-cropped at 30% opacity.
     */
    public void addEffectAssetItem(LinearLayout layout, final String assetPath) {
        FrameLayout item = ImageFactory.createCenterFrame(this, 0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight));
        ImageView effect = ImageFactory.createCenterImage(this, 0, 0, (int)(0.13*screenHeight), (int)(0.13*screenHeight));

        Glide.with(this)
                .load(Uri.parse("file:///android_asset/" + assetPath))
                .into(effect);
        item.addView(effect);
        layout.addView(item);
        effect.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                GPUImageFilter filter = new GPUImageFilter(
                        "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n" +
                                " \n" +
                                "varying vec2 textureCoordinate;\n" +
                                " \n" +
                                "void main()\n" +
                                "{\n" +
                                "    gl_Position = position;\n" +
                                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                                "}",
                        "varying highp vec2 textureCoordinate;\n" +
                                " \n" +
                                "uniform sampler2D inputImageTexture;\n" +
                                " \n" +
                                "void main()\n" +
                                "{\n" +
                                "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                                "}");
                applyFilter(filter);
                currentEffect = null;
                // Tries the asset path as a file path first and falls back to the asset loader
                // when that decode returns null.
                Bitmap bitmap = BitmapFactory.decodeFile(assetPath);
                if (bitmap == null) {
                    bitmap = ImageFactory.loadAssetBitmap(EditNewPhotoActivity.this, assetPath);
                }

                effectPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                effectPreview.setImageBitmap(bitmap);
                // Starts at 0.3 whatever the slider shows; the next slider move sets progress/255
                // instead.
                effectPreview.setAlpha(0.3f);
                effectSeekBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Adds the none tile, with a dimmed black background and either the given icon or the default
     * one for 0.
     */
    public void addEffectNoneItem(LinearLayout layout, int resourceIcon) {
        FrameLayout item = ImageFactory.createCenterFrame(this, 0, 0, (int)(0.15*screenHeight), (int)(0.15*screenHeight));
        FrameLayout background = ImageFactory.createItemBackground(this, 0, 0, (int)(0.13*screenHeight), (int)(0.13*screenHeight));
        background.setBackgroundColor(Color.BLACK);
        background.setAlpha(0.6f);
        item.addView(background);

        Button noneButton = ImageFactory.createCenterButton(this, 0, 0, (int)(0.1*screenHeight), (int)(0.1*screenHeight));
        if (resourceIcon == 0) {
            noneButton.setBackgroundResource(R.drawable.icon_new_none);
        } else {
            noneButton.setBackgroundResource(resourceIcon);
        }
        item.addView(noneButton);
        layout.addView(item);
        noneButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the effect and the overlay, then requests the pass-through filter. Per
                // applyFilter, the request only takes effect when the current filter's class
                // differs.
                currentEffect = null;
                effectPreview.setImageBitmap(null);
                GPUImageFilter filter = new GPUImageFilter(
                        "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n" +
                                " \n" +
                                "varying vec2 textureCoordinate;\n" +
                                " \n" +
                                "void main()\n" +
                                "{\n" +
                                "    gl_Position = position;\n" +
                                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                                "}",
                        "varying highp vec2 textureCoordinate;\n" +
                                " \n" +
                                "uniform sampler2D inputImageTexture;\n" +
                                " \n" +
                                "void main()\n" +
                                "{\n" +
                                "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                                "}");
                applyFilter(filter);
            }
        });
    }

    /**
     * Writes the bitmap as a full-quality JPEG into the collage directory, asks the media scanner
     * to index it, and recycles the bitmap. Returns the new path, or an empty string if writing
     * throws.
     */
    public String saveEditedBitmap(Bitmap saveBitmap) {
        AppPaths.createAppDirectories();
        String finalDir = AppPaths.getPhotocollageDir();
        File originFile = new File(imagePath);
        String fileName = originFile.getName();
        // Every "basic" in the source name is dropped. For example, "basic12.jpg" becomes
        // "12.jpg". A new prefix keeps the capture from overwriting a photo of this folder.
        fileName = fileName.replace("basic", "");
        // The prefix from FileUtils.newFilePrefix is put before the trimmed source name.
        String newPhotoPath = finalDir + "/" + FileUtils.newFilePrefix() + fileName;
        File newPhoto = new File(newPhotoPath);
        String savedPath = "";
        try {
            FileOutputStream fout = new FileOutputStream(newPhoto);
            saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.flush();
            fout.close();
            scanMediaFile(newPhoto.toString());
            // The bitmap is recycled only after a successful write and cannot be drawn again
            // afterwards; the caller passes the one-off container capture.
            FileUtils.recycle(saveBitmap);
            savedPath = newPhoto.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return savedPath;
    }

    /**
     * Method for making newly saved image visible in default image gallery
     * application.
     */
    public void scanMediaFile(String path) {
        // Below KitKat a media-mounted broadcast rescans all external storage. From KitKat that
        // broadcast is reserved for the system, so a single-file scan request is sent instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(path));
            intent.setData(contentUri);
            sendBroadcast(intent);
        }
    }

}
