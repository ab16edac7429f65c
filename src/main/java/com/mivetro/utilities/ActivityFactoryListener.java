/*
 * Hears, once, that an activity ActivityFactory started was created.
 */
package com.mivetro.utilities;

import android.app.Activity;

public interface ActivityFactoryListener {

	void created(Activity createdActivity);
}
