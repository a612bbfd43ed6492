package com.elderix.script.engine;

import org.json.JSONObject;

/**
 * Stand-in for the provider-script library's host interface: the functions a script may call.
 */
public interface ScriptHost {
	JSONObject call(String method, JSONObject params);
}
