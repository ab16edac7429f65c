/*
 * Called on the loader's thread: with the first error, or all files.
 */
package com.mivetro.utilities.resources;

import java.util.ArrayList;

public interface IArrayLoaderHelperListener {

	void errorLoadingResourcesByHelper(LoadError errorType);

	void finishLoadingResources(ArrayList<DownloadFileInfo> list);
}
