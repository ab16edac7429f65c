/*
 * Reports from an interstitial controller: a load error, or hiding.
 */
package com.mivetro.interstitial;

import com.mivetro.AdError;

public interface InterstitialControllerListener {

	void error(InterstitialController interstatial, AdError error);

	void hide(InterstitialController interstatial);
}
