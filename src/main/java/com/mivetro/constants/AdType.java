package com.mivetro.constants;

/**
 * Ad formats. The ordinal is sent to the server.
 */
public enum AdType {
	Interstitial
}
