/*
 * Builds and posts the notification for an intent prepared by NotificationPushReceiver or
 * delivered by its alarm. onReceive hands the work to a background AsyncTask, because building may
 * download an image, and finishes the broadcast once posting ends. buildNotification reads each
 * field from the intent extras with a default, resolves icons, sounds, layouts and colors by
 * resource name in the app package, and falls back to defaults when a name is missing or
 * unresolved. It wires a tap to open the Unity activity and each JSON button to ButtonReceiver,
 * all carrying the same id, event and user fields.
 */
package com.zenvetix.rd.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {

	// Downloads the image used as the large notification icon
	private Bitmap getBitmapFromUrl(String imageUrl) {
		try {
			// A blocking HTTP fetch; it is only reached from doInBackground, so it stays off the
			// main thread.
			HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
			connection.setDoInput(true);
			connection.connect();
			try (InputStream input = connection.getInputStream()) {
				return BitmapFactory.decodeStream(input);
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A failed download yields null, which is passed straight to setLargeIcon.
			return null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Logger.LogInfo("NotificationReciever.onReceive(), package: "+context.getPackageName());
		// Building moves off the calling thread because it may download an image. The broadcast
		// stays pending until the notification is posted.
		new NotificationOperation().execute(context, intent, goAsync());
	}

	/**
	 * Builds the notification to be shown to the user.
	 * @param context the context this notification was given to display on.
	 * @param intent the main intent that was used to create the notification.
	 */
	private void buildNotification(Context context, Intent intent) {

		Logger.LogInfo("NotificationReciever.buildNotification(), package: "+context.getPackageName());

		// Logs every extra for debugging; getExtras can be null for an intent without extras.
		Bundle extras = intent.getExtras();
		if(extras != null) {
			for (String dataKey : extras.keySet()) {
				Logger.LogInfo("buildNotification " + dataKey + " : "+(extras.get(dataKey) != null ? extras.get(dataKey) : "NULL"));
			}
		}

		// Defaults apply when an extra is absent: id 1, user 0, auto-cancel true, alert-once
		// false.
		int id = intent.getIntExtra(Constants.ID_KEY, 1);
		String eventType = intent.getStringExtra(Constants.EVENT_TYPE_KEY);
		String eventData = intent.getStringExtra(Constants.EVENT_DATA_KEY);
		long uid = intent.getLongExtra(Constants.USER_ID_KEY, 0);
		String title = intent.getStringExtra(Constants.TITLE_KEY);
		String titleColor = intent.getStringExtra(Constants.TITLE_COLOR_KEY);
		String body = intent.getStringExtra(Constants.BODY_KEY);
		String bodyColor = intent.getStringExtra(Constants.BODY_COLOR_KEY);
		String smallIcon = intent.getStringExtra(Constants.SMALL_ICON_KEY); // Small notification icon in status bar
		String bigIcon = intent.getStringExtra(Constants.BIG_ICON_KEY); // Large icon in push notification
		String imageUrl = intent.getStringExtra(Constants.IMAGE_URL_KEY); // Large icon in push notification
		String background = intent.getStringExtra(Constants.BACKGROUND_KEY);
		String channelId = intent.getStringExtra(Constants.CHANNEL_ID_KEY);
		String channelName = intent.getStringExtra(Constants.CHANNEL_NAME_KEY);
		String ticker = intent.getStringExtra(Constants.TICKER_KEY);
		int defaults = intent.getIntExtra(Constants.DEFAULTS_KEY, 0);
		boolean autoCancel = intent.getBooleanExtra(Constants.AUTOCANCEL_KEY, true);
		String soundKey = intent.getStringExtra(Constants.SOUND_KEY);
		long[] vibro = intent.getLongArrayExtra(Constants.VIBRO_KEY);
		long when = intent.getLongExtra(Constants.WHEN_KEY, 0);
		int number = intent.getIntExtra(Constants.NUMBER_KEY, 0);
		boolean onlyAlertOnce = intent.getBooleanExtra(Constants.ALERT_ONCE_KEY, false);
		String unityClass = intent.getStringExtra(Constants.CLASS_KEY);
		String group = intent.getStringExtra(Constants.GROUP_KEY);
		String sortKey = intent.getStringExtra(Constants.SORT_KEY);
		// Use one of your custom layout (it must be placed in res/layout directory)
		boolean useCustomLayout = intent.getBooleanExtra(Constants.USE_CUSTOM_LAYOUT_KEY, false);

		// IsRemote check
		boolean isRemote = intent.getBooleanExtra(Constants.REMOTE_KEY, false);


		// Unity activity name
		Class<?> unityActivity = null;

		// An empty class name falls back to the Unity class; if the name still cannot be loaded,
		// unityActivity stays null.
		if (nullOrEmpty(unityClass)) {
			unityClass = Constants.UNITY_CLASS;
		}

		Logger.LogInfo("Unity class: "+unityClass);
		try {
			unityActivity = Class.forName(unityClass);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		Logger.LogInfo("Unity class activity: " + (unityActivity != null));

		Resources res = context.getResources();
		Notification.Builder builder = null;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// The notification always goes on the default channel, created with high importance the
		// first time it does not exist.
		NotificationChannel mChannel = notificationManager.getNotificationChannel(Constants.DEFAULT_CHANNEL_ID);

		if (mChannel == null) {
			mChannel = new NotificationChannel(Constants.DEFAULT_CHANNEL_ID, Constants.DEFAULT_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(mChannel);
		}
		builder = new Notification.Builder(context, mChannel.getId());

		Intent appIntent = new Intent(context, unityActivity);
		appIntent.putExtra(Constants.ID_KEY, id);
		appIntent.putExtra(Constants.EVENT_TYPE_KEY, eventType);
		appIntent.putExtra(Constants.EVENT_DATA_KEY, eventData);
		appIntent.putExtra(Constants.USER_ID_KEY, uid);
		// The tap intent uses the notification id as request code with FLAG_UPDATE_CURRENT, so
		// notifications sharing an id share one PendingIntent whose extras come from the latest
		// build.
		PendingIntent appPendingIntent = PendingIntent.getActivity(context, id, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

		// Resolves the default icon first so it is in place if the requested name resolves to 0
		// below.
		int notificationSmallIcon = res.getIdentifier(Constants.DEFAULT_ICON, Constants.DRAWABLE_TYPE, context.getPackageName());

		if (nullOrEmpty(title)) {
			Logger.LogWarning("Notification title is null or empty, Using default instead");
			title = Constants.DEFAULT_TITLE;
		}

		if (nullOrEmpty(body)) {
			Logger.LogWarning("Notification body is null or empty, Using default instead");
			body = Constants.DEFAULT_BODY;
		}

		if (nullOrEmpty(smallIcon)) {
			Logger.LogWarning("Notification small icon name is null or empty, Using default instead");
			smallIcon = Constants.DEFAULT_ICON;
		}

		int iconId = res.getIdentifier(smallIcon, Constants.DRAWABLE_TYPE, context.getPackageName());
		if (iconId == 0) {
			Logger.LogWarning("Small icon (" + smallIcon + ") can't be found in drawable folders. Using default icon instead");
		}
		else {
			notificationSmallIcon = iconId;
		}

		// These extras travel with the posted notification itself, separately from the tap and
		// button intents.
		Bundle notificationBundle = new Bundle();
		notificationBundle.putInt(Constants.ID_KEY, id);
		notificationBundle.putString(Constants.EVENT_TYPE_KEY, eventType);
		notificationBundle.putString(Constants.EVENT_DATA_KEY, eventData);
		notificationBundle.putLong(Constants.USER_ID_KEY, uid);
		notificationBundle.putBoolean(Constants.REMOTE_KEY, isRemote);

		builder.setExtras(notificationBundle)
				.setContentTitle(title)
				.setContentText(body)
				.setSmallIcon(notificationSmallIcon)
				.setAutoCancel(autoCancel)
				.setOnlyAlertOnce(onlyAlertOnce)
				.setContentIntent(appPendingIntent);

		if (!nullOrEmpty(ticker)) builder.setTicker(ticker);

		if (vibro != null) builder.setVibrate(vibro);

		// A when of 0 means unset, so the builder's own timestamp is kept.
		if (when != 0) {
			builder.setShowWhen(true);
			builder.setWhen(when);
		}

		if (defaults != 0)
			builder.setDefaults(defaults);

		if (number != 0)
			builder.setNumber(number);

		if (!nullOrEmpty(group)) {
			builder.setGroup(group);
		}

		if (!nullOrEmpty(sortKey)) {
			builder.setSortKey(sortKey);
		}

		// A download URL takes precedence over a bundled large-icon name; the bundled icon is used
		// only when no URL is given.
		if (!nullOrEmpty(imageUrl)) {
			builder.setLargeIcon(getBitmapFromUrl(imageUrl));

		} else if (!nullOrEmpty(bigIcon)) {
			int largeIconId = res.getIdentifier(bigIcon, Constants.DRAWABLE_TYPE, context.getPackageName());
			if (largeIconId == 0) {
				Logger.LogError("Large icon (" + bigIcon + ") can't be found in drawable folders.");
			} else {
				builder.setLargeIcon(BitmapFactory.decodeResource(res, largeIconId));
			}
		}

		// Sound
		if (!nullOrEmpty(soundKey)) {
			int soundId = res.getIdentifier(soundKey, Constants.RAW_TYPE, context.getPackageName());
			if (soundId == 0) {
				Logger.LogError("Sound resource (" + soundKey + ") can't be found in raw folder");
			} else {
				Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);
				builder.setSound(uri);
			}
		}

		// The custom views rely on layouts and view ids found by name; ids resolved here are
		// reused by the expanded layout.
		if (useCustomLayout) {


			int smallLayoutId = res.getIdentifier(Constants.SMALL_LAYOUT, Constants.LAYOUT_TYPE, context.getPackageName());
			RemoteViews smallLayoutView = new RemoteViews(context.getPackageName(), smallLayoutId);

			// Set resources
			int smallContentTitleId = res.getIdentifier(Constants.CONTENT_TITLE_LAYOUT, Constants.ID_TYPE, context.getPackageName());
			int smallContentTextId = res.getIdentifier(Constants.CONTENT_TEXT_LAYOUT, Constants.ID_TYPE, context.getPackageName());
			int smallIconId = res.getIdentifier(Constants.SMALL_ICON_LAYOUT, Constants.ID_TYPE, context.getPackageName());
			int backgroundImageId = res.getIdentifier(Constants.APP_BACKGROUND_LAYOUT, Constants.ID_TYPE, context.getPackageName());
			int smallContentWhenId = res.getIdentifier(Constants.CONTENT_WHEN_LAYOUT, Constants.ID_TYPE, context.getPackageName());

			// Background
			if (!nullOrEmpty(background)) {
				int backgroundId = res.getIdentifier(background, Constants.DRAWABLE_TYPE, context.getPackageName());
				if (backgroundId != 0) {
					smallLayoutView.setImageViewResource(backgroundImageId, backgroundId);
				}
			}

			// Small icon
			int smallIconSourceId = res.getIdentifier(smallIcon, Constants.DRAWABLE_TYPE, context.getPackageName());
			if (smallIconSourceId != 0) {
				smallLayoutView.setImageViewResource(smallIconId, smallIconSourceId);
			}

			smallLayoutView.setTextViewText(smallContentTitleId, title);
			smallLayoutView.setTextViewText(smallContentTextId, body);

			// Colors
			if (nullOrEmpty(titleColor)) titleColor = "title_color";
			if (nullOrEmpty(bodyColor)) bodyColor = "body_color";

			// Without explicit color names, the resources named "title_color" and "body_color" are
			// looked up.
			int smallTitleColorId = res.getIdentifier(titleColor, Constants.COLOR_TYPE, context.getPackageName());
			int smallTextColorId = res.getIdentifier(bodyColor, Constants.COLOR_TYPE, context.getPackageName());

			// A missing color resource (id 0) or a resolved value of 0 leaves the layout's own color
			// in place.
			int smallTitleColor = smallTitleColorId != 0 ? res.getColor(smallTitleColorId, null) : 0;
			if (smallTitleColor != 0) smallLayoutView.setTextColor(smallContentTitleId, smallTitleColor);

			int smallTextColor = smallTextColorId != 0 ? res.getColor(smallTextColorId, null) : 0;
			if (smallTextColor != 0) smallLayoutView.setTextColor(smallContentTextId, smallTextColor);

			builder.setCustomContentView(smallLayoutView);

			int largeImageId = res.getIdentifier(Constants.BIG_ICON_LAYOUT, Constants.ID_TYPE, context.getPackageName());

			// An expanded layout is attached only when bigIcon names an existing drawable;
			// otherwise only the collapsed custom view is set.
			if (!nullOrEmpty(bigIcon)) {

				int bigImageId = res.getIdentifier(bigIcon, Constants.DRAWABLE_TYPE, context.getPackageName());
				if (bigImageId != 0) {

					int largeLayoutId = res.getIdentifier(Constants.LARGE_LAYOUT, Constants.LAYOUT_TYPE, context.getPackageName());
					RemoteViews largeLayoutView = new RemoteViews(context.getPackageName(), largeLayoutId);

					// Content image
					largeLayoutView.setImageViewResource(largeImageId, bigImageId);

					if (!nullOrEmpty(background)) {
						int backgroundResId = res.getIdentifier(background, Constants.DRAWABLE_TYPE, context.getPackageName());
						largeLayoutView.setImageViewResource(backgroundImageId, backgroundResId);
					}

					// Icon
					largeLayoutView.setImageViewResource(smallIconId, smallIconSourceId);
					largeLayoutView.setTextViewText(smallContentTitleId, title);
					largeLayoutView.setTextViewText(smallContentTextId, body);

					// Colors
					if (smallTitleColor != 0) largeLayoutView.setTextColor(smallContentTitleId, smallTitleColor);
					if (smallTextColor != 0) largeLayoutView.setTextColor(smallContentTextId, smallTextColor);

					// Apply layout
					builder.setCustomBigContentView(largeLayoutView);
				}
			}
		}

		// Each button is a JSON object with a title and the data that ButtonReceiver hands on.
		String buttons = intent.getStringExtra(Constants.BUTTONS_KEY);
		if (nullOrEmpty(buttons)) {
			Logger.LogInfo("Buttons: null");
		} else {
			try {
				JSONArray buttonList = new JSONArray(buttons);
				for (int i = 0; i < buttonList.length(); i++) {
					JSONObject button = buttonList.getJSONObject(i);
					Intent buttonIntent = new Intent(context, ButtonReceiver.class);
					// A distinct action per index keeps button intents from matching each other,
					// so each PendingIntent keeps its own extras.
					buttonIntent.setAction(String.format(Constants.ACTION_ID_FMT, i));
					buttonIntent.putExtra(Constants.ID_KEY, id);
					buttonIntent.putExtra(Constants.AUTOCANCEL_KEY, autoCancel);
					buttonIntent.putExtra(Constants.EVENT_TYPE_KEY, eventType);
					buttonIntent.putExtra(Constants.EVENT_DATA_KEY, eventData);
					buttonIntent.putExtra(Constants.USER_ID_KEY, uid);
					buttonIntent.putExtra(Constants.BUTTON_DATA_KEY, button.optString(Constants.DATA_KEY));
					buttonIntent.putExtra(Constants.REMOTE_KEY, isRemote);
					// Request codes are id + i, e.g. id 7 with three buttons gives 7, 8 and 9.
					PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(context, id + i, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
					builder.addAction(new Notification.Action.Builder(null, button.optString(Constants.TITLE_KEY), buttonPendingIntent).build());
				}
			} catch (JSONException e) {
				Logger.LogError("Buttons can't be read: " + e.getMessage());
			}
		}

		Logger.LogInfo("notify!");
		// Posting under an id already shown replaces that notification.
		notificationManager.notify(id, builder.build());
	}

	private boolean nullOrEmpty(String str) {
		return (str == null || str.isEmpty());
	}

	/**
	 * Expects params in order: Context, Intent, PendingResult.
	 */
	private class NotificationOperation extends AsyncTask<Object, String, String>{
		@Override
		protected String doInBackground(Object...types){

			Context context = (Context)types[0];
			Intent intent = (Intent)types[1];
			// Null when onReceive is called directly rather than for a broadcast.
			PendingResult pendingResult = (PendingResult)types[2];
			try {
				buildNotification(context,intent);
			} finally {
				// Finishing in finally ends the broadcast even when building throws.
				if (pendingResult != null) pendingResult.finish();
			}

			return null;
		}
		@Override
		protected void onPreExecute(){}
	}
}
