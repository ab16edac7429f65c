package com.mivetro.utilities.net;

import org.json.JSONObject;

/**
 * The server's answer: the HTTP status and, for a 200 with a body, the body as JSON.
 */
public class ResponceEntity {

	public int code;
	public JSONObject data;
}
