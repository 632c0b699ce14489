/*
 * Shows a finished image under a title bar, with a share button, a home button and an ad banner,
 * for the path or URI passed in the "linksave" extra. onCreate reads the screen size into static
 * fields, builds both bars, then the preview, then the banner. Every position is worked out from
 * screenWidth and screenHeight, and a square of screenWidth is kept for the image just below the
 * top bar. A link that contains the app package name is loaded and shared as a local file. Any
 * other link is loaded as a URI and saved as a new JPEG before sharing. onDestroy destroys the ad
 * and detaches drawables and children from the whole view tree.
 */
package com.dalmeTro.collagephoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dalmeTro.AppConfig;
import com.dalmeTro.AppPaths;
import com.dalmeTro.MenuActivity;
import com.dalmeTro.ProgressDialogHelper;
import com.dalmeTro.R;
import com.dalmeTro.model.FileUtils;

import java.io.File;

public class SaveActivity extends Activity {

    /**
     * All other views are added to this FrameLayout and placed by margins from its top-left
     * corner.
     */
    FrameLayout rootLayout;

    /**
     * These are set once in onCreate, before any layout code runs, and every size and offset below
     * is derived from them.
     */
    public static int screenWidth, screenHeight;

    FrameLayout bottomBar;
    ImageView mainImage;
    /**
     * setupPreview calls contains on this value, so the extra must be present.
     */
    String mediaLink;
    AdView adView;

    ImageView shareButton;

    private int pendingClicks = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView, so the window setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.save_activity_collage);

        rootLayout = (FrameLayout) findViewById(R.id.layout_root);
        rootLayout.setBackgroundColor(Color.parseColor("#494948"));

        Display display = getWindowManager().getDefaultDisplay();
        // The display size in pixels. For example, with a 1080 by 1920 screen the top bar is 153
        // px tall (8% of 1920, truncated).
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        mediaLink = getIntent().getStringExtra("linksave");

        // setupTopBar has to run first, because setupPreview sets a listener on shareButton and
        // onAdLoaded moves bottomBar, and both are created there.
        setupTopBar();
        setupPreview();

        adView = new AdView(this);
        // The banner is 80 dp tall, which onAdLoaded relies on when it moves the bottom bar.
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 80));
        adView.setAdUnitId(AppConfig.adUnitId);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;
        // The banner starts just below the top bar and the image square. With 1080 by 1920, that
        // is 1080 + 153.6, truncated to 1233 px.
        layoutParams.topMargin = (int)(screenWidth + screenHeight * 0.08);
        adView.setLayoutParams(layoutParams);

        rootLayout.addView(adView);

        String testDeviceId = "TEST_DEVICE_ID_PLACEHOLDER";
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(testDeviceId).build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Move the bottom bar below the loaded banner
                FrameLayout.LayoutParams bottomLayoutParams = new FrameLayout.LayoutParams(screenWidth, (int)(screenHeight * 0.12));
                bottomLayoutParams.gravity = Gravity.TOP;
                // The bar keeps 12% of the screen height and moves down by the banner's 80 dp. At
                // density 3, 80 dp is 240 px, so on 1080 by 1920 the bar goes from 1233 to 1473.
                bottomLayoutParams.topMargin = (int)(screenWidth + screenHeight * 0.08) + dpToPx(80);
                bottomBar.setLayoutParams(bottomLayoutParams);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Only onAdLoaded changes the layout. The other callbacks just log, so when no ad
                // loads the bottom bar stays right under the image square.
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

        });
    }

    @Override
    protected void onPause() {
        // The ad pauses before super.onPause and resumes after super.onResume, so it runs only
        // while the activity is in the foreground.
        if (adView != null)
            adView.pause();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }

    public int dpToPx(float dp)
    {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 25 dp at density
        // 1.5 is 37.5, which becomes 38 rather than 37.
        return (int) (dp * density + 0.5f);
    }

    @Override
    protected void onDestroy() {
        if (adView != null)
            adView.destroy();
        super.onDestroy();

        // The tree is cleared after the activity is torn down, so no view keeps its drawables or
        // children.
        recycleViewTree(rootLayout);
    }

    /**
     * Walks the tree depth-first. Each background loses its callback so the drawable no longer
     * refers to the view, each ImageView drops its drawable, and each ViewGroup is emptied only
     * after all its children are walked.
     */
    protected void recycleViewTree(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }

            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(null);
            }


            // AdapterView subclasses are skipped, because their removeAllViews throws
            // UnsupportedOperationException and their children belong to an adapter.
            if ((view instanceof ViewGroup) && !(view instanceof AdapterView)) {

                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    recycleViewTree(((ViewGroup) view).getChildAt(i));
                }

                if (!((view instanceof AbsSpinner) || (view instanceof AbsListView))) {
                    ((ViewGroup) view).removeAllViews();
                }
            }
        }
    }

    public void setupTopBar() {
        // The top bar is 8% of the screen height tall. The image, banner and bottom bar offsets
        // all start below it.
        FrameLayout topBar = ImageFactory.createFrameLayout(this, 0, 0, screenWidth, (int) (screenHeight * 0.08));
        topBar.setBackgroundColor(Color.parseColor("#e9f5f7"));
        rootLayout.addView(topBar);

        ImageView backImage = new ImageView(this);
        backImage.setBackgroundResource(R.drawable.back_change);
        // The back button is a square of 6.5% of the screen height, inset by 1/40 of the width. On
        // 1080 by 1920 that is 124 px, inset 27 px.
        int wback = (int)(screenHeight * 0.065);
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(wback, wback);
        backParams.gravity = Gravity.CENTER_VERTICAL;
        backParams.leftMargin = screenWidth / 40;
        backImage.setLayoutParams(backParams);
        backImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes only this screen and goes back to the activity that started it.
                finish();
            }
        });
        topBar.addView(backImage);

        TextView titleView = new TextView(this);
        titleView.setText("Photo Viewer");
        // The one-argument setTextAppearance exists only from API 23, so older versions use the
        // deprecated Context overload.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            titleView.setTextAppearance(this, android.R.style.TextAppearance_Large);
        } else {
            titleView.setTextAppearance(android.R.style.TextAppearance_Large);
        }

        titleView.setTextColor(Color.parseColor("#4d4d4d"));
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER;
        titleView.setLayoutParams(titleParams);
        topBar.addView(titleView);

        // The bottom bar starts at screenWidth plus the top bar's height, right under the image
        // square. onAdLoaded moves it lower once a banner appears.
        bottomBar = ImageFactory.createPanelLayout(this, 0, ((int)(screenWidth + screenHeight * 0.08)), screenWidth, (int) (screenHeight * 0.12));
        bottomBar.setBackgroundColor(Color.parseColor("#e9f3f4"));
        rootLayout.addView(bottomBar);

        // Share and home use the same offset, 20% of the width, with opposite signs. Each button
        // is 10% of the height, inside a bar 12% tall.
        int offsetValue = (int) (screenWidth * 0.2);
        int buttonSize = (int) (screenHeight * 0.1);

        shareButton = ImageFactory.createImageView(this, offsetValue, 0, buttonSize, buttonSize);
        shareButton.setImageResource(R.drawable.icon_share_change);
        bottomBar.addView(shareButton);

        ImageView homeButton = ImageFactory.createImageView(this, -offsetValue, 0, buttonSize, buttonSize);
        homeButton.setImageResource(R.drawable.icon_home);
        bottomBar.addView(homeButton);

        homeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(SaveActivity.this, MenuActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the whole task, so the menu becomes its
                // only activity and Back does not return here.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
    }

    public void setupPreview() {
        // The image starts below the top bar. Its size is replaced once the bitmap arrives and its
        // aspect ratio is known.
        mainImage = ImageFactory.createImageView(this, 0, (int) (screenHeight * 0.08), screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(mainImage);

        // A link that contains the package name is taken as a file path and wrapped with
        // Uri.fromFile. Any other link is parsed as a URI in the else branch.
        if (mediaLink.contains(AppConfig.packageName)) {
            Glide.with(SaveActivity.this)
                    .load(Uri.fromFile(new File(mediaLink)))
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            ProgressDialogHelper.dismiss();

                            if (resource != null) {
                                // The ratio is width over height. A 4000 by 3000 image gives
                                // 1.333, and on a 1080-wide screen it fills the width at 810 px
                                // tall.
                                float ratio = (float)resource.getWidth() / (float)resource.getHeight();

                                // Landscape and square images fill the width. Portrait images take
                                // screenWidth as their height instead, so either kind fits inside
                                // the reserved square.
                                if (ratio >= 1) {
                                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth / ratio));
                                    layoutParams.gravity= Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                                    layoutParams.topMargin = (int) (screenHeight * 0.08);
                                    mainImage.setLayoutParams(layoutParams);

                                    // The bitmap is resized to the same size as the view just laid
                                    // out.
                                    Bitmap bmp = ImageFactory.resizeBitmap(resource, (int) (screenWidth / ratio), screenWidth);
                                    mainImage.setImageBitmap(bmp);
                                } else {
                                    // For example, 3000 by 4000 gives a ratio of 0.75, so on a
                                    // 1080 screen the view is 810 wide and 1080 tall.
                                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (screenWidth * ratio), screenWidth);
                                    layoutParams.gravity= Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                                    layoutParams.topMargin = (int) (screenHeight * 0.08);
                                    mainImage.setLayoutParams(layoutParams);

                                    Bitmap bmp = ImageFactory.resizeBitmap(resource, screenWidth, (int) (screenWidth * ratio));
                                    mainImage.setImageBitmap(bmp);
                                }
                            }
                        }
                    });


            // A local file is shared as it is, through its file URI, with no copy made.
            shareButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    // Add data to the intent, the receiving app will decide
                    // what to do with it.
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                    intent.putExtra(Intent.EXTRA_TEXT, "Here is the share content body");
                    // The receiving app reads the image from EXTRA_STREAM. The subject and text
                    // are extra fields it may use or ignore.
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mediaLink)));
                    startActivity(Intent.createChooser(intent, "Share via"));
                }
            });
        } else {
            // This dialog is dismissed in onResourceReady, or in onLoadFailed when Glide can't
            // load the link.
            ProgressDialogHelper.show(this, "Loading..", false).show();
            Glide.with(SaveActivity.this)
                    .load(Uri.parse(mediaLink))
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            ProgressDialogHelper.dismiss();

                            if (resource != null) {
                                // Same sizing as the local-file branch: landscape fills the width,
                                // portrait takes screenWidth as its height.
                                float ratio = (float)resource.getWidth() / (float)resource.getHeight();

                                if (ratio >= 1) {
                                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth / ratio));
                                    layoutParams.gravity= Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                                    layoutParams.topMargin = (int) (screenHeight * 0.08);
                                    mainImage.setLayoutParams(layoutParams);

                                    Bitmap bmp = ImageFactory.resizeBitmap(resource, (int) (screenWidth / ratio), screenWidth);
                                    mainImage.setImageBitmap(bmp);
                                } else {
                                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (screenWidth * ratio), screenWidth);
                                    layoutParams.gravity= Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                                    layoutParams.topMargin = (int) (screenHeight * 0.08);
                                    mainImage.setLayoutParams(layoutParams);

                                    Bitmap bmp = ImageFactory.resizeBitmap(resource, screenWidth, (int) (screenWidth * ratio));
                                    mainImage.setImageBitmap(bmp);
                                }
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // On failure the dialog still closes, and the preview keeps its
                            // starting size with no image.
                            ProgressDialogHelper.dismiss();
                        }
                    });

            shareButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The save dialog is dismissed in both callbacks below, whether loading
                    // succeeds or fails.
                    ProgressDialogHelper.show(SaveActivity.this, "Save..", false).show();

                    // A new name is made on every tap, so repeated shares write separate files.
                    // path joins the same folder and name that are passed to saveBitmap below.
                    final String fileName = FileUtils.generateFileName() + ".jpg";
                    final String path = AppPaths.getPhotocollageDir() + "/" + fileName;

                    // The link is loaded again as a full bitmap for saving, apart from the bitmap
                    // already in the preview.
                    Glide.with(SaveActivity.this)
                            .load(mediaLink)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    // The bitmap is saved in this callback before the share intent
                                    // is built, so the URI below names the file just written.
                                    FileUtils.saveBitmap(resource, AppPaths.getPhotocollageDir(), fileName);

                                    ProgressDialogHelper.dismiss();
                                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                    sharingIntent.setType("image/*");
                                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                                    sharingIntent.putExtra(Intent.EXTRA_TEXT, "Here is the share content body");
                                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                                    startActivity(Intent.createChooser(sharingIntent,"Share via"));
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    // When loading fails, only the dialog closes. Nothing is saved
                                    // or shared.
                                    ProgressDialogHelper.dismiss();
                                }
                            });
                }
            });

        }
    }
}
