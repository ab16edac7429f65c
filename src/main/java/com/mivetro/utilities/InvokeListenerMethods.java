package com.mivetro.utilities;

import com.mivetro.AdError;
import com.unity3d.player.UnityPlayer;

/**
 * The bridge to the game: each method sends the Unity message of its own name, with the placement
 * id, to the game object that listens.
 */
public class InvokeListenerMethods {

	private String listenerName;

	public InvokeListenerMethods(String listenerName) {
		this.listenerName = listenerName;
	}

	private void invoke(String method, String message) {
		UnityPlayer.UnitySendMessage(listenerName, method, message);
	}

	public void interstitialDidCache(String placementId) {
		invoke("interstitialDidCache", placementId);
	}

	/**
	 * The message is the placement id and the error's name, split by a colon.
	 */
	public void interstitialDidFailToLoad(String placementId, AdError error) {
		invoke("interstitialDidFailToLoad", placementId + ":" + error.name());
	}

	public void interstitialWindowWillDisplay(String placementId) {
		invoke("interstitialWindowWillDisplay", placementId);
	}

	public void interstitialWindowDidDisplay(String placementId) {
		invoke("interstitialWindowDidDisplay", placementId);
	}

	public void interstitialDidClick(String placementId) {
		invoke("interstitialDidClick", placementId);
	}

	public void interstitialWindowWillClose(String placementId) {
		invoke("interstitialWindowWillClose", placementId);
	}

	public void interstitialWindowDidClose(String placementId) {
		invoke("interstitialWindowDidClose", placementId);
	}

	public void interstitialReceiveReward(String placementId) {
		invoke("interstitialReceiveReward", placementId);
	}
}
