/*
 * Holds app-wide static settings: the saved image extension, the server base URL, ad identifiers
 * and the folder name used under storage.
 */
package com.dalmeTro;

public class AppConfig {
	public static String extension = ".jpg";
	public static String serverUrl = "http://203.0.113.10";
	public static String adUnitId = "YOUR_AD_UNIT_ID";
	public static String facebookAppId = "YOUR_FACEBOOK_PLACEMENT_ID";
	public static String packageName = "com.heartVideoMaker";
}
