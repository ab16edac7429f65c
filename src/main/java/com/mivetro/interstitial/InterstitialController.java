/*
 * Loads, caches and displays one interstitial ad for a single placement. cache() queues
 * requestAd() on a private single-thread executor; requestAd() posts a getInterstitial request and
 * hands the JSON reply to loadAdResource(), which reserves and downloads the ad image and the
 * close button through ArrayLoaderHelper. When the download finishes the controller is marked
 * ready and, if show() asked for it, showReadyInterstitial() opens InterstitialActivity through
 * ActivityFactory. Network failures and most download errors retry after a delay, waiting for the
 * app to resume if it is not running. Closing the ad releases the reserved files, notifies the
 * listener through hide() and tears the controller down.
 */
package com.mivetro.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.mivetro.AdError;
import com.mivetro.constants.AdType;
import com.mivetro.constants.Constants;
import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.ActivityFactory;
import com.mivetro.utilities.ActivityFactoryListener;
import com.mivetro.utilities.ActivityResumeListener;
import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.InvokeListenerMethods;
import com.mivetro.utilities.Log;
import com.mivetro.utilities.analytics.EventSender;
import com.mivetro.utilities.net.HTTPRequest;
import com.mivetro.utilities.net.ResponceEntity;
import com.mivetro.utilities.resources.ArrayLoaderHelper;
import com.mivetro.utilities.resources.DownloadFileInfo;
import com.mivetro.utilities.resources.IArrayLoaderHelperListener;
import com.mivetro.utilities.resources.LoadError;
import com.mivetro.utilities.resources.ReserveManager;
import com.mivetro.utilities.resources.ResourceManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class InterstitialController implements IArrayLoaderHelperListener, ActivityFactoryListener,
		InterstitialActivityListener, ActivityResumeListener {

	/*********************************************************************************************
	 * Declaration
	 *********************************************************************************************/

	/* Objects init status */

	private boolean ready = false;
	/**
	 * Set only by finishLoadingResources and cleared when showing starts or on any error, so true
	 * means both files are downloaded and not yet shown.
	 */
	public boolean isReady() {
		return ready;
	}

	/**
	 * True from showReadyInterstitial until the ad closes; cache() is refused meanwhile so a new
	 * ad is not fetched during display.
	 */
	private boolean showing = false;

	/**
	 * Set by show() and cleared on close or on a server error reply; the manager reports it
	 * through isRequestShow.
	 */
	private boolean requestShow = false;
	public boolean isRequestShow() {
		return requestShow;
	}

	/**
	 * Makes finishLoadingResources open the ad as soon as caching completes; it survives retries,
	 * so a show request made before a failed load still takes effect later.
	 */
	private boolean showAfterCached = false;

	/**
	 * Set when a request starts and cleared only by finishLoadingResources or an error path, so it
	 * covers both the HTTP request and the file download.
	 */
	private boolean loading = false;

	/**
	 * Set first in tapClose so a click reply that arrives after closing opens nothing.
	 */
	private boolean tapClose = false;
	/**
	 * Marks a clickAd request in flight, so extra taps while it runs send nothing.
	 */
	private boolean tapAd = false;
	/**
	 * Set once the server accepts a click; later taps then open the target directly, and a forced
	 * close also grants the reward.
	 */
	private boolean alreadySendTap = false;

	/**
	 * True while a task sits on the executor, from submit until the task starts (or for the whole
	 * retry delay); cache() refuses while it is set.
	 */
	private boolean hasWaitedProcess = false;

	/**
	 * Set when a retry finds the app not running; resume() uses it to start the retry once the app
	 * comes back.
	 */
	private boolean waitResumeForRequest = false;

	/* Controller characteristics */

	private JSONObject jsonAd;

	/**
	 * File names reserved with ReserveManager for the current ad, kept so the same names can be
	 * unreserved and unlinked on close.
	 */
	private ArrayList<String> reservedNames = null;

	/* Controller characteristics */

	private String placementId;
	public String getPlacementId() {
		return placementId;
	}
	public void setPlacementId(String placementId) {
		this.placementId = placementId;
	}

	/* Work objects */

	private ArrayLoaderHelper loaderHelper;

	private InterstitialActivity interstitialActivity;

	private InterstitialControllerListener listener;
	public void setListener(InterstitialControllerListener listener) {
		this.listener = listener;
	}

	/**
	 * Used as the resume listener so add and remove refer to the same object; destroy() clears it.
	 */
	private InterstitialController instance = this;

	private InvokeListenerMethods invoker = null;
	public void setInvoker(InvokeListenerMethods invoker) {
		this.invoker = invoker;
	}

	/**
	 * Runs the ad request, the retry delays and the click request one at a time off the caller's
	 * thread; destroy() shuts it down.
	 */
	private ExecutorService service = Executors.newSingleThreadExecutor();

	/*********************************************************************************************
	 * Methods
	 *********************************************************************************************/

	/* Internal methods */

	private void click() {
		// The click reply comes back on the executor thread, possibly after the user has already
		// closed the ad.
		if (tapClose) {
			Log.log("[InterstatialController][click] Receive responce from server on clickAd request, but interstitial already closed.");
			return;
		}
		if (!ActivityFactory.getInstance().isRunning()) {
			Log.log("[InterstitialController][click] App don't running");
			return;
		}

		if (invoker != null) {
			invoker.interstitialDidClick(placementId);
		}

		try {
			// A missing targetURL key throws and is caught below, so the click is still reported
			// but no browser opens.
			String targetURL = jsonAd.getString("targetURL");
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(targetURL));
			ActivityFactory.getInstance().getCurrentActivity().startActivity(i);
		} catch (Exception e) {
			Profiling.sendEvent("Error", "InterstitialController", "click", e.getMessage());
			Log.log("[VideoViewController][tapTarget] Error open target URL: " + e.getMessage());
		}
	}

	/**
	 * Callers notify the listener before calling this, because it clears the listener along with
	 * every other reference.
	 */
	private void destroy() {
		try {
			if (interstitialActivity != null) {
				interstitialActivity.setListener(null);
				interstitialActivity = null;
			}
			if (loaderHelper != null) {
				loaderHelper.setListener(null);
				loaderHelper = null;
			}
			if (service != null) {
				// shutdown() lets an already queued task run but accepts no new ones.
				service.shutdown();
				service = null;
			}
			if (reservedNames != null) {
				reservedNames.clear();
				reservedNames = null;
			}
			jsonAd = null;
			listener = null;
			instance = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the executor thread from requestAd; a null reply or an exception retries, while a
	 * reply with an "error" key ends loading without a retry.
	 */
	private void loadAdResource(JSONObject jsonAd) {
		try {
			if (jsonAd == null) {
				Profiling.sendEvent("Error", "InterstitialController", "loadAdResource", "Error! Json Ad can't equals nil");
				Log.log("[InterstatialViewController][loadAdResource] Error! Json Ad can't equals nil.");

				repeatRequestAfterError();
				return;
			}

			this.jsonAd = jsonAd;

			/* Handle response */
			if (jsonAd.has("error")) {
				/* Set relevant flags */
				loading = false;
				// showAfterCached and requestShow are cleared only here, so a server refusal also
				// cancels any pending show.
				ready = false;
				showing = false;
				showAfterCached = false;
				requestShow = false;
				/* Get error code */
				int error = jsonAd.getInt("error");
				// The server's error code is used as an AdError ordinal. An out-of-range code
				// throws, which is caught below and requested again like a failed request.
				AdError errorType = AdError.values()[error];
				/* Invoke relevant event */
				if (invoker != null) {
					invoker.interstitialDidFailToLoad(placementId, errorType);
				}
				return;
			}

			/* Reserve resources */
			reserveAllResources(jsonAd);

			// Two files are queued, the ad image and the shared close-button image; the helper
			// later calls finishLoadingResources or errorLoadingResourcesByHelper on this
			// controller.
			loaderHelper = new ArrayLoaderHelper();
			loaderHelper.setListener(this);

			String imageURL = jsonAd.getString("imageURL");
			loaderHelper.addNewForLoad(imageURL, false);

			String closeButton = Configuration.getInstance().getCloseButtonURL();
			loaderHelper.addNewForLoad(closeButton, false);

			loaderHelper.startLoad();
		} catch (Exception e) {
			Profiling.sendEvent("Error", "InterstitialController", "loadAdResource", e.getMessage());
			Log.log("[InterstatialViewController][loadAdResource] Error = " + e.getMessage());
			repeatRequestAfterError();
		}
	}

	/**
	 * Leaves showAfterCached and requestShow as they are, so a pending show still happens once a
	 * later attempt succeeds.
	 */
	private void repeatRequestAfterError() {
		/* Set relevant flags */
		loading = false;
		ready = false;
		showing = false;
		/* Run again process with delay */
		try {
			// Set before submit so cache() stays blocked for the whole delay instead of queueing a
			// second request.
			hasWaitedProcess = true;
			service.submit(new Runnable() {
				public void run() {
					try {
						Thread.sleep(Constants.DelayRepeatRequest);
						hasWaitedProcess = false;
						/* Check is app in wakeup mode or in sleep mode */
						if (!ActivityFactory.getInstance().isRunning()) {
							waitResumeForRequest = true;
							ActivityFactory.getInstance().addResumeListener(instance);
						} else {
							requestAd();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			Profiling.sendEvent("Error", "InterstitialController", "repeatRequestAfterError", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Normally runs on the executor thread, either from cache() or after a retry delay.
	 */
	private void requestAd() {
		try {
			waitResumeForRequest = false;
			// Guards against a second request while one is still loading; loading stays true
			// through the file download that follows a good reply.
			if (loading) {
				Log.log("[InterstatialViewController][requestAd] Cancel, loading...");
				return;
			}
			loading = true;

			/* Create request to API */
			JSONObject json = new JSONObject();
			{
				// The request body is {"getInterstitial": {appId, randomUID, placementId,
				// orientation}}.
				JSONObject jsonRequestInterstitial = new JSONObject();
				jsonRequestInterstitial.put("appId", Configuration.getInstance().getAppID());
				jsonRequestInterstitial.put("randomUID", Configuration.getInstance().getRandomUID());
				jsonRequestInterstitial.put("placementId", placementId);
				jsonRequestInterstitial.put("orientation", Configuration.getInstance().getCurrentOrientation());

				json.put("getInterstitial", jsonRequestInterstitial);
			}
			/* Send request and get response */
			ResponceEntity response = HTTPRequest.sendRequest(json.toString(), "[InterstitialController][tapTarget] Convert json to string.");

			// A missing reply, any status other than 200, or a reply without data all go through
			// the delayed retry.
			if (response == null || response.code != 200) {
				Log.log("[InterstatialViewController][requestAd] Error request interstitial ad.");
				repeatRequestAfterError();
				return;
			}
			if (response.data == null) {
				Log.log("[InterstatialViewController][requestAd] Error request interstitial ad.");
				repeatRequestAfterError();
				return;
			}
			/* Parse response */
			loadAdResource(response.data);
		} catch (Exception e) {
			Profiling.sendEvent("Error", "InterstitialController", "requestAd", e.getMessage());
			Log.log("[InterstatialViewController][requestAd] Error = " + e.getMessage());
			repeatRequestAfterError();
		}
	}

	/**
	 * Errors here are only logged, so the download in loadAdResource still goes ahead with
	 * whatever names were reserved.
	 */
	private void reserveAllResources(JSONObject jsonAd) {
		try {
			// Any earlier reservation is released first so names are not left reserved twice.
			if (reservedNames != null) {
				unreserveAllResources();
			}

			reservedNames = new ArrayList<String>();

			String adURL = jsonAd.getString("imageURL");
			// An empty image URL adds no name, but the close button name is added in every case.
			if (adURL != null && !adURL.isEmpty()) {
				String fileName = ResourceManager.convertURLToFileName(adURL);
				reservedNames.add(fileName);
			}

			String closeButtonURL = Configuration.getInstance().getCloseButtonURL();
			String closeButton = ResourceManager.convertURLToFileName(closeButtonURL);
			reservedNames.add(closeButton);

			for (int i = 0; i < reservedNames.size(); i++) {
				ReserveManager.getInstance().reserve(reservedNames.get(i));
			}
		} catch (Exception e) {
			Profiling.sendEvent("Error", "InterstitialController", "reserveAllResources", e.getMessage());
			Log.log("[InterstatialViewController][reserveAllResources] Error = " + e.getMessage());
		}
	}

	private void showReadyInterstitial() {
		try {
			// If the app is not running the flags stay as they are, so ready stays true and a
			// later show() can display the cached ad.
			if (!ActivityFactory.getInstance().isRunning()) {
				Log.log("[InterstitialController][showReadyInterstitial] App don't running");
				return;
			}
			// Flags change before the activity opens so cache() calls during display are refused
			// and ready no longer reports this ad.
			showing = true;
			showAfterCached = false;
			ready = false;
			tapClose = false;

			String imageURL = jsonAd.getString("imageURL");

			Hashtable<String, String> properties = new Hashtable<String, String>();

			// The activity receives the local path of the downloaded image under
			// Constants.FileName rather than the remote URL.
			String fileName = ResourceManager.getInstance().pathToFileFromURL(imageURL);
			properties.put(Constants.FileName, fileName);

			if (invoker != null) {
				invoker.interstitialWindowWillDisplay(placementId);
			}

			// This controller is passed as the ActivityFactoryListener, so the new activity
			// arrives in created().
			ActivityFactory.getInstance().createActivity(InterstitialActivity.class, properties, this);
		} catch (Exception e) {
			Profiling.sendEvent("Error", "InterstitialController", "showReadyInterstitial", e.getMessage());
			Log.log("[InterstatialViewController][showReadyInterstitial] Error show Interstitial.");
		}
	}

	private void unreserveAllResources() {
		if (reservedNames == null) {
			return;
		}

		// Each name is both unreserved and unlinked, so the files of a closed ad are released
		// together.
		for (int i = 0; i < reservedNames.size(); i++) {
			ReserveManager.getInstance().unReserve(reservedNames.get(i));
			ResourceManager.getInstance().removeLink(reservedNames.get(i));
		}

		reservedNames = null;
	}

	/* External methods */

	public void cache() {
		// Four guards: already cached, request in progress, ad on screen, or a task still waiting
		// on the executor; any of them makes this call a no-op.
		if (ready) {
			Log.log("[InterstatialViewController][cache] Warning: Invoke cache, when interstitial is ready.");
			return;
		}
		if (loading) {
			Log.log("[InterstatialViewController][cache] Warning: Invoke cache twice, interstitial now loading...");
			return;
		}
		if (showing) {
			Log.log("[InterstatialViewController][cache] Warning: Invoke cache, during interstitial showing.");
			return;
		}
		if (hasWaitedProcess) {
			Log.log("[InterstatialViewController][cache] Warning: Has waiting process.");
			return;
		}

		try {
			hasWaitedProcess = true;
			// The request itself runs on the executor so the caller never blocks on the network.
			service.submit(new Runnable() {
				public void run() {
					hasWaitedProcess = false;
					requestAd();
				}
			});
		} catch (Exception e) {
			Profiling.sendEvent("Error", "InterstitialController", "cache", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Shows the ad at once when it is ready, else caches it and shows it once cached.
	 */
	public void show() {
		// Set even when cache() below is refused, for example during loading; showAfterCached
		// still opens the ad when that load finishes.
		requestShow = true;
		if (ready) {
			showReadyInterstitial();
		} else {
			showAfterCached = true;
			cache();
		}
	}

	/* Listener overrided methods */

	@Override
	public void created(Activity createdActivity) {
		// Activities of other types created by ActivityFactory are ignored.
		if (!(createdActivity instanceof InterstitialActivity)) {
			return;
		}

		interstitialActivity = (InterstitialActivity) createdActivity;
		interstitialActivity.setListener(this);

		if (invoker != null) {
			invoker.interstitialWindowDidDisplay(placementId);
		}

		try {
			String adId = null;
			// adId is optional in the ad JSON; without it the watched-ad event is sent with a null
			// id.
			if (jsonAd.has("adId")) {
				adId = jsonAd.getString("adId");
			}
			EventSender.getInstance().sendWatchedAd(placementId, adId, AdType.Interstitial);
		} catch (Exception e) {
			Profiling.sendEvent("Error", "InterstitialController", "created", e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void errorLoadingResourcesByHelper(LoadError errorType) {
		// Lack of disk space is final: the listener reports the failure and the controller is torn
		// down; every other load error is retried after the delay.
		if (errorType == LoadError.ErrorNoFreeSpace) {
			listener.error(this, AdError.ErrorNoFreeDiskSpace);
			unreserveAllResources();
			destroy();
		} else {
			repeatRequestAfterError();
		}
	}

	@Override
	public void finishLoadingResources(ArrayList<DownloadFileInfo> list) {
		/* Set relevants flags */
		ready = true;
		loading = false;
		/* Invoke ready event */
		if (invoker != null) {
			invoker.interstitialDidCache(placementId);
		}
		/* Check if was an invoke cache method by show */
		if (showAfterCached) {
			showReadyInterstitial();
		}
	}

	/**
	 * Called when the ad activity ends without the close button; teardown matches tapClose, but
	 * the reward is granted only when a click was accepted by the server.
	 */
	@Override
	public void forceDestroyedActivity() {
		if (invoker != null) {
			invoker.interstitialWindowWillClose(placementId);
		}

		interstitialActivity = null;
		showing = false;
		loading = false;
		ready = false;
		requestShow = false;

		// hide() is called before destroy() because destroy() clears the listener.
		if (listener != null) {
			listener.hide(this);
		}

		unreserveAllResources();
		destroy();

		if (invoker != null) {
			invoker.interstitialWindowDidClose(placementId);
		}
		if (alreadySendTap) {
			if (invoker != null) {
				invoker.interstitialReceiveReward(placementId);
			}
		}
	}

	@Override
	public void resume() {
		// Deregisters on every resume, and a pending retry goes through repeatRequestAfterError,
		// so it waits one more delay before requesting.
		ActivityFactory.getInstance().removeResumeListener(instance);
		if (waitResumeForRequest) {
			waitResumeForRequest = false;
			repeatRequestAfterError();
		}
	}

	@Override
	public void tapClose() {
		// Set first so a click reply arriving during teardown is ignored by click().
		tapClose = true;

		if (invoker != null) {
			invoker.interstitialWindowWillClose(placementId);
		}

		if (interstitialActivity != null) {
			interstitialActivity.finish();
			interstitialActivity = null;
		}

		showing = false;
		loading = false;
		ready = false;
		requestShow = false;

		if (listener != null) {
			listener.hide(this);
		}

		unreserveAllResources();
		destroy();

		// Closing with the button grants the reward whether or not the ad was clicked.
		if (invoker != null) {
			invoker.interstitialWindowDidClose(placementId);
			invoker.interstitialReceiveReward(placementId);
		}
	}

	@Override
	public void tapTarget() {
		// Three cases: a click already accepted opens the target at once; a request in flight
		// makes this a no-op; otherwise a clickAd request is sent.
		if (alreadySendTap) {
			click();
			return;
		}

		if (tapAd) {
			Log.log("Already sent clickAd to the server, wait response.");
			return;
		}
		tapAd = true;

		/* Send request to API */
		service.submit(new Runnable() {
			public void run() {
				try {
					JSONObject jsonRequestClickAd = new JSONObject();
					{
						jsonRequestClickAd.put("appId", Configuration.getInstance().getAppID());
						jsonRequestClickAd.put("randomUID", Configuration.getInstance().getRandomUID());
						jsonRequestClickAd.put("appUserId", Configuration.getInstance().getAppUserId());
						jsonRequestClickAd.put("placementId", placementId);
						// adType is sent as the enum ordinal, not its name.
						jsonRequestClickAd.put("adType", AdType.Interstitial.ordinal());

						if (jsonAd.has("adId")) {
							jsonRequestClickAd.put("adId", jsonAd.getString("adId"));
						}
					}

					JSONObject json = new JSONObject();
					json.put("clickAd", jsonRequestClickAd);

					ResponceEntity response = HTTPRequest.sendRequest(json.toString(), "[InterstitialController][tapTarget]Convert json to string");

					// A failure clears tapAd so the next tap sends the request again.
					if (response == null || response.code != 200) {
						Log.log("[InterstatialController][tapTarget] Error request click ad.");
						tapAd = false;
						return;
					}
					// Set before click() so later taps go straight to click() without another
					// server request.
					alreadySendTap = true;
					click();
					tapAd = false;
				} catch (Exception e) {
					tapAd = false;
					Profiling.sendEvent("Error", "InterstatialController", "tapTarget", e.getMessage());
				}
			}
		});
	}

}
