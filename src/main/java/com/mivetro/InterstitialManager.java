/*
 * Keeps one interstitial controller per placement id in a concurrent map, creating it lazily on
 * the first cache or show call and giving it the shared invoker and this manager as its listener.
 * Each controller later calls back error() or hide(); the manager then detaches it and drops its
 * entry, so the next call for that placement builds a fresh controller. Readiness and pending-show
 * queries only read the map and never create entries.
 */
package com.mivetro;

import com.mivetro.interstitial.InterstitialController;
import com.mivetro.interstitial.InterstitialControllerListener;
import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.InvokeListenerMethods;
import com.mivetro.utilities.Log;

import java.util.concurrent.ConcurrentHashMap;

public class InterstitialManager implements InterstitialControllerListener {

	/**
	 * Holds at most one controller per placement id; an entry stays until its controller reports
	 * error or hide.
	 */
	private ConcurrentHashMap<String, InterstitialController> controllers = new ConcurrentHashMap<String, InterstitialController>();
	private InvokeListenerMethods invoker = null;

	public InterstitialManager(InvokeListenerMethods invoker) {
		this.invoker = invoker;
	}

	/* Internal interface */

	public void cacheInterstitial(String placementId) {
		try {
			// Null or empty ids are refused before any map access, and ConcurrentHashMap would
			// reject a null key anyway.
			if (placementId == null || placementId.length() == 0) {
				Log.log("[MiveTro][cacheInterstitial] Error! PlacementId is nil or empty.");
				return;
			}
			// Reusing the stored controller means repeated calls share its state; its own guards
			// ignore cache() while it is loading, ready, showing or waiting to retry.
			InterstitialController interstitial = controllers.get(placementId);
			if (interstitial == null) {
				interstitial = new InterstitialController();
				interstitial.setInvoker(invoker);
				interstitial.setPlacementId(placementId);
				interstitial.setListener(this);

				controllers.put(placementId, interstitial);
			}
			interstitial.cache();
		} catch (Exception e) {
			Profiling.sendEvent("Error", "InterstitialManager", "cacheInterstitial", e.getMessage());
			e.printStackTrace();
		}
	}

	/* InterstitialControllerListener overrided methods */

	@Override
	public void error(InterstitialController interstitial, AdError error) {
		// Controllers created here always get a non-empty id; one without an id is ignored.
		String placementId = interstitial.getPlacementId();
		if (placementId == null) {
			return;
		}
		// The listener is detached before the entry is removed, so any further callback from this
		// controller no longer reaches the manager.
		interstitial.setListener(null);
		controllers.remove(placementId);

		// The load failure is reported to the invoker here, because the controller's disk-space
		// path leaves that to its listener; hide() reports nothing since the controller sends its
		// own close events around it.
		invoker.interstitialDidFailToLoad(placementId, error);
	}

	@Override
	public void hide(InterstitialController interstitial) {
		try {
			String placementId = interstitial.getPlacementId();
			if (placementId == null) {
				return;
			}
			interstitial.setListener(null);
			controllers.remove(placementId);
		} catch (Exception e) {
			Profiling.sendEvent("Error", "InterstitialManager", "hide", e.getMessage());
			e.printStackTrace();
		}
	}

	/* Internal interface */

	public boolean isReadyInterstital(String placementId) {
		// An unknown placement reports false without creating a controller.
		InterstitialController interstitial = controllers.get(placementId);
		if (interstitial == null) {
			return false;
		}
		return interstitial.isReady();
	}

	/**
	 * True while any stored controller has a pending show request, which lasts from show() until
	 * that ad closes or the server answers with an error.
	 */
	public boolean isRequestShow() {
		for (InterstitialController interstitial : controllers.values()) {
			if (interstitial.isRequestShow()) {
				return true;
			}
		}
		return false;
	}

	public void showInterstitial(String placementId) {
		try {
			if (placementId == null || placementId.length() == 0) {
				Log.log("[MiveTro][showInterstitial] Error! PlacementId is nil or empty.");
				return;
			}
			// Same lazy creation as cacheInterstitial; show() either displays a ready ad at once
			// or starts caching and displays it when loading ends.
			InterstitialController interstitial = controllers.get(placementId);
			if (interstitial == null) {
				interstitial = new InterstitialController();
				interstitial.setInvoker(invoker);
				interstitial.setPlacementId(placementId);
				interstitial.setListener(this);

				controllers.put(placementId, interstitial);
			}
			interstitial.show();
		} catch (Exception e) {
			Profiling.sendEvent("Error", "InterstitialManager", "showInterstitial", e.getMessage());
			e.printStackTrace();
		}
	}

}
