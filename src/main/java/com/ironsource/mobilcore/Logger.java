package com.ironsource.mobilcore;

import android.util.Log;

final class Logger {

	/**
	 * Level 55 writes a debug line, 3 an error line, any other level an info line.
	 */
	static void log(String msg, int level) {
		int priority = level == 3 ? Log.ERROR : level == 55 ? Log.DEBUG : Log.INFO;
		// Every line uses the tag "MobileCore", so logcat can be filtered by it.
		Log.println(priority, "MobileCore", msg);
	}
}
