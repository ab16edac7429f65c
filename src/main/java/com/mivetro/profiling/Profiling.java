/*
 * Logs an event under the SDK's tag and POSTs it, nested under "profiling", with the app id and
 * install UID from Configuration. The send runs on a background thread, so the call returns at
 * once, and a JSON error only prints a stack trace.
 */
package com.mivetro.profiling;

import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.Log;
import com.mivetro.utilities.net.HTTPRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class Profiling {

	/**
	 * Logs the event and sends it to the server.
	 */
	public static void sendEvent(String type, String className, String method, String message) {
		Log.log("[Profiling] " + type + " in " + className + "." + method + ": " + message);
		try {
			JSONObject event = new JSONObject();
			// Ids that are still null leave their keys out, because org.json's put drops a key
			// given a null value.
			event.put("appId", Configuration.getInstance().getAppID());
			event.put("randomUID", Configuration.getInstance().getRandomUID());
			event.put("type", type);
			event.put("className", className);
			event.put("method", method);
			event.put("message", message);

			JSONObject json = new JSONObject();
			json.put("profiling", event);
			HTTPRequest.sendRequestInBackground(json.toString(), "[Profiling][sendEvent] Error send event.");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
