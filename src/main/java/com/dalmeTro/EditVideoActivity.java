/*
 * Edits the video named in the launching intent inside a square preview: a toolbar switches
 * between panels for border themes, frame animations, music and blend effects, plus a dialog for
 * the per-image duration. Every choice is kept in the static ItemData session and shown at once by
 * resizing the VideoView, laying an ImageView over it, looping a MediaPlayer, or animating frames
 * through a Timer that hands each tick to FrameHandler on the main thread. Effects and duration
 * changes run FFmpeg command chains through runCommandChain, which then plays the result from
 * session.url. Saving goes through saveVideo, which chains export commands through
 * runCommandChainThenSave or CopyFramesTask and then opens SaveActivity. onCreate must build the
 * views before any handler runs, because the handlers reach the panels, icons and play button
 * through fields.
 */
package com.dalmeTro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.dalmeTro.collagephoto.ImageFactory;
import com.dalmeTro.model.FileUtils;
import com.dalmeTro.model.MediaKey;
import com.dalmeTro.model.TaggedFlag;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class EditVideoActivity extends Activity {

	/**
	 * Set from the default display in onCreate. Almost every size and offset in this class is a
	 * fraction of these two values. Because they are static, they keep the last values that
	 * onCreate wrote.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Seconds each input image is shown. It is read from KEY_DURATION with a default of 1, passed
	 * to the music picker as DURATION_FRAME, compared against the options in showDurationDialog,
	 * and written into the -framerate argument by applyDuration.
	 */
	public static float duration = 1;
	public FrameLayout rootLayer;
	FrameLayout videoContainer;
	FrameLayout previewContainer;
	VideoView videoView;
	MediaPlayer audioPlayer;
	ProgressDialog progressDialog;
	FrameLayout titleBar;
	FrameLayout toolbar;
	String resultPath;
	FrameLayout themePanel;
	FrameLayout animationPanel;
	FrameLayout musicPanel;
	FrameLayout effectPanel;
	LinearLayout themeList;
	LinearLayout animationList;
	LinearLayout effectList;
	ImageView themeIcon;
	ImageView musicIcon;
	/**
	 * The shared edit state. title, url and localPath all start as the input video. url is the
	 * file being previewed and exported, and effects and duration changes replace it. localPath is
	 * the source for blend effects. musicPath, border, animation and currentEffect record the
	 * other choices.
	 */
	public static ItemData session;
	ImageView exitButton;
	ImageView previewImage;
	/**
	 * Paths of the animation frames. LoadThemeTask replaces this list when it finishes, and
	 * FrameHandler reads it one entry per tick.
	 */
	ArrayList<String> frameList =new ArrayList<String>();
	FrameTimerTask frameTask;
	FrameLayout musicLabel;
	boolean durationPanelOpen =false;
	int pendingIndex=0;
	ImageView animationIcon;
	ImageView durationIcon;
	ImageView playButton;
	/**
	 * Mirrors the play button. It starts true to match the pause icon that setupPlayer puts on the
	 * button, and the button's click handler flips it.
	 */
	boolean playing = true;
	SeekBar progressBar;
	/**
	 * These four fields hold a time in ms broken into parts. For example, 3,725,000 ms gives hours
	 * 1, leaves 125,000, then minutes 2, leaves 5,000, then seconds 5.
	 */
	int remainderMs;
	int hours;
	int minutes;
	int seconds;

	/**
	 * Copies the VideoView position and duration into the seek bar, then posts itself again 1 ms
	 * later, so it keeps running on the main thread until progressHandler removes it (on a
	 * seek-bar drag and in onDestroy).
	 */
	private Runnable progressUpdater = new Runnable() {

		public void run() {
			progressBar.setProgress(videoView.getCurrentPosition());
			progressBar.setMax(videoView.getDuration());
			progressHandler.postDelayed(this, 1);

		}

	};
	private Handler progressHandler = new Handler();
	/**
	 * The position onPrepared seeks to. At 0 playback starts at once; any other value leaves the
	 * video paused at that spot.
	 */
	int seekPosition = 0;
	/**
	 * Request codes for startActivityForResult. onActivityResult branches on them: music picked,
	 * border themes downloaded, animations downloaded.
	 */
	final int MUSIC_REQUEST = 1;
	final int THEME_REQUEST = 3;
	final int ANIMATION_REQUEST = 5;
	final String INDEX_NAME_KEY = "index_name";
	/**
	 * The ItemInfo type given to borders picked from the theme panel. buildOverlayCommand decodes
	 * this type from its file path.
	 */
	final int BORDER_TYPE = 2;


	// Frame animation playback
	private FrameHandler frameHandler;
	/**
	 * The animation Timer and the index of the next frame to draw. onPostExecute of LoadThemeTask
	 * replaces the Timer, and onPause, onDestroy and saveVideo cancel it.
	 */
	private Timer frameTimer;
	private int frameIndex;
	private InterstitialAd interstitialAd;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window changes come before setContentView, because the platform rejects
		// requestWindowFeature once content has been set.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.layout_edit_video);
		Display display = getWindowManager().getDefaultDisplay();
		// Created on the main thread, so its messages, and with them every frame draw, are handled
		// on the main thread even though the Timer fires on its own thread.
		frameHandler = new FrameHandler();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		rootLayer = (FrameLayout) findViewById(R.id.layout_root);
		duration = getIntent().getFloatExtra("KEY_DURATION", 1);
		// A fresh session each time the screen opens. title, url and localPath all start as the
		// same input path.
		session = new ItemData();
		session.clear();
		session.title = getIntent().getStringExtra("KEY_LINK_VIDEO");
		session.url = getIntent().getStringExtra("KEY_LINK_VIDEO");
		session.localPath = getIntent().getStringExtra("KEY_LINK_VIDEO");
		// Views added later draw above earlier ones in rootLayer, so the panels built last lie
		// over the toolbar area. setupPlayer must follow setupVideoView because it attaches
		// listeners to videoView.
		buildTitleBar();
		buildToolbar();
		setupVideoView();
		setupPlayer();

		buildPanels();
		
		rootLayer.setBackgroundColor(Color.parseColor("#2c3947"));

		// Facebook interstitial ad, shown as soon as it is loaded
		interstitialAd = new InterstitialAd(this, AppConfig.facebookAppId);
		// Only onAdLoaded acts. It shows the ad as soon as loading ends, and the try keeps a
		// failed show from ending the activity.
		interstitialAd.setAdListener(new InterstitialAdListener() {

			@Override
			public void onInterstitialDisplayed(Ad arg0) {
				
			}
			@Override
			public void onInterstitialDismissed(Ad arg0) {
				
			}
			@Override
			public void onError(Ad arg0, AdError error) {
				
			}
			@Override
			public void onAdLoaded(Ad arg0) {
				
				try{
					interstitialAd.show();
				}catch (Exception e){
					
				}
				
				
			}

			@Override
			public void onAdClicked(Ad arg0) {

			}

			@Override
			public void onLoggingImpression(Ad arg0) {

			}

		});
		// Loading is asynchronous; the outcome arrives through the listener above.
		interstitialAd.loadAd();
	}

	@Override
	protected void onDestroy() {
		
		// The ad is destroyed before super.onDestroy, and the frame timer and the views are dealt
		// with after it.
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		super.onDestroy();
		// Stops the Timer and drops frame messages already queued, so FrameHandler does not draw
		// into views that releaseViews is about to clear.
		if (frameTimer!=null){
			frameTimer.cancel();
			frameHandler.removeCallbacksAndMessages(null);
			frameTimer=null;
		}
		previewContainer.setBackground(null);
		
		
		// Walks the whole view tree, clearing drawables and callbacks, before playback is stopped
		// and the progress loop and music are released.
		releaseViews(rootLayer);
		videoView.stopPlayback();
		// Without this removal, progressUpdater would keep reposting itself after the activity is
		// gone.
		progressHandler.removeCallbacks(progressUpdater);
		if (audioPlayer != null)
			audioPlayer.release();
		ImageLoader.getInstance(this).clear();
	}

	/**
	 * Theme, music and animation bars occupy the same spot just above the toolbar. Only one should
	 * be visible; the toolbar handlers hide the others, and the effect bar shows while none is open.
	 */
	public void buildPanels(){
		// Theme Panel
		themePanel = FileUtils.createBarLayout(this, 0,(int)(screenHeight * 0.12f), screenWidth,(int)(screenHeight * 0.13));
		rootLayer.addView(themePanel);
		HorizontalScrollView themeListContainer = new HorizontalScrollView(
				this);
		themeListContainer.setHorizontalScrollBarEnabled(false);
		themeList = new LinearLayout(this);
		FrameLayout.LayoutParams themeLP = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, (int)(screenHeight * 0.13));
		themeLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		themeList.setLayoutParams(themeLP);
		themeListContainer.addView(themeList);
		themePanel.addView(themeListContainer);
		// The theme bar starts hidden. The effect bar, built later in this method, is the one
		// visible at first.
		themePanel.setVisibility(View.INVISIBLE);
		// Item order is none tile, downloaded themes, then the download tile. onActivityResult
		// rebuilds the list in the same order after a download.
		addThemeNoneOption(themeList, R.drawable.icon_none, 0);
		addThemeItems(themeList);
		addThemeDownload(themeList);

		// =======================MUSIC PANEL=================================
		musicPanel = FileUtils.createBarLayout(this, 0,(int)(screenHeight * 0.12), screenWidth,(int)(screenHeight * 0.13));
		rootLayer.addView(musicPanel);
		musicPanel.setVisibility(View.INVISIBLE);

		// A tappable label inside the music bar. Its text is rebuilt by the music toolbar handler
		// each time the bar opens.
		musicLabel = FileUtils.createCenteredLayout(this, 0, 0,(int) (screenWidth * 0.4), (int)(screenWidth * 0.08));
		musicLabel.setBackgroundResource(R.drawable.triangle);
		musicPanel.addView(musicLabel);

		musicLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bar closes and the icon resets before the picker opens. The pick comes back
				// through onActivityResult under MUSIC_REQUEST.
				musicPanel.setVisibility(View.INVISIBLE);
				musicIcon.setBackgroundResource(R.drawable.icon_music);
				Intent it = new Intent(EditVideoActivity.this,
						ListMusicActivity.class);
				 it.putExtra("DURATION_FRAME", duration);
				startActivityForResult(it, MUSIC_REQUEST);

			}

		});

		// =======Effect Panel=======
		effectPanel = FileUtils.createBarLayout(this, 0,(int)(screenHeight * 0.12), screenWidth,
				(int)(screenHeight * 0.13));
		// The effect bar sits below the video, where the other panels open, just above the toolbar.
		effectPanel.setBackgroundColor(Color.parseColor("#a0b1b6"));
		rootLayer.addView(effectPanel);

		// This has to follow the creation of effectPanel, because buildEffectPanel adds its scroll
		// list into that panel.
		buildEffectPanel();

		// ==================Animation Panel =======================
		buildAnimationPanel();

	}
	/**
	 * Builds the animation bar in the same spot and with the same sizes as the theme bar, starting
	 * hidden. Items are a none tile, one tile per folder, then a download tile.
	 */
	public void buildAnimationPanel(){
		animationPanel = FileUtils.createBarLayout(this, 0,(int)(screenHeight * 0.12), screenWidth,(int)(screenHeight * 0.13));
		rootLayer.addView(animationPanel);
		animationPanel.setVisibility(View.INVISIBLE);
		HorizontalScrollView animationListContainer = new HorizontalScrollView(
				this);
		animationListContainer.setHorizontalScrollBarEnabled(false);
		animationList = new LinearLayout(this);
		FrameLayout.LayoutParams animationLP = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, (int)(screenHeight * 0.13));
		animationLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		animationList.setLayoutParams(animationLP);
		animationListContainer.addView(animationList);
		animationPanel.addView(animationListContainer);
		addAnimationNoneOption(animationList, R.drawable.icon_none, 0);
		addAnimationFolders(animationList);
		addAnimationDownload(animationList);
		
	}
	/**
	 * Lists the animation theme directory, creating it if absent. Every entry whose name has
	 * neither "_MA" nor "nomedia" becomes a tile, and the rest are deleted. A null listing adds
	 * nothing.
	 */
	public void addAnimationFolders(LinearLayout animationList) {
		String strPath;
		int length;

		strPath=AppPaths.getAniThemeDir();
		File animationFile = new File(strPath);
		animationFile.mkdir();
		File[] dirFiles = animationFile.listFiles();
		if (dirFiles != null && dirFiles.length > 0) {
			length = dirFiles.length;
			for (int i = 0; i < length; i++) {
				String fileName = dirFiles[i].getName();
				if (!fileName.contains("_MA") && !fileName.contains("nomedia")) {
					addAnimationFolderItem(animationList, fileName,
							dirFiles[i].getPath());
				} else {
					FileUtils.delete(dirFiles[i]);
				}
			}
		}
	}

	/**
	 * One tile per animation folder, showing folderPath/icon_<name>.png. A tap replaces the
	 * preview overlay with this folder's frames and music and records the folder in
	 * session.animation.
	 */
	public void addAnimationFolderItem(LinearLayout animationList,
			String fileName, final String folderPath) {
		FrameLayout container = ImageFactory.createItemLayout(this, 0, 0, (int)(screenHeight * 0.12),
				(int)(screenHeight * 0.12));
		container.setBackgroundColor(Color.parseColor("#efeeee"));
		final ImageView thumb = ImageFactory.createImageView(this, 0, 0, (int)(screenHeight * 0.11),
				(int)(screenHeight * 0.11));
		
		Glide.with(this)
				.load(folderPath + "/icon_" + fileName + ".png").into(thumb);

		container.addView(thumb);
		animationList.addView(container);
		thumb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				try {
					// Any earlier border or animation overlay is removed first, so only one
					// overlay is ever shown.
					previewContainer.removeAllViews();
					ImageView frameView = ImageFactory.createImageView(EditVideoActivity.this, 0,
							0, screenWidth, screenWidth);
					previewContainer.addView(frameView);
					frameView.clearAnimation();
					File[] frames = null;
					File dir = new File(folderPath);
					// The folder name without "theme" must be a number; for example, "theme7"
					// gives layout 7. A name that does not parse throws and lands in the catch
					// below, leaving the preview cleared and the session unchanged.
					IconLayout iconLayout = IconLayoutFactory.createAnimationLayout(
							EditVideoActivity.this, Integer.parseInt(new File(folderPath)
									.getName().replace("theme", "")),
							screenWidth, screenWidth);
					
					 
					 // The video is moved and resized into the window this animation leaves for
					 // it.
					 videoView.setLayoutParams(iconLayout.layoutParams);
					
					// An empty or unreadable folder stops here, after the preview has been cleared
					// but before music or the session is touched.
					frames = dir.listFiles();
					if (frames == null || frames.length == 0) {

					} else {
						
						// The folder's own music.mp3, if present, replaces any current music and
						// is stored in session.musicPath so the export merges it. Without it, music
						// is cleared.
						if (audioPlayer != null) {
							audioPlayer.release();
						}
						if (FileUtils.exists(folderPath
								+ "/music.mp3")) {
							try {
								audioPlayer = new MediaPlayer();
								audioPlayer.setDataSource(folderPath
										+ "/music.mp3");
								audioPlayer.prepare();
								audioPlayer.start();
								audioPlayer.setLooping(true);
								session.musicPath = folderPath
										+ "/music.mp3";
							} catch (Exception e) {

							}
						} else {
							session.musicPath = null;
							if (audioPlayer != null) {
								audioPlayer.release();
							}
							audioPlayer = null;
						}
						// A fresh square ImageView for the frames. FrameHandler draws into
						// whichever view this field holds.
						previewImage = ImageFactory
								.createImageView(EditVideoActivity.this, 0, 0,
										screenWidth, screenWidth);

						previewContainer.addView(previewImage);

						previewImage.clearAnimation();

						// Gathers the frame paths in the background and then starts the 60 ms
						// frame timer.
						new LoadThemeTask(folderPath).execute();

						// Clearing border makes saveVideo take the animation branch. animation
						// keeps the folder and its file count for export and for onResume.
						session.border = null;
						session.animation = new NamedCount(
								folderPath, frames.length);
					}

				} catch (Exception e) {

				}

			}
		});

	}

	
	
	
	
	
	/**
	 * The none tile of the animation bar. It removes the overlay, forgets the animation, and also
	 * clears the music and releases its player, whether that music came from the folder or from
	 * the picker. The index argument is not read.
	 */
	public void addAnimationNoneOption(final LinearLayout themeList,
			int noneResId, int index) {
		FrameLayout container = ImageFactory.createItemLayout(this, 0, 0, (int)(screenHeight * 0.12),
				(int)(screenHeight * 0.12));
		Button none = ImageFactory.createButton(this, 0, 0, (int)(screenHeight * 0.11),
				(int)(screenHeight * 0.11));
		none.setBackgroundResource(noneResId);
		container.addView(none);
		themeList.addView(container);
		none.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				previewContainer.removeAllViews();
				session.animation = null;
				// With musicPath cleared, saveVideo no longer merges any audio.
				session.musicPath = null;
				
				try {
					if (audioPlayer != null) {
						audioPlayer.release();
					}
					audioPlayer = null;
				} catch (Exception e) {
				}
				
			}

		});

	}
	/**
	 * The none tile of the theme bar. It removes the overlay, clears session.border, and restores
	 * the video to border layout 0 at full square size.
	 */
	public void addThemeNoneOption(final LinearLayout themeList,
			int noneResId, int index) {
		FrameLayout container = FileUtils.createItemLayout(this, 0, 0,
				(int) (EditVideoActivity.screenHeight * 0.12),
				(int) (EditVideoActivity.screenHeight * 0.12));
		Button none = FileUtils.createItemButton(this, 0, 0, (int)(screenHeight * 0.11),
				(int)(screenHeight * 0.11));
		
		none.setBackgroundResource(noneResId);
		container.addView(none);
		themeList.addView(container);
		

		none.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				previewContainer.removeAllViews();
				session.border = null;
				IconLayout iconLayout=IconLayoutFactory.createBorderLayout(EditVideoActivity.this, 0,screenWidth,screenWidth);
				videoView.setLayoutParams(iconLayout.layoutParams);

			}

		});

	}

	// Theme items
	public void addThemeItems(LinearLayout themeList) {
		String strPath;
		int length;

		strPath=AppPaths.getBorderThemeDir();
		File themeFile = new File(strPath);
		themeFile.mkdir();
		File[] dirFiles = themeFile.listFiles();
		if (dirFiles != null && dirFiles.length > 0) {
			length = dirFiles.length;
			for (int i = 0; i < length; i++) {
				String fileName = dirFiles[i].getName();
				if (!fileName.contains("icon") && fileName.contains("bother")
						&& (fileName.contains(".png") ||
						fileName.contains(".jpg"))) {
					if (FileUtils.exists(AppPaths.getBorderThemeFile("icon_" + fileName)))
					{
						addThemeItem(themeList,AppPaths.getBorderThemeFile("icon_" + fileName),
						dirFiles[i].getPath());

					} else {
						// Frame without an icon: remove it and its leftover files
						FileUtils.delete(new File(dirFiles[i].getPath()));
						// For "bother12.png" this builds "icon_bother12_tst". Only ".png" is
						// stripped, so a ".jpg" frame keeps its extension inside the name.
						String infoFileName = "icon_" + fileName.replace(".png", "")+ "_tst";
						FileUtils.delete(new File(AppPaths.getBorderThemeFile(infoFileName)));
					}
				}
			}
		}
	}

	/**
	 * One tile per border. The thumbnail arrives from Glide as a 100x100 bitmap, and a wave
	 * spinner covers the tile until onResourceReady hides it.
	 */
	public void addThemeItem(LinearLayout themeList,
			String iconThemeFileName, final String framePath) {
		FrameLayout container = FileUtils.createItemLayout(this, 0, 0,(int)(EditVideoActivity.screenHeight * 0.12),
				(int)(EditVideoActivity.screenHeight * 0.12));
		final ImageView thumb = FileUtils.createImageView(this, 0, 0, (int)(EditVideoActivity.screenHeight * 0.11),
				(int) (EditVideoActivity.screenHeight * 0.11));
		container.addView(thumb);

		final com.github.ybq.android.spinkit.SpinKitView spinner = new com.github.ybq.android.spinkit.SpinKitView(this);
		FrameLayout.LayoutParams spinnerLP = new FrameLayout.LayoutParams(
				(int) (EditVideoActivity.screenHeight * 0.07),
				(int) (EditVideoActivity.screenHeight * 0.07));
		spinnerLP.gravity = Gravity.CENTER;
		spinner.setLayoutParams(spinnerLP);
		spinner.setIndeterminateDrawable(new com.github.ybq.android.spinkit.style.Wave());
		container.addView(spinner);
		Glide.with(this)
				.load(iconThemeFileName).asBitmap()
				.into(new SimpleTarget<Bitmap>(100, 100) {
					@Override
					public void onResourceReady(Bitmap resource,
							GlideAnimation<? super Bitmap> glideAnimation) {
						thumb.setImageBitmap(resource);
						spinner.setVisibility(View.INVISIBLE);
					}
				});
		themeList.addView(container);
		thumb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing first means a border replaces any animation overlay on screen, though
				// session.animation itself is left as it was.
				previewContainer.removeAllViews();

				ImageView borderView = FileUtils.createImageView(EditVideoActivity.this, 0, 0, screenWidth, screenWidth);
				previewContainer.addView(borderView);
				
				// The border is decoded at 720 first, with a full decode as fallback. If both
				// fail, the border view stays empty and session.border keeps its previous value.
				Bitmap bitmap=ImageFactory.decodeScaled(new File(framePath), 720);
				if(bitmap==null){
					 bitmap= ImageFactory.decodeBitmap(framePath);
				}
				if(bitmap!=null) {
					borderView.setImageBitmap(bitmap);
					int beginIndex = framePath.lastIndexOf("/");
					String fileName = framePath.substring(beginIndex + 1);
					// Drops the six-letter prefix and the four-character extension, so
					// "bother12.png" gives "12". The number picks the layout both here and in
					// saveVideo.
					String indexName = fileName.substring(6, fileName.length() - 4);
					int index = Integer.parseInt(indexName);
					// saveVideo reads index to place the video and name to rebuild the border
					// image at export size.
					session.border = new ItemInfo(framePath, index, BORDER_TYPE);
					IconLayout iconLayout = IconLayoutFactory.createBorderLayout(EditVideoActivity.this,
							index, screenWidth, screenWidth);
					videoView.setLayoutParams(iconLayout.layoutParams);

				}

			}

		});
	}
	// Effect Panel

	public void buildEffectPanel() {
		HorizontalScrollView effectListContainer = new HorizontalScrollView(
				this);
		effectListContainer.setHorizontalScrollBarEnabled(false);
		// The effect list sits at the left edge and scrolls sideways inside the effect bar.
		effectList = new LinearLayout(this);
		FrameLayout.LayoutParams effectLP = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, (int)(screenHeight * 0.12));
		effectLP.gravity = Gravity.LEFT;
		effectList.setLayoutParams(effectLP);
		effectListContainer.addView(effectList);
		effectPanel.addView(effectListContainer);
		// The none tile comes first. Its MediaKey carries only the icon, and its click handler
		// never reads the link.
		addEffectNoneOption(effectList, new MediaKey(0,
				R.drawable.icon_no_none, ""));
		addEffectItems(effectList);
		new EffectVideoLoader(this, effectList,true).execute(new String[0]);
	}

	/**
	 * For each icon png, derives the clip name: "icon_rain.png" becomes "icon_rain", then "rain",
	 * then "rain.mp4". A clip that exists and opens in MediaPlayer adds a tile; one that will not
	 * open is deleted together with its icon.
	 */
	public void addEffectItems(LinearLayout videoList) {
		String fileName;
		String strPath;
		int length;

		strPath=AppPaths.getEffectVideoDir();
		File effectFile = new File(strPath);

		effectFile.mkdir();
		File[] dirFiles = effectFile.listFiles();
		if (dirFiles != null && dirFiles.length > 0) {
			length = dirFiles.length;
			for (int i = 0; i < length; i++) {
				fileName = dirFiles[i].getName();
				if (fileName.contains(".png")) {
					String name = fileName.substring(0, fileName.length() - 4);
					name = name.replace("icon_", "");
					name += ".mp4";
					if (FileUtils.exists(strPath
							+ "/" + name)) {
						MediaPlayer mp = MediaPlayer.create(this, Uri.parse(strPath + "/" + name));

						if (mp != null) {
							// Whole seconds, rounded down; for example, 4,500 ms gives 4. This
							// local variable shadows the static duration field inside this block.
							int duration = mp
									.getDuration() / 1000;
							// The player is opened only to read the length, so it is released at
							// once.
							mp.release();
							addEffectThumbnail(videoList,
									dirFiles[i].getPath(),
									new MediaKey(duration, 0,
											name));
						} else {
							// Unplayable effect: remove the video and its icon
							FileUtils.delete(new File(strPath
									+ "/" + name));
							FileUtils.delete(new File(dirFiles[i]
									.getPath()));
						}

					}
				}
			}

		}

	}

	/**
	 * One effect tile. The icon is loaded through ImageLoader at a tenth of the screen width, and
	 * the tap applies the effect or restores the original.
	 */
	public void addEffectThumbnail(LinearLayout videoList, String imagePath,
			final MediaKey effect) {
		FrameLayout border = FileUtils.createItemLayout(this, 0, 0, (int)(screenHeight * 0.1),
				(int)(screenHeight * 0.1));
   final	ImageView	art = FileUtils.createImageView(this, 0, 0, (int)(screenHeight * 0.09),
				(int)(screenHeight * 0.09));
		border.addView(art);
		videoList.addView(border);
		ImageLoader.getInstance(this).displayImage(imagePath,art,(int)(EditVideoActivity.screenWidth*0.1));
	
		art.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A key with length 0 restores the original session.title. The none tile restores
				// session.localPath instead, which differs after a music pick sets link_video.
				if (effect.length != 0) {
					// applyEffect works asynchronously, so currentEffect is recorded before the
					// blended preview is ready.
					applyEffect(effect);
					session.currentEffect = effect;
				} else {
					session.url = session.title;
					session.currentEffect = null;
					videoView.pause();
					videoView.setVideoPath(session.url);
					videoView.start();
				}
			}

		});
	}

	/**
	 * Restores the preview to session.localPath, the file that blend effects start from, and
	 * forgets the current effect.
	 */
	public void addEffectNoneOption(LinearLayout videoList, MediaKey effect) {
		FrameLayout border = FileUtils.createItemLayout(this, 0, 0, (int)(screenHeight * 0.1),
				(int)(screenHeight * 0.1));
		Button none = FileUtils.createItemButton(this, 0, 0, (int)(screenHeight * 0.09),
				(int)(screenHeight * 0.09));
		if (effect.iconResId != 0) {
			none.setBackgroundResource(effect.iconResId);
		}
		border.addView(none);
		videoList.addView(border);
		none.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				session.url = session.localPath;
				videoView.pause();
				videoView.setVideoPath(session.localPath);
				videoView.start();
				session.currentEffect = null;
			}

		});

	}

	/**
	 * Blends the effect clip into session.localPath and previews the result. Opening the clip in
	 * MediaPlayer serves as a check that it plays; if it does not, the method returns without a
	 * dialog. Each effect starts from localPath, so effects replace one another instead of
	 * stacking.
	 */
	public void applyEffect(MediaKey effect) {
		String filePathEffect = AppPaths.getEffectVideoFile(effect.link);
		if (FileUtils.exists(filePathEffect)) {
			MediaPlayer mp = null;
			try {
				mp = MediaPlayer.create(this,
						Uri.parse(filePathEffect));
				if (mp == null)
					return;
			} catch (Exception e) {
			}
			if (mp != null) {
				mp.release();
				// The progress dialog is reused if one already exists, and shown again if it was
				// hidden.
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(this, "Add Effect..",
							"", true);
				}
				if (!progressDialog.isShowing())
					progressDialog.show();
				// Every effect writes the same temp file, so a new effect overwrites the last
				// one's output.
				String outputPath = AppPaths.getOutputTempFile("effect.mp4");

				ArrayList<String> commands = FfmpegCommands.buildBlendCommands(
						session.localPath, outputPath,
						effect);
				ArrayList<String[]> cmd = new ArrayList<String[]>();
				// Each command string is split on single spaces into an argument array, so no
				// argument, paths included, may contain a space.
				for (int i = 0; i < commands.size(); i++) {
					cmd.add(commands.get(i).split(" "));
				}

				runCommandChain(0, cmd, outputPath);
			}
		}
	}

	/**
	 * The last tile of the theme bar. It opens ThemeActivity, and a RESULT_OK from there makes
	 * onActivityResult rebuild this list. The download icon is centred at 6% of the screen height.
	 */
	public void addThemeDownload(LinearLayout themeList) {
		final FrameLayout container = FileUtils.createItemLayout(this, 0, 0, (int)(screenHeight * 0.12),
				(int)(screenHeight * 0.12));
		Button download = FileUtils.createItemButton(this, 0, 0,(int)(screenHeight * 0.11),
				(int)(screenHeight * 0.11));
		download.setBackgroundColor(Color.parseColor("#269bd8"));
		container.addView(download);
		themeList.addView(container);
		
		download.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent it = new Intent(EditVideoActivity.this,
						ThemeActivity.class);
				startActivityForResult(it, THEME_REQUEST);
			}
			
		});
		
		ImageView downloadImg = new ImageView(this);
		downloadImg.setBackgroundResource(R.drawable.icon_download_online);
		FrameLayout.LayoutParams loadImgLP = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		loadImgLP.gravity = Gravity.CENTER;
		downloadImg.setLayoutParams(loadImgLP);
		container.addView(downloadImg);
		downloadImg.getLayoutParams().width = (int) (screenHeight * 0.06);
		downloadImg.getLayoutParams().height = (int) (screenHeight * 0.06);
	}
	/**
	 * The last tile of the animation bar. The whole tile takes the click and opens
	 * ThemeAniActivity under ANIMATION_REQUEST.
	 */
	public void addAnimationDownload(LinearLayout themeList) {
		final FrameLayout container = FileUtils.createItemLayout(this, 0, 0, (int)(screenHeight * 0.12),
				(int)(screenHeight * 0.12));
		
		container.setBackgroundColor(Color.parseColor("#269bd8"));
		
		container.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent it = new Intent(EditVideoActivity.this,
						ThemeAniActivity.class);
				startActivityForResult(it, ANIMATION_REQUEST);
			}
			
		});

		ImageView downloadImg = new ImageView(this);
		downloadImg.setBackgroundResource(R.drawable.icon_download_online);
		FrameLayout.LayoutParams loadImgLP = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		loadImgLP.gravity = Gravity.CENTER;
		downloadImg.setLayoutParams(loadImgLP);
		container.addView(downloadImg);
		downloadImg.getLayoutParams().width = (int) (screenHeight * 0.06);
		downloadImg.getLayoutParams().height = (int) (screenHeight * 0.06);
		themeList.addView(container);
	}

	/**
	 * Clears the tree depth first. Background callbacks are unset and image drawables dropped so
	 * views no longer hold them. AdapterView subclasses are neither walked nor emptied, because
	 * the platform rejects removeAllViews on them.
	 */
	protected void releaseViews(View v) {
		if (v != null) {
			if (v.getBackground() != null) {
				v.getBackground().setCallback(null);
			}
			if (v instanceof ImageView) {
				((ImageView) v).setImageDrawable(null);
			}
			if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					releaseViews(((ViewGroup) v).getChildAt(i));
				}
				if (!(v instanceof AbsSpinner) && !(v instanceof AbsListView))
					((ViewGroup) v).removeAllViews();
			}
		}
	}

	/**
	 * The square video area starts below the title image, whose height is 166/960 of the width,
	 * plus 20 px. For example, a width of 1080 gives 186 + 20 = 206. previewContainer is added
	 * after videoView, so overlays draw on top of the video.
	 */
	public void setupVideoView() {
		videoContainer = FileUtils.createSectionLayout(this, 0, ((166 * screenWidth) / 960) + 20,
				screenWidth, screenWidth);
		videoContainer.setBackgroundColor(Color.BLUE);
		rootLayer.addView(videoContainer);
		videoView = FileUtils.createVideoView(this, 0, 0, screenWidth, screenWidth);
		videoContainer.addView(videoView);
		previewContainer = FileUtils.createCenteredLayout(this, 0, 0, screenWidth,
				screenWidth);
		videoContainer.addView(previewContainer);
		// A missing input shows a toast and finishes the activity. The return only skips
		// setVideoPath here; onCreate still goes on to build the player and the panels.
		if (!FileUtils.exists(session.title)) {
			Toast.makeText(this, "Video can't create", Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}

		videoView.setVideoPath(session.title);
		
		
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	/**
	 * Shown on Back. The OK side drops the whole edit: it clears the session, deletes the input
	 * images and temp output folders, and starts the gallery as a new task that clears this one.
	 * The cancel side only dismisses.
	 */
	public void showExitDialog() {

		final Dialog dialog = new Dialog(EditVideoActivity.this);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_show_music);
		dialog.getWindow().setLayout((int) (screenWidth * 0.9),
				(int) ((screenWidth * 0.9) / 3));

		int width = (int) (screenWidth * 0.9);
		int height = (int) ((screenWidth * 0.9) / 3);
		FrameLayout rootDialog = (FrameLayout) dialog
				.findViewById(R.id.layout_root_dialog);
		rootDialog.setBackgroundColor(Color.parseColor("#ffffff"));


		// Dialog title
		FrameLayout dialogTitleBar = new FrameLayout(EditVideoActivity.this);
		FrameLayout.LayoutParams dialogTitleBarLayoutParams = new FrameLayout.LayoutParams(
				width, (int) (height * 0.2));
		dialogTitleBarLayoutParams.gravity = Gravity.TOP;
		dialogTitleBar.setLayoutParams(dialogTitleBarLayoutParams);
		dialogTitleBar.setBackgroundColor(Color.parseColor("#ece8ed"));
		rootDialog.addView(dialogTitleBar);

		TextView textDialogTitle = new TextView(EditVideoActivity.this);
		FrameLayout.LayoutParams textDialogTitleLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		textDialogTitleLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		textDialogTitleLayoutParams.leftMargin = (int) (width * 0.05);
		textDialogTitle.setLayoutParams(textDialogTitleLayoutParams);
		textDialogTitle.setText("Exit without save?");
		textDialogTitle.setTextColor(Color.parseColor("#484747"));
		textDialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		rootDialog.addView(textDialogTitle);

		final FrameLayout cancel = new FrameLayout(EditVideoActivity.this);
		FrameLayout.LayoutParams cancelLayoutParams = new FrameLayout.LayoutParams(
				width / 2, (int) (height * 0.4));
		cancelLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		cancel.setLayoutParams(cancelLayoutParams);
		rootDialog.addView(cancel);

		final ImageView imgCancel = FileUtils.createImageView(EditVideoActivity.this, 0, 0,
				(int) (height * 0.23), (int) (height * 0.23));
		imgCancel.setBackgroundResource(R.drawable.icon_cancel);
		cancel.addView(imgCancel);

		// Returning true on ACTION_DOWN is what makes ACTION_UP arrive. The press colour shows on
		// down and the action runs on up.
		cancel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					cancel.setBackgroundColor(Color
							.parseColor("#faedfc"));
					break;
				case MotionEvent.ACTION_UP:
					cancel.setBackgroundColor(Color
							.parseColor("#ffffff"));
					dialog.dismiss();
				}
				return true;
			}

		});

		final FrameLayout ok = new FrameLayout(EditVideoActivity.this);
		FrameLayout.LayoutParams okLayoutParams = new FrameLayout.LayoutParams(
				width / 2, (int) (height * 0.4));
		okLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		ok.setLayoutParams(okLayoutParams);
		rootDialog.addView(ok);

		final ImageView imgOk = FileUtils.createImageView(EditVideoActivity.this, 0, 0,
				(int) (height * 0.23), (int) (height * 0.23));
		imgOk.setBackgroundResource(R.drawable.icon_ok);
		ok.addView(imgOk);

		ok.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ok.setBackgroundColor(Color
							.parseColor("#faedfc"));
					break;
				case MotionEvent.ACTION_UP:
					ok.setBackgroundColor(Color
							.parseColor("#ffffff"));

					dialog.dismiss();
					session.clear();
					FileUtils.delete(new File(AppPaths.getInputImageDir()));
					FileUtils.delete(new File(AppPaths.getOutputTempDir()));
					Intent i = new Intent(EditVideoActivity.this,
							GalleryActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					
				}
				return true;
			}
		});

		dialog.show();

	}

	/**
	 * Four controls, each a fifth of the screen wide: duration at the left, theme and animation
	 * either side of centre (11% of the width left and right), and music at the right. Each
	 * handler resets the other icons and hides the other bars before acting on its own.
	 */
	public void buildToolbar() {
		toolbar = FileUtils.createBarLayout(this, 0, 0, screenWidth, (int)(screenHeight * 0.12));
		toolbar.setBackgroundColor(Color.parseColor("#e9f6f7"));
		rootLayer.addView(toolbar);

		// DURATION========
		FrameLayout duration = new FrameLayout(this);
		FrameLayout.LayoutParams durationLP = new FrameLayout.LayoutParams(
				screenWidth / 5, (int)(screenHeight * 0.12));
		durationLP.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		durationLP.leftMargin = (int) (screenWidth * 0.05);
		duration.setLayoutParams(durationLP);
		durationIcon = new ImageView(this);
		FrameLayout.LayoutParams durationIconLP = new FrameLayout.LayoutParams(
				(int) (screenHeight * 0.1), (int) (screenHeight * 0.1));
		durationIconLP.gravity = Gravity.CENTER;
		durationIcon.setLayoutParams(durationIconLP);
		durationIcon.setBackgroundResource(R.drawable.icon_duration);
		duration.addView(durationIcon);
		toolbar.addView(duration);

		duration.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The pressed icon shows only while the finger is down. On up every bar except
					// the effect bar is hidden and the duration dialog opens.
					durationIcon.setBackgroundResource(R.drawable.icon_duration_press);
					break;
				case MotionEvent.ACTION_UP:
					themeIcon.setBackgroundResource(R.drawable.icon_theme);
					musicIcon.setBackgroundResource(R.drawable.icon_music);
					animationIcon.setBackgroundResource(R.drawable.icon_ani_theme);

					themePanel.setVisibility(View.INVISIBLE);
					
					musicPanel.setVisibility(View.INVISIBLE);
					effectPanel.setVisibility(View.VISIBLE);
					animationPanel.setVisibility(View.INVISIBLE);
					durationIcon.setBackgroundResource(R.drawable.icon_duration);

					durationPanelOpen = !durationPanelOpen;

					showDurationDialog();
					}
					
				return true;

			}

		});


		// THEME=========
		FrameLayout theme = new FrameLayout(this);
		FrameLayout.LayoutParams themeLP = new FrameLayout.LayoutParams(
				screenWidth / 5, (int)(screenHeight * 0.12));
		themeLP.gravity = Gravity.CENTER;
		themeLP.leftMargin = -(int) (screenWidth * 0.11);
		theme.setLayoutParams(themeLP);
		themeIcon = new ImageView(this);
		FrameLayout.LayoutParams themeIconLP = new FrameLayout.LayoutParams(
				(int) (screenHeight * 0.1), (int) (screenHeight * 0.1));
		themeIconLP.gravity = Gravity.CENTER;
		themeIcon.setLayoutParams(themeIconLP);
		themeIcon.setBackgroundResource(R.drawable.icon_theme);
		theme.addView(themeIcon);
		toolbar.addView(theme);

		theme.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// Only ACTION_UP acts. Returning true still matters, because it consumes
				// ACTION_DOWN so that the UP event arrives.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					durationIcon.setBackgroundResource(R.drawable.icon_duration);
					musicIcon.setBackgroundResource(R.drawable.icon_music);
					animationIcon.setBackgroundResource(R.drawable.icon_ani_theme);

					musicPanel.setVisibility(View.INVISIBLE);
					effectPanel.setVisibility(View.INVISIBLE);
					animationPanel.setVisibility(View.INVISIBLE);
					
					// ===================Theme panel====================
					if (themePanel.getVisibility() == View.VISIBLE) {
						themePanel.setVisibility(View.INVISIBLE);
						themeIcon.setBackgroundResource(R.drawable.icon_theme);
						effectPanel.setVisibility(View.VISIBLE);

						
					} else {
						themePanel.setVisibility(View.VISIBLE);
						themeIcon.setBackgroundResource(R.drawable.icon_theme_press);
						}
					
				
				}
				return true;

			}

		});

		// ANIMATION==========
		FrameLayout animation = new FrameLayout(this);
		FrameLayout.LayoutParams animationLP = new FrameLayout.LayoutParams(
				screenWidth / 5, (int)(screenHeight * 0.12));
		animationLP.gravity = Gravity.CENTER;
		animationLP.leftMargin = (int) (screenWidth * 0.11);
		animation.setLayoutParams(animationLP);
		animationIcon = new ImageView(this);
		FrameLayout.LayoutParams animationIconLP = new FrameLayout.LayoutParams(
				(int) (screenHeight * 0.1), (int) (screenHeight * 0.1));
		animationIconLP.gravity = Gravity.CENTER;
		animationIcon.setLayoutParams(animationIconLP);
		animationIcon.setBackgroundResource(R.drawable.icon_ani_theme);
		animation.addView(animationIcon);
		toolbar.addView(animation);

		animation.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					durationIcon.setBackgroundResource(R.drawable.icon_duration);
					musicIcon.setBackgroundResource(R.drawable.icon_music);
					themeIcon.setBackgroundResource(R.drawable.icon_theme);
					musicPanel.setVisibility(View.INVISIBLE);
					effectPanel.setVisibility(View.INVISIBLE);
					themePanel.setVisibility(View.INVISIBLE);
					
					// Same toggle as the theme control: closing shows the effect bar again,
					// opening keeps it hidden.
					if (animationPanel.getVisibility() == View.VISIBLE) {
						animationPanel.setVisibility(View.INVISIBLE);
						animationIcon.setBackgroundResource(R.drawable.icon_ani_theme);
						effectPanel.setVisibility(View.VISIBLE);
						

					} else {
						animationPanel.setVisibility(View.VISIBLE);
						animationIcon.setBackgroundResource(R.drawable.icon_ani_theme_press);
					
					}
					
				
				}
				return true;
			}

		});
				// MUSIC=========
				FrameLayout music = new FrameLayout(this);
				FrameLayout.LayoutParams musicLP = new FrameLayout.LayoutParams(
						screenWidth / 5, (int)(screenHeight * 0.12));
				musicLP.gravity = Gravity.RIGHT;
				musicLP.rightMargin = (int) (screenWidth * 0.05);
				music.setLayoutParams(musicLP);
				musicIcon = new ImageView(this);
				musicIcon.setBackgroundResource(R.drawable.icon_music);
				FrameLayout.LayoutParams musicIconLP = new FrameLayout.LayoutParams(
						(int) (screenHeight * 0.1), (int) (screenHeight * 0.1));
				musicIconLP.gravity = Gravity.CENTER;
				musicIcon.setLayoutParams(musicIconLP);
				music.addView(musicIcon);

				// This listener sits on the icon, not on its frame, so only touches on the icon
				// open the bar.
				musicIcon.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
							durationIcon.setBackgroundResource(R.drawable.icon_duration);
							themeIcon.setBackgroundResource(R.drawable.icon_theme);
							animationIcon.setBackgroundResource(R.drawable.icon_ani_theme);
							
							themePanel.setVisibility(View.INVISIBLE);
							effectPanel.setVisibility(View.INVISIBLE);
							animationPanel.setVisibility(View.INVISIBLE);
							// The label text is rebuilt on every opening from the file name after
							// the last "/". A name over 18 characters keeps its first 17 plus
							// ".."; for example, "summer_holiday_mix.mp3" becomes
							// "summer_holiday_mi..". No music, or a path without "/", shows "Add
							// Music".
							if (musicPanel.getVisibility() == View.INVISIBLE) {
								musicPanel.setVisibility(View.VISIBLE);
								musicIcon
										.setBackgroundResource(R.drawable.icon_music_press);
								
								TextView labelText = FileUtils.createTextView(
										EditVideoActivity.this, 0, 0,
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								labelText.setTextColor(Color.parseColor("#ffffff"));
								labelText.setTextSize(14);
								if (session.musicPath != null) {
									int index = session.musicPath.lastIndexOf("/");
									musicLabel.removeAllViews();
									if (index != -1) {
										String text = session.musicPath.substring(index + 1);
										if (text.length() > 18)
											text = text.substring(0, 17) + "..";
										labelText.setText(text);
									} else
										labelText.setText("Add Music");
								} else
									labelText.setText("Add Music");

								musicLabel.addView(labelText);
							} else {
								
								musicPanel.setVisibility(View.INVISIBLE);
								musicIcon.setBackgroundResource(R.drawable.icon_music);
								effectPanel.setVisibility(View.VISIBLE);
							}

						}
						return true;
					}

				});
				toolbar.addView(music);
			}

			
		
	

	/**
	 * The title image is sized to the same 166/960 ratio that setupVideoView and setupPlayer use
	 * for their offsets. The exit button is 0.3 of that height on each side; for example, a width
	 * of 1080 gives 56 px. A tap on the download icon (on ACTION_UP) opens the quality dialog.
	 */
	public void buildTitleBar() {
		titleBar = FileUtils.createSectionLayout(this, 0, 0, screenWidth, (int)(screenHeight * 0.08));
		rootLayer.addView(titleBar);
		ImageView appTitle = ImageFactory.createImageView(this, 0, 0, screenWidth,
				((166 * screenWidth) / 960));
		Glide.with(this)
				.load(Uri.parse("file:///android_asset/icon/title_edit.png"))
				.into(appTitle);

		titleBar.addView(appTitle);
		FrameLayout download = ImageFactory.createIconLayout(this, 0, 0, (int)(screenHeight * 0.08),
				(int)(screenHeight * 0.08));
		titleBar.addView(download);
		exitButton = new ImageView(this);
		Glide.with(this)
				.load(Uri.parse("file:///android_asset/icon/icon_exit.png"))
				.into(exitButton);
		FrameLayout.LayoutParams exitLayoutParams = new FrameLayout.LayoutParams(
				(int) (screenWidth * 0.3 * 166.0 / 960.0), (int) (screenWidth * 0.3 * 166.0 / 960.0));
		exitLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		exitLayoutParams.leftMargin = screenWidth / 30;
		exitButton.setLayoutParams(exitLayoutParams);
		exitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showConfirmExitDialog();
			}

		});

		titleBar.addView(exitButton);

		ImageView downloadImg = new ImageView(this);
		FrameLayout.LayoutParams downloadImgLP = new FrameLayout.LayoutParams(
				(int) (screenHeight * 0.045), (int) (screenHeight * 0.045));
		downloadImgLP.gravity = Gravity.CENTER;
		downloadImg.setLayoutParams(downloadImgLP);
		Glide.with(this)
				.load(Uri.parse("file:///android_asset/icon/icon_download.png"))
				.into(downloadImg);
		download.addView(downloadImg);
		downloadImg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					showQualityDialog();
				}
				return true;
			}

		});
	}

	/**
	 * Offers a single option, preselected. Apply picks the last selected index and sends index 0
	 * to saveVideo. If nothing is selected, Apply returns and leaves the dialog open.
	 */
	public void showQualityDialog() {

		final Dialog dialog = new Dialog(EditVideoActivity.this);
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_show_music);
		dialog.getWindow().setLayout((int) (screenWidth * 0.9),
				(int) (screenWidth * 0.9));

		int width = (int) (screenWidth * 0.9);
		int height = (int) (screenWidth * 0.9);
		FrameLayout rootDialog = (FrameLayout) dialog
				.findViewById(R.id.layout_root_dialog);
		rootDialog.setBackgroundColor(Color.parseColor("#ffffff"));
		
		
		FrameLayout divider= FileUtils.createCenteredLayout(this, 0, -height/2+(int)(height * 0.12), width, (int)(height*0.005));
		divider.setBackgroundColor(Color.parseColor("#da566f"));
		rootDialog.addView(divider);
		
		TextView textQualityTitle=FileUtils.createLabel(this, width/30, height/40, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textQualityTitle.setText("Save with quality?");
		textQualityTitle.setTextColor(Color.BLACK);
		textQualityTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		rootDialog.addView(textQualityTitle);
		
		ListView listQuality = new ListView(this);
		FrameLayout.LayoutParams listQualityLP = new FrameLayout.LayoutParams(
				width, (int)(height*0.77));
		listQualityLP.gravity = Gravity.CENTER;
		listQualityLP.topMargin = (int)(height*0.01);
		listQuality.setLayoutParams(listQualityLP);
		rootDialog.addView(listQuality);

		final ArrayList<TaggedFlag> options = new ArrayList<TaggedFlag>();
		options.add(new TaggedFlag("Normal Quality", true));
		
		CheckItemAdapter adapter = new CheckItemAdapter(this,
				options);

		listQuality.setAdapter(adapter);
		listQuality.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listQuality.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3)
			{

				// Item clicks only move the selected flag in options. Apply reads the flag from
				// there.
				int itemCount = options.size();
				for (int i = 0; i < itemCount; i++) {
					
					options.get(i).selected = false;
				}
				
				options.get(pos).selected = true;
			}
		});
		final FrameLayout cancel= new FrameLayout(this);
		FrameLayout.LayoutParams cancelLayoutParams = new FrameLayout.LayoutParams(
				width/2, (int)(height*0.1));
		cancelLayoutParams.gravity = Gravity.BOTTOM|Gravity.LEFT;
		cancel.setLayoutParams(cancelLayoutParams);
		cancel.setBackgroundColor(Color.parseColor("#b2c7c9"));
		rootDialog.addView(cancel);
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				cancel.setBackgroundColor(Color.parseColor("#e6245f"));
				dialog.dismiss();
				
			}
		});
		TextView textCan= new TextView(this);
		FrameLayout.LayoutParams textCanLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		textCanLayoutParams.gravity = Gravity.CENTER;
		textCan.setLayoutParams(textCanLayoutParams);
		textCan.setText("Cancel");
		textCan.setTextColor(Color.WHITE);
		textCan.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		cancel.addView(textCan);
		
		FrameLayout apply = new FrameLayout(this);
		FrameLayout.LayoutParams applyLayoutParams = new FrameLayout.LayoutParams(
				width/2, (int)(height*0.1));
		applyLayoutParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;
		apply.setLayoutParams(applyLayoutParams);
		apply.setBackgroundColor(Color.parseColor("#419ea9"));
		
		TextView textApply= new TextView(this);
		FrameLayout.LayoutParams textApplyLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		textApplyLayoutParams.gravity = Gravity.CENTER;
		textApply.setLayoutParams(textApplyLayoutParams);
		textApply.setText("Apply");
		textApply.setTextColor(Color.WHITE);
		textApply.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		apply.addView(textApply);
		rootDialog.addView(apply);

		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {

			}
		});
		apply.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				int selTag = -1;
				for (int i = 0; i < options.size(); i++) {
					if (options.get(i).selected)
						selTag = i;
				}
				if (selTag == -1)
					return;
				cancel.setBackgroundColor(Color.parseColor("#e6245f"));
				dialog.dismiss();
				switch (selTag) {
				case 0:
					saveVideo();
					break;
				
				}
			}
		});
	
	}

	/**
	 * Shown by the exit button. It cannot be cancelled by Back or by touching outside. The button
	 * labelled "Yes" goes to the gallery as a new task, and "No" dismisses. Unlike showExitDialog,
	 * it leaves the session and the temp folders in place.
	 */
	public void showConfirmExitDialog() {
		final Dialog dialog = new Dialog(EditVideoActivity.this);
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		 dialog.setCancelable(false);
		TextView message = (TextView) dialog.findViewById(R.id.message);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		Button cancel = (Button) dialog.findViewById(R.id.button2);
		Button confirm = (Button) dialog.findViewById(R.id.next_button);
		 title.setText(boldUnderline("Exit Without Save"));
		 message.setText("Confirm Exit ?");
		 
	
		dialog.show();
		 cancel.setText(boldUnderline("Yes"));
		 confirm.setText(boldUnderline("No"));
		 cancel.setOnClickListener(new View.OnClickListener() {
			 
			 @Override
			 public void onClick(View arg0) {
			 dialog.dismiss();
			 Intent i = new Intent(EditVideoActivity.this,
					 GalleryActivity.class);
			 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					 | Intent.FLAG_ACTIVITY_NEW_TASK);
			 startActivity(i);
			 }
			 });
			 confirm.setOnClickListener(new View.OnClickListener() {
			 
			 @Override
			 public void onClick(View arg0) {
			 dialog.dismiss();
			 }
			 });
	}

	/**
	 * Both spans cover the whole string, so the entire label is bold and underlined.
	 */
	public SpannableString boldUnderline(String str) {
		SpannableString content = new SpannableString(str);
		content.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(), 0);
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		return content;
	}
	/**
	 * Only RESULT_OK is handled; any other result leaves the state as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == MUSIC_REQUEST) {
				// The old player is released before a new one opens the picked file. A failed
				// prepare is swallowed, leaving the preview without music but with musicPath set.
				if (audioPlayer != null)
					audioPlayer.release();
				session.musicPath = data.getStringExtra("linkAudio");
				if (FileUtils.exists(session.musicPath)) {
					try {
						audioPlayer = new MediaPlayer();
						audioPlayer.setDataSource(session.musicPath);
						audioPlayer.prepare();
						audioPlayer.start();
						audioPlayer.setLooping(true);
					} catch (Exception e) {
					}
				}

				session.musicPath = data.getStringExtra("linkAudio");
				// The picker's video becomes the new source for effects, while the preview
				// restarts from session.url.
				session.localPath = data.getStringExtra("link_video");
				videoView.pause();
				videoView.setVideoPath(session.url);
				videoView.start();
			}
			if (requestCode == THEME_REQUEST) {
				if (themeList==null){
					return;
				}
				// Rebuilt from disk so that newly downloaded borders appear, in the same order
				// buildPanels used.
				themeList.removeAllViews();
				addThemeNoneOption(themeList, R.drawable.icon_none, 0);
				addThemeItems(themeList);
				addThemeDownload(themeList);
				
			}
			if (requestCode == ANIMATION_REQUEST) {
				if (animationList==null){
					return;
				}
				animationList.removeAllViews();
				addAnimationNoneOption(animationList, R.drawable.icon_none, 0);
				addAnimationFolders(animationList);
				addAnimationDownload(animationList);
				
			}
		}
	}
	/**
	 * A pause stops the frame timer, so resuming reloads the frames when an animation is chosen.
	 * Music is rebuilt only if a player exists. It is released and reopened from musicPath,
	 * starting from the beginning.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (session.animation != null)
			new LoadThemeTask(session.animation.name).execute();

		if (audioPlayer != null) {
			audioPlayer.release();
			if (session.musicPath != null
					&& FileUtils.exists(session.musicPath)) {
				try {
					audioPlayer = new MediaPlayer();
					audioPlayer.setDataSource(session.musicPath);
					audioPlayer.prepare();
					audioPlayer.start();
					audioPlayer.setLooping(true);
				} catch (Exception e) {

				}
			}
		}
	}
	@Override
	protected void onPause() {
		// Stops the frame timer and any queued frame messages, and pauses the music. Any exception
		// during this is swallowed so the pause always completes.
		super.onPause();
		try {
			if (session.animation != null) {
				if (frameHandler != null && frameTask != null) {
					frameTask.cancel();
					frameHandler.removeCallbacksAndMessages(null);
					frameTimer.cancel();
					frameTimer = null;
					frameTask.cancel();
					frameTask = null;
				}
				
			}
			if (audioPlayer != null)
				audioPlayer.pause();
		} catch (Exception e) {
		}

	}
	
/**
 * Runs cmd.get(index). Its onFinish either runs the next index or, after the last one or any
 * failure, closes the dialog and plays outputPath from session.url. For example, with two
 * commands, index 0 finishes with next 1 and starts index 1; index 1 finishes with next 2 equal to
 * the size, and the chain ends.
 */
private void runCommandChain(final int index, final ArrayList<String[]> cmd,
			final String outputPath) {
		final int next = index + 1;
		try {
	
			String totalCommand="";
			String[] splitStr = cmd.get(index);
			// The arguments are joined without spaces; the string is only written to the log.
			for (int i = 0; i <splitStr.length; i++) {
				totalCommand+=splitStr[i];
			}
			Log.d("Start Command:","Started command : ffmpeg "+totalCommand);
			// The library is loaded before every step of the chain, not just the first.
			FfmpegManager.loadLibsIfNeeded(this);
			FfmpegManager.ffmpeg.execute(cmd.get(index), new FFmpegExecuteResponseHandler() {
				boolean failed;

				@Override
				public void onStart() {
				}
				@Override
				public void onProgress(String result) {
					Log.d("TAG","Process command : ffmpeg "+result);
					// Progress lines from FFmpeg replace the dialog message as they arrive.
					progressDialog.setMessage("Processing\n" + result);
				}
				@Override
				public void onFailure(String result) {
					Log.d("TAG","Fail with output "+result);
					failed = true;
				}
				@Override
				public void onFinish()
				{
					// next equals cmd.size() only after the last command; any other value
					// continues the chain. A failed command ends it and leaves the preview as it was.
					if (next == cmd.size() || failed) {
						try{
							if (progressDialog != null && progressDialog.isShowing())
								progressDialog.dismiss();
						}catch (IllegalArgumentException IAe) {
					      }
						catch (Exception e) {
						}
						finally{
							progressDialog=null;
						}
						if (failed) {
							Toast.makeText(EditVideoActivity.this, "Video can't create", Toast.LENGTH_SHORT).show();
							return;
						}
		
						// The preview now plays the output, and the button shows pause to match.
						session.url = outputPath;
						videoView.setVideoPath(session.url);
						videoView.start();
						playButton.setBackgroundResource(R.drawable.icon_pause);
						
					}else{
						runCommandChain(next, cmd, outputPath);
					}
				}
				@Override
				public void onSuccess(String newMessage)
				{
					Log.d("TAG","SUCCESS with output"+newMessage);	
				}
			});
		}
		catch (FFmpegCommandAlreadyRunningException e) {
		}
	}

	/**
	 * Same chain as runCommandChain, but the end goes to export. The result is stored, the temp
	 * folder is deleted, and SaveActivity starts as a new task with the output path. If another
	 * command is still running, the library's exception is caught and this step does not run.
	 */
	private void runCommandChainThenSave(final int index,
			final ArrayList<String[]> cmd, final String outputPath) {

		

		final int next = index + 1;
		try {

			FfmpegManager.loadLibsIfNeeded(this);
			FfmpegManager.ffmpeg.execute(cmd.get(index), new FFmpegExecuteResponseHandler() {
				boolean failed;

				@Override
				public void onFailure(String result) {
					failed = true;
				}

				@Override
				public void onProgress(String result) {
					Log.d("TAG","Processs command : ffmpeg "+result);
					if (progressDialog != null)
						progressDialog.setMessage("Processing\n" + result);
				}

				@Override
				public void onSuccess(String newMessage) {
					
				}

				@Override
				public void onStart() {
					
				}

				@Override
				public void onFinish() {
					// A failed command ends the chain: no SaveActivity, and the temp folder stays.
					if (next == cmd.size() || failed) {
						try{
							if (progressDialog != null && progressDialog.isShowing())
								progressDialog.dismiss();
						}catch (IllegalArgumentException IAe) {
					      }
						catch (Exception e) {
						}
						finally{
							progressDialog=null;
						}
						if (failed) {
							Toast.makeText(EditVideoActivity.this, "Can't export video", Toast.LENGTH_SHORT).show();
							return;
						}
						
						resultPath = outputPath;
						// Safe to delete here only because every export output is written to the
						// collage folder, not the temp folder.
						FileUtils.delete(new File( AppPaths.getOutputTempDir()));
						Intent it = new Intent(EditVideoActivity.this, SaveActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						it.putExtra("KEY_LINK_VIDEO", outputPath);
						startActivity(it);
					}else{
						runCommandChainThenSave(next, cmd, outputPath);
					}
				}
			});
		
		}
		catch(FFmpegCommandAlreadyRunningException e)
		{
		}

	}
	
	/**
	 * Gathers the frame file paths of an animation folder off the main thread, then starts the
	 * frame timer. The constructor runs on the caller's thread: it empties frameList and shows the
	 * "Load Theme.." dialog before execute.
	 */
	public class LoadThemeTask extends AsyncTask<Void, Integer, Void> {


		String framesDir;
		/**
		 * Starts at 1 rather than 0 so the percentage below never divides by zero before
		 * doInBackground sets the real count.
		 */
		int frameCount = 1;
		// Filled on the background thread, handed to frameList on the main thread in onPostExecute.
		ArrayList<String> loadedFrames = new ArrayList<String>();


		public LoadThemeTask(String framesDir) {
			this.framesDir = framesDir;
			if(frameList !=null && frameList.size()>0){
				frameList.clear();
			}
			if (progressDialog == null)
				progressDialog = ProgressDialog.show(EditVideoActivity.this, "Load Theme..", "", true);
			if (!EditVideoActivity.this.progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try{
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			}catch (IllegalArgumentException IAe) {
		      }
			catch (Exception e) {
			}
			finally{
				progressDialog=null;
			}
			// The list is swapped in on the main thread, where FrameHandler reads it. An empty
			// list returns before any timer starts, so nothing is drawn.
			frameList = loadedFrames;
			if (frameList.size()==0){
				return;
			}
			// A timer left from an earlier folder is cancelled and its queued messages are
			// dropped, so two timers never draw at the same time.
			if(frameTimer!=null){
				frameTimer.cancel();
				frameHandler.removeCallbacksAndMessages(null);
				frameTimer=null;
				frameTask.cancel();
				frameTask = null;
			}
			frameIndex=0;
			frameTimer= new Timer();
			// The first frame comes after 60 ms and one follows every 60 ms after that, about 16
			// frames a second, starting from frameIndex 0.
			frameTimer.schedule(frameTask=new FrameTimerTask(),60,60);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			try {
				// Shown as a percentage of the folder's file count; for example, frame 5 of 20
				// files shows "Load 25%".
				if (values != null && frameCount != 0)
					progressDialog.setMessage("Load " + (values[0] * 100) / frameCount + "%");
			} catch (Exception e) {
			}
		}

		@Override
		protected Void doInBackground(Void... param) {
			// Checks indices 1 to the number of files in the folder and prefers d<i>.pn over
			// d<i>.png. For example, a folder holding d1.png, d3.png and one icon has 3 files, so
			// d1 and d3 are kept and d2 is skipped.
			File[] frames = new File(framesDir).listFiles();
			frameCount = frames.length;
			for (int i = 1; i <= frames.length; i++) {
					if (FileUtils.exists(framesDir + "/d" + i + ".pn")) {
						publishProgress(i);
						loadedFrames.add(framesDir + "/d" + i
							+ ".pn");
				
				} else if (FileUtils.exists(framesDir + "/d"
						+ i + ".png")) {
					publishProgress(i);
					loadedFrames.add(framesDir + "/d" + i
							+ ".png");
				
				}

			}

			return null;
		}

	}
	/**
	 * Used by the animation branch of saveVideo. doInBackground only counts the folder's files,
	 * and onPostExecute builds the export chain: overlay then merge when music exists, otherwise
	 * the overlay alone.
	 */
	public class CopyFramesTask extends AsyncTask<Void, Integer, Void> {


		String sourceDir;
		int frameCount = 0;

		public CopyFramesTask(String sourceDir) {
			this.sourceDir = sourceDir;
			AppPaths.createAppDirectories();

			if (progressDialog == null)
				progressDialog = ProgressDialog.show(EditVideoActivity.this, "Copying..", "", true);
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try{
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			}catch (IllegalArgumentException IAe) {
		      }
			catch (Exception e) {
			}
			finally{
				progressDialog=null;
			}
			// The copying dialog is replaced by a new "Saving Video..." dialog, which the export
			// chain closes when it ends.
			progressDialog = ProgressDialog.show(EditVideoActivity.this, "Saving Video...", "", true);
			progressDialog.show(); 
			  
			AppPaths.createAppDirectories();

			ArrayList<String[]> cmd = new ArrayList<String[]>();
			if (session.musicPath != null
					&& FileUtils.exists(session.musicPath)) {
				

				// With music, the overlay goes to a temp file first, and the second command merges
				// the audio into the final file in the collage folder. Both durations are given in
				// ms.
				String tmp=AppPaths.getOutputTempFile("outfinal.mp4");
				ArrayList<String> commands = null;
				commands = buildVideoCommand(session.url,tmp
						);
				if (commands == null) {
					Toast.makeText(EditVideoActivity.this, "Can't export video", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
					progressDialog = null;
					return;
				} else
					cmd.add(commands.get(0).split(" "));
				String outputPath =  AppPaths.getPhotocollageFile("outfinal.mp4");

				long videoDuration = getMediaDurationMs(session.url);
				long audioDuration =getMediaDurationMs(session.musicPath);
				    cmd.add(FfmpegCommands.buildAudioMergeCommand(tmp, session.musicPath, outputPath, videoDuration, audioDuration));
				
				
				runCommandChainThenSave(0, cmd, outputPath);
			} else {
				// Without usable music, the overlay command writes the final file directly.
				String output = AppPaths.getPhotocollageFile("outfinal.mp4");
				ArrayList<String> commands=buildVideoCommand(session.url, output);
					if (commands == null) {
						Toast.makeText(EditVideoActivity.this, "Can't export video", Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
						progressDialog = null;
						return;
					} else
						cmd.add(commands.get(0).split(" "));
				 
				runCommandChainThenSave(0, cmd, output);
				
			}
			

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (frameCount != 0)
				progressDialog.setMessage("Copying " + (values[0] * 100) / frameCount + "%");
		}

		@Override
		protected Void doInBackground(Void... param) {
			File[] frames = new File(sourceDir).listFiles();
			if (frames != null) {
				frameCount = frames.length;
				for (int i = 1; i <= frames.length; i++) {
					if (FileUtils.exists(sourceDir + "/d"
							+ i + ".png")) {
					}

				}
			}
			return null;
		}

	}

	/**
	 * Builds one command that lays the numbered frames d1.png, d2.png, … from the animation folder
	 * over the video on a 640x640 canvas. Any exception, including a null session.animation or an
	 * unreadable url, yields null. Callers turn null into "Can't export video".
	 */
	public ArrayList<String> buildVideoCommand(String url, String output)
	{
		ArrayList<String> cmd = new ArrayList<String>();
		try {
			// The frames are read through an FFmpeg numbered pattern, d1.png, d2.png and so on, so
			// the frames must be named in that form.
			String files=session.animation.name+"/d%d.png";
			
			// Whole seconds, rounded down; for example, 12,800 ms gives 12. The looped frame input
			// lasts this long at 24 fps.
			int seconds= (int)FileUtils.getDuration(url)/1000;
			// Fits the width to 640 and lets the height follow with an even value. Rotated videos
			// switch to fitting the height and transpose instead.
			String filter="scale=640:-2";
			
			MediaMetadataRetriever retriever= new MediaMetadataRetriever();
			retriever.setDataSource(url);			
			String rotation = retriever
				    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);	
			retriever.release();
			if (rotation != null) {
				// Rotated recordings are transposed upright before overlaying
		    if(rotation.equals("90")){
				filter="scale=-2:640,transpose=1";  
		    }
			if(rotation.equals("270")){
				filter="scale=-2:640,transpose=3"; 
			}
			} 
			
			
			// A 640x640 empty canvas gets the video at 0,0, ending with the video (shortest=1).
			// The frames, stretched to 640x640, go on top with shortest=0. Audio is copied
			// unchanged.
			cmd.add("-i "+url+" -loop 1 -t "+seconds+" -r 24 -i "+files+" -filter_complex nullsrc=size=640x640[base];[0:v]setpts=PTS-STARTPTS,"+filter+"[upperleft];[1:v]setpts=PTS-STARTPTS,scale=640:640[upperright];[base][upperleft]overlay=shortest=1:x=0:y=0[tmp1];[tmp1][upperright]overlay=shortest=0:x=0:y=0 -vcodec mpeg4 -q:v 3 -acodec copy "+output);
			
			
		}
		catch (Exception e)
		{
			cmd = null;
		}

		return cmd;
	}
	/**
	 * Writes the chosen border as a 640x640 borther.png in the input image folder and builds one
	 * command overlaying it at 0,0. border.type 1 loads through loadBitmap. Type 2 decodes the
	 * file at 640 and falls back to a full decode. Returns null when no bitmap was obtained.
	 * session.border must be non-null.
	 */
	public ArrayList<String> buildOverlayCommand(String video, String output)
	{
		// The returned list holds the command followed by the output path; saveVideo uses only the
		// first entry. A border type other than 1 or 2 leaves the bitmap null, and the method
		// returns null.
		ArrayList<String> result = null;
		Bitmap bitmap = null;
		ArrayList<String> cmd = new ArrayList<String>();
		if (session.border.type == 1) {
			bitmap = ImageFactory.loadBitmap(session.border.name, EditVideoActivity.this);
		}
		if(session.border.type == BORDER_TYPE){
			
			bitmap = ImageFactory.decodeScaled(new File(session.border.name),640);
			if(bitmap==null){
				bitmap = ImageFactory.decodeBitmap(session.border.name);
			}
			
		}
		if (bitmap != null)
		{
			// Stretched to exactly 640x640 so it lines up with the 640 px coordinates that
			// saveVideo computes for the video window.
			Bitmap bmOut=FileUtils.resizeBitmap(bitmap,640, 640);
			FileUtils.saveBitmap(bmOut,
					AppPaths.getInputImageDir(), "borther.png");
			
			String borderPath=AppPaths.getInputImageDir()+"/borther.png";
			cmd.add("-i "+video+" -i "+borderPath+" -filter_complex [0:v][1:v]overlay=0:0 -vcodec mpeg4 -q:v 3 -acodec copy "+output);
			 cmd.add(output);
			result = cmd;
		}

		return result;
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	super.onSaveInstanceState(savedInstanceState);
	if (videoView!=null){
		// Saves the playback position under "Position" and pauses the video.
		savedInstanceState.putInt("Position",videoView.getCurrentPosition());
		videoView.pause();
	}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// On restore, the video always seeks back to the start.
		videoView.seekTo(0);
	}
	
	  /**
	   * Re-encodes the input images with the new per-image duration into a temp file, and makes
	   * that file the whole edit. The session is cleared and title, url and localPath all point to
	   * the output, so any border, animation, music and effect are dropped. This matches the
	   * "Reset all setting?" prompt.
	   */
	  public void applyDuration(float durationValue) {
	        if(durationValue!=duration)
	        duration = durationValue;
	        // Every call shows a new dialog, which runCommandChain closes when the chain ends.
	        progressDialog = ProgressDialog.show(EditVideoActivity.this, "Change Duration","", true);
	        if (!progressDialog.isShowing()) {
	            progressDialog.show();
	        }
	        String rawPath = AppPaths.getInputImagePattern();
	        String fileOut=AppPaths.getOutputTempFile("temp_durtion.mp4");
	        // -framerate 1/duration sets how long each image shows. For example, 0.5 gives
	        // "1/0.5", which is two images per second; 5 gives one image every five seconds. fps=20
	        // sets the output rate, keeping the last image its whole duration, and -start_number 0
	        // makes the pattern start at index 0.
	        String cmdText= "-framerate 1/"
			                + duration + " -start_number 0 " + "-i "
			                +rawPath + " -vcodec mpeg4 "
			                + "-q:v " + "3 -vf fps=20,scale=640x640 "
			                + fileOut;
	        ArrayList<String> commands  = new ArrayList<String>();
	        ArrayList<String[]> cmd  = new ArrayList<String[]>();
	        commands.add(cmdText);
	         session.clear();
			
			session.title = fileOut;
	       
			 session.localPath = fileOut;
		     session.url= fileOut;
		     // The overlay is removed at once, since the border or animation it showed has just
		     // been cleared from the session.
		     previewContainer.removeAllViews();
		     for (int i = 0; i < commands.size(); i++) {
	        	 cmd.add(commands.get(i).split(" "));
	         }
	       
	        // One command. When it finishes, the preview plays the new file.
	        runCommandChain(0, cmd, session.title);
	    }
	
	public void showDurationDialog() {
		// Playback pauses while the dialog is open, and the button shows play.
		videoView.pause();
		playButton.setBackgroundResource(R.drawable.icon_play);
		playing = false;

		final Dialog dialog = new Dialog(EditVideoActivity.this);
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_show_music);
		dialog.getWindow().setLayout((int) (screenWidth * 0.9),
				(int) (screenWidth * 0.9));

		int width = (int) (screenWidth * 0.9);
		int height = (int) (screenWidth * 0.9);
		FrameLayout rootDialog = (FrameLayout) dialog
				.findViewById(R.id.layout_root_dialog);
		rootDialog.setBackgroundColor(Color.parseColor("#ffffff"));
		
		
		FrameLayout divider= FileUtils.createCenteredLayout(this, 0, -height/2+(int)(height * 0.12), width, (int)(height*0.005));
		divider.setBackgroundColor(Color.parseColor("#da566f"));
		rootDialog.addView(divider);
		
		TextView textQualityTitle=FileUtils.createLabel(this, width/30, height/40, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textQualityTitle.setText("Set Duration for photo");
		textQualityTitle.setTextColor(Color.BLACK);
		textQualityTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		rootDialog.addView(textQualityTitle);
		
		ListView listDuration = new ListView(this);
		FrameLayout.LayoutParams listQualityLP = new FrameLayout.LayoutParams(
				width, (int)(height*0.77));
		listQualityLP.gravity = Gravity.CENTER;
		listQualityLP.topMargin = (int)(height*0.01);
		listDuration.setLayoutParams(listQualityLP);
		rootDialog.addView(listDuration);

		final ArrayList<TaggedFlag> options = new ArrayList<TaggedFlag>();
		options.add(new TaggedFlag("0.1 Seconds", false));
		options.add(new TaggedFlag("0.2 Seconds", false));
		options.add(new TaggedFlag("0.3 Seconds", false));
		options.add(new TaggedFlag("0.4 Seconds", false));
		options.add(new TaggedFlag("0.5 Seconds", false));
		options.add(new TaggedFlag("0.6 Seconds", false));
		options.add(new TaggedFlag("1 Seconds", false));
		options.add(new TaggedFlag("1.5 Seconds", false));
		options.add(new TaggedFlag("2 Seconds", false));
		options.add(new TaggedFlag("2.5 Seconds", false));
		options.add(new TaggedFlag("3 Seconds", false));
		options.add(new TaggedFlag("3.5 Seconds", false));
		options.add(new TaggedFlag("4 Seconds", false));
		options.add(new TaggedFlag("5 Seconds", false));
		// Must stay parallel to options: the label at index i describes valueDuration[i]; for
		// example, index 6 is "1 Seconds" and 1f.
		final float[] valueDuration = new float[] { 0.1f,0.2f,0.3f, 0.4f, 0.5f, 0.6f,1f,1.5f,2f, 
				2.5f, 3f, 3.5f, 4f,5f};
		int selectedIndex = -1;
		for (int i = 0; i < valueDuration.length; i++) {
			// Exact float match; for example, a duration of 1 selects index 6.
			if (valueDuration[i] == duration) {
				selectedIndex = i;
			}
		}
		// Unknown durations preselect the last option
		if (selectedIndex != -1)
			options.get(selectedIndex).selected = true;
		else
			options.get(options.size() - 1).selected = true;
		CheckItemAdapter adapter = new CheckItemAdapter(this,
				options);

		listDuration.setAdapter(adapter);
		listDuration.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listDuration.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3)
			{

				// Clicks only move the selected flag. Apply reads the flag after the confirmation
				// dialog.
				int itemCount = options.size();
				for (int i = 0; i < itemCount; i++) {
					options.get(i).selected = false;
				}
				
				options.get(pos).selected = true;
			}
		});
		final FrameLayout cancel= new FrameLayout(this);
		FrameLayout.LayoutParams cancelLayoutParams = new FrameLayout.LayoutParams(
				width/2, (int)(height*0.1));
		cancelLayoutParams.gravity = Gravity.BOTTOM|Gravity.LEFT;
		cancel.setLayoutParams(cancelLayoutParams);
		cancel.setBackgroundColor(Color.parseColor("#b2c7c9"));
		rootDialog.addView(cancel);
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				cancel.setBackgroundColor(Color.parseColor("#e6245f"));
				dialog.dismiss();
				if(videoView!=null)
				videoView.start();
			}
		});
		TextView textCan= new TextView(this);
		FrameLayout.LayoutParams textCanLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		textCanLayoutParams.gravity = Gravity.CENTER;
		textCan.setLayoutParams(textCanLayoutParams);
		textCan.setText("Cancel");
		textCan.setTextColor(Color.WHITE);
		textCan.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		cancel.addView(textCan);
		
		FrameLayout apply = new FrameLayout(this);
		FrameLayout.LayoutParams applyLayoutParams = new FrameLayout.LayoutParams(
				width/2, (int)(height*0.1));
		applyLayoutParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;
		apply.setLayoutParams(applyLayoutParams);
		apply.setBackgroundColor(Color.parseColor("#419ea9"));
		
		TextView textApply= new TextView(this);
		FrameLayout.LayoutParams textApplyLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		textApplyLayoutParams.gravity = Gravity.CENTER;
		textApply.setLayoutParams(textApplyLayoutParams);
		textApply.setText("Apply");
		textApply.setTextColor(Color.WHITE);
		textApply.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		apply.addView(textApply);
		rootDialog.addView(apply);

	
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {

			}
		});
		apply.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The choice takes effect only after the "Reset all setting?" confirmation,
				// because a new duration rebuilds the video and clears the session.
				dialog.dismiss();
				
					DialogInterface.OnClickListener onDialogClick = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case Dialog.BUTTON_POSITIVE:
								int selTag = -1;
								for (int i = 0; i < options.size(); i++) {
									if (options.get(i).selected)
										selTag = i;
								}
								if (selTag == -1)
									return;
								
								// A changed value resets the video to the full square, since
								// borders are dropped, and re-encodes. An unchanged value just
								// resumes playback.
								if (duration != valueDuration[selTag]) {
									duration = valueDuration[selTag];
									FrameLayout.LayoutParams videoLP = new FrameLayout.LayoutParams (
											screenWidth, screenWidth);
									videoView.setLayoutParams(videoLP);
									applyDuration(duration);
								}else{
									playButton.setBackgroundResource(R.drawable.icon_pause);
									if (videoView!=null)
										videoView.start();
								}
								break;
			
							// Declining keeps the old duration and resumes playback.
							case Dialog.BUTTON_NEGATIVE:
								if (videoView!=null)
									videoView.start();
								playButton.setBackgroundResource(R.drawable.icon_pause);
								break;
							
							}
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(EditVideoActivity.this);
					builder.setMessage("Reset all setting?").setPositiveButton("Yes", onDialogClick)
							.setNegativeButton("No", onDialogClick).show();
			}
		});
	
	}

	/**
	 * Places a thin seek bar (1.5% of the height) directly under the title image, without a thumb.
	 * It then wires the prepared listener, the seek-bar listener and the floating play button.
	 */
	public void setupPlayer() {
		FrameLayout videoProgress= ImageFactory.createBarLayout(this, 0, ((166 * screenWidth) / 960), screenWidth, (int)(screenHeight*0.015));
		rootLayer.addView(videoProgress);
		progressBar = new SeekBar(this);
		FrameLayout.LayoutParams progressBarLayoutParams = new FrameLayout.LayoutParams(
				screenWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
		progressBarLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		progressBar.setLayoutParams(progressBarLayoutParams);
		progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable));
		progressBar.setThumb(null);
		videoProgress.addView(progressBar);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			// Runs after every setVideoPath. It breaks the length into hours, minutes and seconds,
			// loops the video and starts the progress updates, then plays from seekPosition 0 or
			// stays paused elsewhere.
			public void onPrepared(MediaPlayer mp) {
				remainderMs = videoView.getDuration();
				hours = remainderMs / (1000 * 60 * 60);
				remainderMs = remainderMs - (hours * 1000 * 60 * 60);
				minutes = remainderMs / (1000 * 60);
				remainderMs = remainderMs - (minutes * 1000 * 60);
				seconds = remainderMs / 1000;
				mp.setLooping(true);
				startSeekUpdates();
				videoView.seekTo(seekPosition);
				if (seekPosition == 0) {
					videoView.start();
					playing = true;
					playButton.setBackgroundResource(R.drawable.icon_pause);
				} else {
					videoView.pause();
					mp.pause();
				}
			}
		});
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Only user drags seek the video. Updates made by progressUpdater just refresh the
				// time fields.
				if (fromUser) {
					videoView.seekTo(progress);
				}
				remainderMs = videoView.getCurrentPosition();
				hours = remainderMs / (1000 * 60 * 60);
				remainderMs = remainderMs - (hours * 1000 * 60 * 60);
				minutes = remainderMs / (1000 * 60);
				remainderMs = remainderMs - (minutes * 1000 * 60);
				seconds = remainderMs / 1000;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// The updater stops while the bar is dragged, so it does not pull the progress
				// back to the playing position.
				progressHandler.removeCallbacks(progressUpdater);

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				progressHandler.removeCallbacks(progressUpdater);
				// Seeks to where the drag ended, then restarts the updates.
				videoView.seekTo(seekBar.getProgress());
				startSeekUpdates();

			}
		});

		playButton = new ImageView(this);
		FrameLayout.LayoutParams playButtonLayoutParams = new FrameLayout.LayoutParams(
				(int) (screenWidth * 0.15), (int) (screenWidth * 0.15));
		playButton.setBackgroundResource(R.drawable.icon_pause);
		playButton.getBackground().setDither(true);
		playButtonLayoutParams.gravity = Gravity.CENTER | Gravity.TOP;
		// Centred horizontally near the middle of the video. For example, a width of 1080 and a
		// height of 1920 give 540 + 153.6 − 54, or 639 px from the top, for a 162 px button.
		playButtonLayoutParams.topMargin = (int) (screenWidth / 2
				+ screenHeight * 0.08 - screenWidth * 0.05);
		playButton.setLayoutParams(playButtonLayoutParams);
		rootLayer.addView(playButton);
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Pause on the first tap, resume on the next. The icon always shows the action the
				// next tap will take.
				if (playing) {
					videoView.pause();
					playButton.setBackgroundResource(R.drawable.icon_play);
					playButton.setAlpha(0.8f);
				} else {
					videoView.resume();
					playButton.setBackgroundResource(R.drawable.icon_pause);
					playButton.setAlpha(0.8f);
				}
				playing = !playing;
			}
		});

	}

	private void startSeekUpdates() {

		// The first update comes after 10 ms, and progressUpdater then keeps reposting itself
		// every 1 ms.
		progressHandler.postDelayed(progressUpdater, 10);
	}

	/**
	 * Runs on the Timer thread. It only queues a message; FrameHandler draws the next frame and
	 * moves frameIndex on the main thread.
	 */
	private class FrameTimerTask extends TimerTask
	{
		@Override
		public void run() {
				frameHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Draws the frame at frameIndex into previewImage, then advances the index. Each frame is
	 * decoded from disk on every tick: ".png" paths through BitmapFactory, the others through
	 * ImageFactory.decodeBitmap. Exceptions are logged so one bad frame does not stop the loop.
	 */
	private class FrameHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try
			{
					if (frameIndex>=frameList.size()) {
						// Past the last frame: the loop starts again
						frameIndex=0;
					}
						// Paths come from LoadThemeTask, so they end in either ".png" or ".pn".
						if(frameList.get(frameIndex).contains(".png")){
							Bitmap bitmap = BitmapFactory.decodeFile(frameList.get(frameIndex));
							if (previewImage!=null){
								previewImage.setImageBitmap(bitmap);
							}
						}
						else{
							Bitmap bitmap = ImageFactory.decodeBitmap(frameList.get(frameIndex));
							if (previewImage!=null){
								previewImage.setImageBitmap(bitmap);
							}
						}
						// The next tick shows the following frame. The wrap at the top restarts
						// the loop once the index passes the end.
						frameIndex++;
					
				Log.v("Loaing Image: ", ""+frameIndex);
			}
			catch (Exception e)
			{
				Log.v("Exception in Handler ", "" + e.getMessage());
			}
		}

		}
		/**
		 * Reads the length in ms from the file's metadata. If the metadata has no duration, the
		 * parse throws NumberFormatException to the caller.
		 */
		public long getMediaDurationMs(String path)
		{
			Uri uri = Uri.parse(path);
			MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
			metaRetriever.setDataSource(EditVideoActivity.this, uri);
			String outDuration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			try {
				metaRetriever.release();
			} catch (Exception e) {
			}
			return Integer.parseInt(outDuration);
		}
		
		/**
		 * Exports the edit. Preview work stops first: the frame task, its queued messages and the
		 * music player. This keeps them from running while the export runs. The branches are
		 * checked in order: border (session.border), then animation (session.animation), then a
		 * plain copy. When both a border and an animation are set, the border branch wins and the
		 * animation is not exported.
		 */
		public void saveVideo(){
			// Playback stops before the export work starts.
			videoView.pause();
			try {
				if (session.animation != null) {
					if (frameHandler != null && frameTask != null) {
						frameTask.cancel();
						frameHandler.removeCallbacksAndMessages(null);
						frameTimer.cancel();
						frameTimer = null;
						frameTask.cancel();
						frameTask = null;
					}

				}
				if (audioPlayer != null)
					audioPlayer.pause();
			} catch (Exception e) {
			}

			// Border export. Commands are added in this order: an optional audio merge into
			// audio.mp4, then the video placed in the border window into outtemp.mp4, then the
			// border image laid over it into outfinal.mp4.
			if (session.border != null) {
				
			
				String url = session.url;
				ArrayList<String[]> cmd = new ArrayList<String[]>();
				if (session.musicPath != null && FileUtils.exists(session.musicPath)) {
			 	 // With music, the later steps read the merged audio.mp4 instead of session.url.
			 	 url = AppPaths.getOutputTempFile("audio.mp4");
				
					long videoDuration =getMediaDurationMs(session.url);
					long audioDuration = getMediaDurationMs(session.musicPath);
					    cmd.add(FfmpegCommands.buildAudioMergeCommand(session.url, session.musicPath, url, videoDuration, audioDuration));

				}

				progressDialog = ProgressDialog.show(EditVideoActivity.this, "Saving Video...", "", true);
				progressDialog.show();
				AppPaths.createAppDirectories();
				String outputPath = AppPaths.getPhotocollageFile("outfinal.mp4");
				String tmp=AppPaths.getOutputTempFile("outtemp.mp4");
				IconLayout iconLayout = IconLayoutFactory.createBorderLayout(EditVideoActivity.this, session.border.index,
						screenWidth, screenWidth);
			 
				
				// Screen coordinates are scaled to the 640px export size
				double scale = 640.0 / screenWidth;
				String cmdText = FfmpegCommands.buildOverlayCommand(url, tmp,(int) (iconLayout.left * scale),
						(int) (iconLayout.top * scale),
						(int) (iconLayout.width * scale),
						(int) (iconLayout.height * scale));
								
				// Writes the border image as a side effect. If this returns null, nothing is run
				// and the dialog closes.
				ArrayList<String> listCmd = buildOverlayCommand(tmp, outputPath);
				if (listCmd == null) {
					Toast.makeText(EditVideoActivity.this, "Can't export video", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
					progressDialog = null;
					return;
				}
				cmd.add(cmdText.split(" "));
				cmd.add(listCmd.get(0).split(" "));

				// Runs the two or three commands in order and opens SaveActivity with
				// outfinal.mp4.
				runCommandChainThenSave(0, cmd, outputPath);
			} else if (session.animation != null) {
			    // Animation export runs in CopyFramesTask.onPostExecute, which shows its own
			    // saving dialog.
			    new CopyFramesTask(session.animation.name).execute();
			} else {
				
				String input = session.url;

					ArrayList<String[]> cmd = new ArrayList<String[]>();

					progressDialog = ProgressDialog.show(EditVideoActivity.this, "Saving Video...", "", true);
					progressDialog.show();

					// No border and no animation. Music that exists is merged with a single
					// command. Otherwise the preview file is copied under a new name, without
					// FFmpeg, and SaveActivity opens at once.
					if (session.musicPath != null) {
						if (FileUtils.exists(session.musicPath)) {
							String output = AppPaths.getPhotocollageFile("outfinal.mp4");
							String url = session.url;
							long videoDuration =  getMediaDurationMs(session.url);
							long audioDuration =	getMediaDurationMs(session.musicPath);

							    cmd.add(FfmpegCommands.buildAudioMergeCommand(url, session.musicPath, output, videoDuration, audioDuration));
	
							runCommandChainThenSave(0, cmd, output);
						} else {
							// A musicPath whose file is gone copies into the collage folder.
							String output = FileUtils.createFileNamePrefix()+"final.mp4";
							FileUtils.copyFile(input, AppPaths.getPhotocollageDir(), output);
							FileUtils.delete(new File( AppPaths.getOutputTempDir()));
							Intent it = new Intent(EditVideoActivity.this, SaveActivity.class);
							it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							it.putExtra("KEY_LINK_VIDEO",
									AppPaths.getPhotocollageDir()+"/"+output);
							startActivity(it);
						}
					} else {
						// No music at all copies into the output folder, not the collage folder;
						// the path sent to SaveActivity matches.
						String output = FileUtils.createFileNamePrefix()+"final.mp4";
						FileUtils.copyFile(input, AppPaths.getOutputDir(), output);
						FileUtils.delete(new File( AppPaths.getOutputTempDir()));
						Intent it = new Intent(EditVideoActivity.this, SaveActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						it.putExtra("KEY_LINK_VIDEO",
								AppPaths.getOutputDir()+"/"+output);
						startActivity(it);
					}

				}

			
			
		}

}
