package com.mivetro;

/**
 * Load errors. The ordinal is the error code that the ad server answers.
 */
public enum AdError {
	ErrorNoFreeDiskSpace,
	ErrorNoAds
}
