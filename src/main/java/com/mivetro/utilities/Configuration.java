package com.mivetro.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivetro.R;

import java.util.UUID;

/**
 * What the SDK knows of the game: the ids that the game gives at start, a random UID made once per
 * install, and the server's addresses from the app's resources.
 */
public class Configuration {

	private static final String PREFERENCES = "mivetro";
	private static final String KEY_RANDOM_UID = "randomUID";

	private static Configuration instance;

	public static synchronized Configuration getInstance() {
		if (instance == null) {
			instance = new Configuration();
		}
		return instance;
	}

	private Context context;
	private String appID;
	private String appUserId;
	private String randomUID;

	public void init(Context context, String appID, String appUserId) {
		this.context = context.getApplicationContext();
		this.appID = appID;
		this.appUserId = appUserId;

		SharedPreferences preferences = this.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		randomUID = preferences.getString(KEY_RANDOM_UID, null);
		if (randomUID == null) {
			randomUID = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_RANDOM_UID, randomUID).commit();
		}
	}

	public Context getContext() {
		return context;
	}

	public String getAppID() {
		return appID;
	}

	public String getAppUserId() {
		return appUserId;
	}

	public String getRandomUID() {
		return randomUID;
	}

	/**
	 * The orientation of the activity on screen, as Configuration.ORIENTATION_* gives it.
	 */
	public int getCurrentOrientation() {
		return ActivityFactory.getInstance().getCurrentActivity().getResources().getConfiguration().orientation;
	}

	public String getCloseButtonURL() {
		return context.getString(R.string.close_button_url);
	}

	public String getServerURL() {
		return context.getString(R.string.ad_server_url);
	}
}
