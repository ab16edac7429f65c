package com.mivetro.utilities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities: which one is current, whether the app is in the foreground, and
 * the creation of the activities that it starts.
 */
public class ActivityFactory implements Application.ActivityLifecycleCallbacks {

	private static ActivityFactory instance;

	public static synchronized ActivityFactory getInstance() {
		if (instance == null) {
			instance = new ActivityFactory();
		}
		return instance;
	}

	private Application application;
	private Activity currentActivity;
	/**
	 * Activities started and not yet stopped. The app is in the foreground while there is one.
	 */
	private int startedActivities = 0;

	private Hashtable<Class<?>, ActivityFactoryListener> createListeners = new Hashtable<Class<?>, ActivityFactoryListener>();
	private CopyOnWriteArrayList<ActivityResumeListener> resumeListeners = new CopyOnWriteArrayList<ActivityResumeListener>();

	/**
	 * Called at start with the game's activity, which is in the foreground then.
	 */
	public void init(Activity activity) {
		if (application != null) {
			application.unregisterActivityLifecycleCallbacks(this);
		}
		application = activity.getApplication();
		application.registerActivityLifecycleCallbacks(this);
		currentActivity = activity;
		startedActivities = 1;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public boolean isRunning() {
		return startedActivities > 0;
	}

	/**
	 * Starts the activity with the properties as extras; the listener hears when it is created.
	 */
	public void createActivity(Class<? extends Activity> activityClass, Hashtable<String, String> properties, ActivityFactoryListener listener) {
		Intent intent = new Intent(currentActivity, activityClass);
		for (Map.Entry<String, String> property : properties.entrySet()) {
			intent.putExtra(property.getKey(), property.getValue());
		}
		createListeners.put(activityClass, listener);
		currentActivity.startActivity(intent);
	}

	public void addResumeListener(ActivityResumeListener listener) {
		resumeListeners.addIfAbsent(listener);
	}

	public void removeResumeListener(ActivityResumeListener listener) {
		resumeListeners.remove(listener);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		ActivityFactoryListener listener = createListeners.remove(activity.getClass());
		if (listener != null) {
			listener.created(activity);
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		startedActivities++;
		// The app comes back to the foreground.
		if (startedActivities == 1) {
			for (ActivityResumeListener listener : resumeListeners) {
				listener.resume();
			}
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		currentActivity = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		startedActivities--;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
