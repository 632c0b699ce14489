/*
 * Overwrites the static AppConfig.serverUrl at application start, so a URL left behind by an
 * earlier test is not reused.
 */
package com.dalmeTro;

import android.app.Application;

/** The tests' application: the content server setting points at this machine (a closed port) until a test starts its own. */
public class LocalServerApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		AppConfig.serverUrl = "http://127.0.0.1:9";
	}
}
