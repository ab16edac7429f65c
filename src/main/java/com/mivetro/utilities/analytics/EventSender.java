/*
 * A single lazily made instance builds the watched-ad event from the Configuration ids, the
 * placement, the ad id and the ad type, nests it under "watchedAd" and POSTs it on a background
 * thread. The call returns before the server answers, and a failed send is only logged.
 */
package com.mivetro.utilities.analytics;

import com.mivetro.constants.AdType;
import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.net.HTTPRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class EventSender {

	private static EventSender instance;

	public static synchronized EventSender getInstance() {
		if (instance == null) {
			instance = new EventSender();
		}
		return instance;
	}

	/**
	 * Tells the server that the ad was shown. A null adId is left out.
	 */
	public void sendWatchedAd(String placementId, String adId, AdType adType) throws JSONException {
		JSONObject event = new JSONObject();
		event.put("appId", Configuration.getInstance().getAppID());
		event.put("randomUID", Configuration.getInstance().getRandomUID());
		event.put("appUserId", Configuration.getInstance().getAppUserId());
		event.put("placementId", placementId);
		event.put("adId", adId);
		// The server gets the ordinal, e.g. 0 for AdType.Interstitial.
		event.put("adType", adType.ordinal());

		JSONObject json = new JSONObject();
		json.put("watchedAd", event);
		HTTPRequest.sendRequestInBackground(json.toString(), "[EventSender][sendWatchedAd] Error send event.");
	}
}
