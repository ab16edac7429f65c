/*
 * Drives the Interstitial wrapper against a local AdServer that has ads only for the placements it
 * is given. It checks what the game hears, what the server receives and which files stay in the
 * cache. Each test starts the game, a server for "level_end" and "shop" and a new Interstitial
 * with listener "Ads", so Unity messages read as "Ads.method(argument)". Loads and server calls
 * run on other threads, so the tests wait with Game.await for a message, log line or request count
 * instead of reading at once.
 */
package com.mivetro.gurutraffunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageButton;

import com.mivetro.R;
import com.mivetro.constants.Constants;
import com.mivetro.interstitial.InterstitialActivity;
import com.mivetro.utilities.resources.ResourceManager;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.AdServer;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    private Activity game;
    /**
     * The ad server's URL; the image and landing URLs are derived from it by replacing "/api".
     */
    private String serverURL;
    /**
     * Some tests stop it and assign a new one, so tearDown stops whichever instance is current.
     */
    private AdServer server;
    private Interstitial interstitial;

    @Before
    public void setUp() throws Exception {
        game = Game.start();
        serverURL = game.getString(R.string.ad_server_url);
        server = new AdServer(serverURL, "level_end", "shop");
        interstitial = new Interstitial("app-1", "user-1", "Ads");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void awaitUnity(String message) throws InterruptedException {
        // contains() means an identical message that arrived earlier also ends the wait.
        Game.await(message, () -> Game.unityMessages().contains(message));
    }

    /** Android opens the activity that the SDK started. */
    private ActivityController<InterstitialActivity> awaitAd() throws InterruptedException {
        // setup() runs create, start and resume, so the SDK has heard of the creation before the
        // controller is returned.
        return Robolectric.buildActivity(InterstitialActivity.class, Game.awaitStartedActivity(game)).setup();
    }

    private void cache(String placementId) throws InterruptedException {
        // Returns only after the game hears that this placement was cached.
        interstitial.cacheInterstitial(placementId);
        awaitUnity("Ads.interstitialDidCache(" + placementId + ")");
    }

    private File cached(String url) {
        // ResourceManager turns every character but a letter, digit, '.', '-' or '_' into '_';
        // e.g. "a/b:c.png" is stored as "a_b_c.png" in the cache directory.
        return new File(ResourceManager.getInstance().pathToFileFromURL(url));
    }

    private String imageURL(String placementId) {
        // E.g. a URL ending in "host/api" gives "host/ad/level_end.png"; every "/api" in it is
        // replaced.
        return serverURL.replace("/api", "/ad/" + placementId + ".png");
    }

    @Test
    public void cacheDownloadsTheAd() throws Exception {
        cache("level_end");

        assertTrue(interstitial.isReadyInterstital("level_end"));
        assertFalse(interstitial.isReadyInterstital("shop"));
        assertTrue(cached(imageURL("level_end")).exists());
        // The first getInterstitial request must carry the app id given to the constructor and the
        // placement.
        JSONObject request = server.requests("getInterstitial").get(0);
        assertEquals("app-1", request.getString("appId"));
        assertEquals("level_end", request.getString("placementId"));
    }

    @Test
    public void showOpensTheAdAndReportsItWatched() throws Exception {
        cache("level_end");
        interstitial.showInterstitial("level_end");
        assertTrue(interstitial.isRequestShow());
        Intent started = Game.awaitStartedActivity(game);
        // The started intent carries the cached image's path under Constants.FileName.
        assertEquals(cached(imageURL("level_end")).getPath(), started.getStringExtra(Constants.FileName));

        InterstitialActivity ad = Robolectric.buildActivity(InterstitialActivity.class, started).setup().get();

        // The whole message list is compared, so any message added before display fails this test.
        assertEquals(List.of("Ads.interstitialDidCache(level_end)", "Ads.interstitialWindowWillDisplay(level_end)",
                "Ads.interstitialWindowDidDisplay(level_end)"), Game.unityMessages());
        assertNotNull(((ImageButton) ad.findViewById(R.id.fullScreenImageButton)).getDrawable());
        assertNotNull(((ImageButton) ad.findViewById(R.id.closeButton)).getDrawable());
        Game.await("the watched-ad event", () -> server.requests("watchedAd").size() == 1);
        // "ad-level_end" is the id the server gives the level_end ad; the click test checks the
        // same id.
        assertEquals("ad-level_end", server.requests("watchedAd").get(0).getString("adId"));
    }

    @Test
    public void clickReportsToTheServerAndOpensTheTarget() throws Exception {
        // Nothing is cached first, so the show must load the ad itself.
        interstitial.showInterstitial("level_end");
        InterstitialActivity ad = awaitAd().get();

        ad.findViewById(R.id.fullScreenImageButton).performClick();

        Intent target = Game.awaitStartedActivity(game);
        assertEquals(Intent.ACTION_VIEW, target.getAction());
        // The landing page URL is the server URL with "/api" replaced by "/landing/level_end".
        assertEquals(serverURL.replace("/api", "/landing/level_end"), target.getDataString());
        assertTrue(Game.unityMessages().contains("Ads.interstitialDidClick(level_end)"));
        assertEquals("ad-level_end", server.requests("clickAd").get(0).getString("adId"));
    }

    @Test
    public void closeTellsTheGameRewardsAndReleasesTheFiles() throws Exception {
        interstitial.showInterstitial("level_end");
        InterstitialActivity ad = awaitAd().get();

        ad.findViewById(R.id.closeButton).performClick();

        List<String> messages = Game.unityMessages();
        // Only the last three messages are compared, in order: will close, did close, reward.
        assertEquals(List.of("Ads.interstitialWindowWillClose(level_end)", "Ads.interstitialWindowDidClose(level_end)",
                "Ads.interstitialReceiveReward(level_end)"), messages.subList(messages.size() - 3, messages.size()));
        assertTrue(ad.isFinishing());
        assertFalse(interstitial.isRequestShow());
        // No other placement reserves these files, so closing deletes both the image and the close
        // button.
        assertFalse(cached(imageURL("level_end")).exists());
        assertFalse(cached(game.getString(R.string.close_button_url)).exists());
    }

    @Test
    public void emptyPlacementIdIsRefused() {
        interstitial.cacheInterstitial("");
        interstitial.showInterstitial("");

        List<String> logs = Game.logs("MiveTro");
        // Each call only logs its refusal; no show stays requested.
        assertTrue(logs.contains("[MiveTro][cacheInterstitial] Error! PlacementId is nil or empty."));
        assertTrue(logs.contains("[MiveTro][showInterstitial] Error! PlacementId is nil or empty."));
        assertFalse(interstitial.isRequestShow());
    }

    @Test
    public void placementWithoutAdFailsToLoad() throws Exception {
        interstitial.showInterstitial("daily_bonus");

        // The server has no ad for daily_bonus; the error name follows the colon.
        awaitUnity("Ads.interstitialDidFailToLoad(daily_bonus:ErrorNoAds)");
        assertFalse(interstitial.isReadyInterstital("daily_bonus"));
        assertFalse(interstitial.isRequestShow());
    }

    @Test
    public void failedRequestIsSentAgain() throws Exception {
        // With the server stopped the first request fails; cacheInterstitial is called only once,
        // so the cache message proves the SDK sent the request again on its own.
        server.stop();
        interstitial.cacheInterstitial("shop");
        Game.await("the failed request", () -> Game.logs("MiveTro").contains("[InterstatialViewController][requestAd] Error request interstitial ad."));

        server = new AdServer(serverURL, "shop");
        awaitUnity("Ads.interstitialDidCache(shop)");
    }

    @Test
    public void unknownErrorCodeIsRequestedAgain() throws Exception {
        // 7 lies outside AdError's ordinals 0 and 1, so the answer maps to no load error and the
        // request is repeated until NO_AD comes back.
        server.errorCode = 7;
        interstitial.cacheInterstitial("daily_bonus");
        Game.await("the unknown error", () -> Game.logs("MiveTro").stream().anyMatch(line -> line.startsWith("[InterstatialViewController][loadAdResource] Error")));

        server.errorCode = AdServer.NO_AD;
        awaitUnity("Ads.interstitialDidFailToLoad(daily_bonus:ErrorNoAds)");
    }

    @Test
    public void refusedClickNeitherCountsNorOpensTheTarget() throws Exception {
        interstitial.showInterstitial("shop");
        InterstitialActivity ad = awaitAd().get();
        // Stopped after the ad is on screen, so only the click request fails.
        server.stop();

        ad.findViewById(R.id.fullScreenImageButton).performClick();
        Game.await("the refused click", () -> Game.logs("MiveTro").contains("[InterstatialController][tapTarget] Error request click ad."));
        // A refused click must not reach the game; the second click, after a new server starts,
        // must.
        assertFalse(Game.unityMessages().contains("Ads.interstitialDidClick(shop)"));

        server = new AdServer(serverURL, "shop");
        ad.findViewById(R.id.fullScreenImageButton).performClick();
        awaitUnity("Ads.interstitialDidClick(shop)");
    }

    @Test
    public void destroyedAdRewardsOnlyAnAcceptedClick() throws Exception {
        interstitial.showInterstitial("level_end");
        // Destroyed without a tap: the window closes but gives no reward.
        awaitAd().destroy();
        awaitUnity("Ads.interstitialWindowDidClose(level_end)");
        assertFalse(Game.unityMessages().contains("Ads.interstitialReceiveReward(level_end)"));

        interstitial.showInterstitial("shop");
        ActivityController<InterstitialActivity> ad = awaitAd();
        ad.get().findViewById(R.id.fullScreenImageButton).performClick();
        awaitUnity("Ads.interstitialDidClick(shop)");
        // Destroyed after an accepted click: the reward is given.
        ad.destroy();
        awaitUnity("Ads.interstitialReceiveReward(shop)");
    }

    @Test
    public void fileThatAnotherPlacementReservesStays() throws Exception {
        // Both cached placements reserve this close-button file, so it survives the first close
        // and is deleted only at the second, when its count reaches zero.
        File closeButton = cached(game.getString(R.string.close_button_url));
        cache("level_end");
        cache("shop");

        interstitial.showInterstitial("level_end");
        awaitAd().get().findViewById(R.id.closeButton).performClick();
        assertTrue(closeButton.exists());
        assertTrue(cached(imageURL("shop")).exists());

        interstitial.showInterstitial("shop");
        awaitAd().get().findViewById(R.id.closeButton).performClick();
        assertFalse(closeButton.exists());
    }
}
