package com.mivetro.utilities;

/**
 * The SDK's log: every line under one tag.
 */
public class Log {

	private static final String TAG = "MiveTro";

	public static void log(String message) {
		android.util.Log.i(TAG, message);
	}
}
