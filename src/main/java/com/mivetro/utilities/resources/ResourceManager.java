package com.mivetro.utilities.resources;

import com.mivetro.utilities.Configuration;

import java.io.File;

/**
 * Downloaded files live in the app's cache, each under a name made from its URL.
 */
public class ResourceManager {

	private static ResourceManager instance;

	public static synchronized ResourceManager getInstance() {
		if (instance == null) {
			instance = new ResourceManager();
		}
		return instance;
	}

	/**
	 * Every character but a letter, a digit, '.', '-' and '_' becomes '_'.
	 */
	public static String convertURLToFileName(String url) {
		return url.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	public String pathToFileFromURL(String url) {
		return getFile(convertURLToFileName(url)).getPath();
	}

	/**
	 * Deletes the file, unless a controller still reserves it.
	 */
	public void removeLink(String fileName) {
		if (!ReserveManager.getInstance().isReserved(fileName)) {
			getFile(fileName).delete();
		}
	}

	private File getFile(String fileName) {
		return new File(Configuration.getInstance().getContext().getCacheDir(), fileName);
	}
}
