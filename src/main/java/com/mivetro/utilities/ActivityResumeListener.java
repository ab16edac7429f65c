/*
 * Hears that the app came back to the foreground.
 */
package com.mivetro.utilities;

public interface ActivityResumeListener {

	void resume();
}
