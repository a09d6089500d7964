package com.rp.rptool.util;

import android.util.Log;

public class Logger {

	/**
	 * Writes msg to the Android log. level 0 is debug, 1 info, 2 warning and 3 error.
	 */
	public static void log(int level, String tag, String msg) {
		// Levels clamp to 0..3 over consecutive Log constants; 7 logs as error.
		Log.println(Log.DEBUG + Math.min(Math.max(level, 0), 3), tag, msg);
	}
}
