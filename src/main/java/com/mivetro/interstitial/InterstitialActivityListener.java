/*
 * The three events an interstitial activity reports to its listener.
 */
package com.mivetro.interstitial;

public interface InterstitialActivityListener {

	void tapClose();

	void tapTarget();

	void forceDestroyedActivity();
}
