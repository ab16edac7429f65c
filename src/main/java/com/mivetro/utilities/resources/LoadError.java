/*
 * Kinds of download failure that ArrayLoaderHelper passes to its listener.
 */
package com.mivetro.utilities.resources;

public enum LoadError {
	ErrorNoFreeSpace,
	ErrorDownload
}
