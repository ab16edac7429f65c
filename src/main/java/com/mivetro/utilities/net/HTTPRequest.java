package com.mivetro.utilities.net;

import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class HTTPRequest {

	/**
	 * POSTs the JSON to the ad server and waits for the answer. Returns null, after logging the
	 * message, when the request fails.
	 */
	public static ResponceEntity sendRequest(String json, String errorMessage) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(Configuration.getInstance().getServerURL()).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

			try (OutputStream out = connection.getOutputStream()) {
				out.write(json.getBytes("UTF-8"));
			}

			ResponceEntity response = new ResponceEntity();
			response.code = connection.getResponseCode();
			if (response.code == 200) {
				try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
					if (scanner.hasNext()) {
						response.data = new JSONObject(scanner.next());
					}
				}
			}
			connection.disconnect();
			return response;
		} catch (Exception e) {
			Log.log(errorMessage + " Error = " + e.getMessage());
			return null;
		}
	}

	/**
	 * The same, off the calling thread, for events whose answer nobody waits for.
	 */
	public static void sendRequestInBackground(final String json, final String errorMessage) {
		new Thread(new Runnable() {
			public void run() {
				sendRequest(json, errorMessage);
			}
		}).start();
	}
}
