/*
 * Builds every server URL and local storage path the app uses, by plain string concatenation.
 * Server URLs join AppConfig.serverUrl with a fixed folder or script under
 * /public_html/android_ads, plus a file name where one is taken. Local paths sit under storageDir.
 * Only four directory getters create their folder on each call; the others only return a path, so
 * those folders exist only once createAppDirectories, or other code, has made them. Arguments are
 * appended as given, with no encoding.
 */
package com.dalmeTro;

import android.os.Environment;
import android.util.Log;

import com.dalmeTro.model.FileUtils;

import java.io.File;

public class AppPaths {
	/**
	 * Evaluated once when the class loads, so a later change to AppConfig.packageName does not
	 * move it.
	 */
	public static String storageDir = Environment.getExternalStorageDirectory().getPath() + "/" + AppConfig.packageName;

	public static String getAllMusicUrl() {
		return AppConfig.serverUrl + "/public_html/android_ads/get_all_music.php";
	}

	/**
	 * Builds the same URL as videoMakerAssetUrl.
	 */
	public static String videoMakerFileUrl(String name) {
		return AppConfig.serverUrl + "/public_html/android_ads/VIDEO_MAKER_2018/" + name;
	}

	public static String styleFrameAssetUrl(String fileName) {
		return AppConfig.serverUrl + "/public_html/android_ads/STYLE_FRAME_EDITOR/" + fileName;
	}

	/**
	 * Builds the same URL as groupStickerFileUrl.
	 */
	public static String groupStickerAssetUrl(String fileName) {
		return AppConfig.serverUrl + "/public_html/android_ads/GROUP_STICKER/" + fileName;
	}

	public static String videoMakerAssetUrl(String fileName) {
		return AppConfig.serverUrl + "/public_html/android_ads/VIDEO_MAKER_2018/" + fileName;
	}

	public static String getStyleFrameEditorGlobalUrl() {
		return AppConfig.serverUrl + "/public_html/android_ads/get_style_frame_editor_golbal.php";
	}

	public static String getAllVideoMakerUrl() {
		return AppConfig.serverUrl + "/public_html/android_ads/get_all_video_maker_2018.php";
	}
	
	public static String getAllThemeSelfiedCreativeUrl() {
		return AppConfig.serverUrl + "/public_html/android_ads/get_all_theme_selfied_creative.php";
	}

	public static String getAllEffectVideoUrl() {
		return AppConfig.serverUrl + "/public_html/android_ads/get_all_effect_video.php";
	}

	public static String getAllSubStickerUrl() {
		return AppConfig.serverUrl
				+ "/public_html/android_ads/get_all_sub_sticker.php";
	}
	
	public static String getAllMainStickerUrl() {
		return AppConfig.serverUrl
				+ "/public_html/android_ads/get_all_main_sticker.php";
	}

	public static String getAllGroupStickerUrl() {
		return AppConfig.serverUrl
				+ "/public_html/android_ads/get_all_group_sticker.php";
	}

	public static String effectVideoAssetUrl(String fileName) {
		return AppConfig.serverUrl + "/public_html/android_ads/Effect_Video/" + fileName;
	}
	
	public static String stickerLibraryUrl(String fileName) {
		return AppConfig.serverUrl + "/public_html/android_ads/STICKER_LIBRARY/" + fileName;
	}

	public static String groupStickerFileUrl(String fileName) {
		return AppConfig.serverUrl + "/public_html/android_ads/GROUP_STICKER/" + fileName;
	}

	/**
	 * Category and filePath are joined with a slash, so ("love", "a/b.png") yields serverUrl +
	 * /public_html/android_ads/CREATIVE_SELFIED/love/a/b.png.
	 */
	public static String creativeSelfiedUrl(String category, String filePath) {
		return AppConfig.serverUrl + "/public_html/android_ads/CREATIVE_SELFIED/"
				+ category + "/" + filePath;
	}
	
	/**
	 * The file takes its folder's name: category "love" yields .../CREATIVE_SELFIED/love/love.ip.
	 */
	public static String creativeSelfiedIpUrl(String category) {
		return AppConfig.serverUrl + "/public_html/android_ads/CREATIVE_SELFIED/"
				+ category + "/" + category + ".ip";
	}

	public static String soundUrl(String fileName) {
		return AppConfig.serverUrl + "/public_html/android_ads/sound/" + fileName;
	}

	/**
	 * Runs FileUtils.makeDirs on every call before returning, as getMusicDir, getInputImageDir and
	 * getEffectVideoDir also do.
	 */
	public static String getBorderThemeDir() {
		String path = storageDir + "/border_theme";
		FileUtils.makeDirs(path);
		return path;
	}

	public static String getMusicDir() {
		String path = storageDir + "/music";
		FileUtils.makeDirs(path);
		return path;
	}

	/**
	 * Returns a path only; call getMusicDir first if the folder may not exist yet.
	 */
	public static String getMusicFile(String fileName) {
		return storageDir + "/music/" + fileName;
	}

	public static String getInputImageDir() {
		String path = storageDir + "/input_image";
		FileUtils.makeDirs(path);
		return path;
	}

	public static String getEffectVideoFile(String fileName) {
		return storageDir + "/effect_video/" + fileName;
	}

	public static String getEffectVideoDir() {
		String path = storageDir + "/effect_video";
		FileUtils.makeDirs(path);
		return path;
	}

	/**
	 * A String.format pattern; formatting it with 3 gives storageDir + /input_image/3.jpg.
	 */
	public static String getInputImagePattern() {
		return storageDir + "/input_image/%d.jpg";
	}

	/**
	 * Puts FileUtils.getFilePrefix() in front of fileName inside output_temp; getPhotocollageFile
	 * does the same inside photocollage.
	 */
	public static String getOutputTempFile(String fileName) {
		return storageDir + "/output_temp/" + FileUtils.getFilePrefix() + fileName;
	}

	public static String getOutputTempDir() {
		return storageDir + "/output_temp";
	}

	public static String getOutputDir() {
		return storageDir + "/output";
	}

	public static String getStickerFile(String fileName) {
		return storageDir + "/sticker/" + fileName;
	}

	public static String getStickerDir() {
		return storageDir + "/sticker";
	}

	public static String getPhotocollageDir() {
		return storageDir + "/photocollage";
	}

	public static String getPhotocollageFile(String fileName) {
		return storageDir + "/photocollage/" + FileUtils.getFilePrefix() + fileName;
	}

	public static String getAniThemeDir() {
		return storageDir + "/ani_theme";
	}

	public static String getBorderThemeFile(String fileName) {
		return storageDir + "/border_theme/" + fileName;
	}

	public static String getAniThemeFile(String fileName) {
		return storageDir + "/ani_theme/" + fileName;
	}

	public static String getTempDataDir() {
		return storageDir + "/temp_data";
	}

	public static String getImageTempFile(String fileName) {
		return storageDir + "/image_temp/" + fileName;
	}

	public static String getImageTempDir() {
		return storageDir + "/image_temp";
	}

	public static String getStyleIconDir() {
		return storageDir + "/style_icon";
	}

	public static String getMusicBackgroundDataDir() {
		return storageDir + "/data_music_background";
	}
	
	/**
	 * Makes all fourteen app folders, then puts an empty .nomedia file into nine of them;
	 * output_temp, music, photocollage, output and anishowdata are left without one.
	 */
	public static void createAppDirectories() {
		// Create app directories
		FileUtils.makeDirs(storageDir + "/input_image");
		FileUtils.makeDirs(storageDir + "/output_temp");
		FileUtils.makeDirs(storageDir + "/music");
		FileUtils.makeDirs(storageDir + "/border_theme");
		FileUtils.makeDirs(storageDir + "/effect_video");
		FileUtils.makeDirs(storageDir + "/photocollage");
		FileUtils.makeDirs(storageDir + "/ani_theme");
		FileUtils.makeDirs(storageDir + "/image_temp");
		FileUtils.makeDirs(storageDir + "/style_icon");
		FileUtils.makeDirs(storageDir + "/sticker");
		FileUtils.makeDirs(storageDir + "/temp_data");
		FileUtils.makeDirs(storageDir + "/data_music_background");
		FileUtils.makeDirs(storageDir + "/output");
		FileUtils.makeDirs(storageDir + "/anishowdata");
		
		// A .nomedia file keeps the media scanner from indexing these folders.
		createNoMediaFile(storageDir + "/style_icon", ".nomedia");
		// These calls come after the makeDirs calls because File.createNewFile throws an
		// IOException when the parent folder is missing.
		createNoMediaFile(storageDir + "/sticker", ".nomedia");		
		createNoMediaFile(storageDir + "/data_music_background", ".nomedia");
		createNoMediaFile(storageDir + "/temp_data", ".nomedia");
		createNoMediaFile(storageDir + "/input_image", ".nomedia");
		createNoMediaFile(storageDir + "/border_theme", ".nomedia");
		createNoMediaFile(storageDir + "/effect_video", ".nomedia");
		createNoMediaFile(storageDir + "/ani_theme", ".nomedia");
		createNoMediaFile(storageDir + "/image_temp", ".nomedia");
	}

	/**
	 * Creates an empty file and leaves an existing one alone, because createNewFile then just
	 * returns false. Any exception, such as one from a missing folder, is logged under tag xx and
	 * swallowed, so callers never learn of a failure.
	 */
	public static void createNoMediaFile(String dirPath, String fileName) {
		try {
			new File(dirPath + "/" + fileName).createNewFile();
		} catch (Exception e) {
			Log.d("xx", "can't create new file");
		}
	}
}
