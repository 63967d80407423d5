/*
 * Stand-in hospital server (stands in for the hospital's cloud, which can't be had here): one request as
 * the server's APIs see it.
 */
package com.wellebex.standin;

import org.json.JSONObject;

public class Ctx {
	/** the request body (request_type, request_entity, ...) */
	public final JSONObject req;
	/** the path after the base address: "api" for numbered requests, else the handler's serverUrl() */
	public final String path;
	/** the signed-in user's id, or null when the session is anonymous or unknown */
	public final String user;
	/** "http://host:port/" as the client reached the server, for the absolute URLs of files and pages */
	public final String base;
	/** the whole in-memory store, seeded from the data files; APIs read and change it */
	public final JSONObject data;

	public Ctx(JSONObject req, String path, String user, String base, JSONObject data) {
		this.req = req;
		this.path = path;
		this.user = user;
		this.base = base;
		this.data = data;
	}

	public int type() {
		return req.optInt("request_type");
	}

	public JSONObject entity() {
		JSONObject e = req.optJSONObject("request_entity");
		return null == e ? new JSONObject() : e;
	}
}
