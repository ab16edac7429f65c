package com.mivetro.utilities.resources;

/**
 * One file to download: its URL, where it goes, and whether a copy already there is loaded again.
 */
public class DownloadFileInfo {

	public final String url;
	public final String path;
	public final boolean reload;

	public DownloadFileInfo(String url, String path, boolean reload) {
		this.url = url;
		this.path = path;
		this.reload = reload;
	}
}
