package com.mivetro.utilities.resources;

import com.mivetro.utilities.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads a list of files on a thread of its own, then tells the listener, from that thread,
 * that all are there or what the first error was.
 */
public class ArrayLoaderHelper {

	private ArrayList<DownloadFileInfo> files = new ArrayList<DownloadFileInfo>();

	private IArrayLoaderHelperListener listener;
	public void setListener(IArrayLoaderHelperListener listener) {
		this.listener = listener;
	}

	/**
	 * Unless reload is set, a file that an earlier load left in place is not downloaded again.
	 */
	public void addNewForLoad(String url, boolean reload) {
		files.add(new DownloadFileInfo(url, ResourceManager.getInstance().pathToFileFromURL(url), reload));
	}

	public void startLoad() {
		new Thread(new Runnable() {
			public void run() {
				for (DownloadFileInfo file : files) {
					LoadError error = load(file);
					if (error != null) {
						IArrayLoaderHelperListener current = listener;
						if (current != null) {
							current.errorLoadingResourcesByHelper(error);
						}
						return;
					}
				}
				IArrayLoaderHelperListener current = listener;
				if (current != null) {
					current.finishLoadingResources(files);
				}
			}
		}).start();
	}

	/**
	 * One download at a time, so that two helpers loading the same URL write the file once.
	 */
	private static synchronized LoadError load(DownloadFileInfo file) {
		File target = new File(file.path);
		if (target.exists() && !file.reload) {
			return null;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(file.url).openConnection();
			if (connection.getResponseCode() != 200) {
				Log.log("[ArrayLoaderHelper][load] Error download " + file.url + ": HTTP " + connection.getResponseCode());
				return LoadError.ErrorDownload;
			}
			if (connection.getContentLengthLong() > target.getParentFile().getUsableSpace()) {
				return LoadError.ErrorNoFreeSpace;
			}
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
			}
			return null;
		} catch (IOException e) {
			Log.log("[ArrayLoaderHelper][load] Error download " + file.url + ": " + e.getMessage());
			// A half-written file must not pass for a downloaded one.
			target.delete();
			return LoadError.ErrorDownload;
		}
	}
}
