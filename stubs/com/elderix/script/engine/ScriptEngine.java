package com.elderix.script.engine;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the provider-script engine. It runs a plain declarative script:
 * {"functionName": {"calls": [{"method": ..., "params": {...}}], "retValue": {...}}}. invoke makes
 * each host call in turn and answers {"retValue": ...}. In call params and the retValue, a string
 * "$name" stands for the invocation's parameter "name" (or the whole parameters for "$params").
 */
public class ScriptEngine {
	private ScriptHost host;
	private JSONObject script = new JSONObject();

	public void setHost(ScriptHost host) {
		this.host = host;
	}

	public void load(JSONObject script) {
		this.script = script;
	}

	public JSONObject invoke(String name, JSONObject params) throws Exception {
		JSONObject function = script.optJSONObject(name);
		JSONObject args = (params != null) ? params : new JSONObject();
		JSONObject output = new JSONObject();
		if (function == null) {
			output.put("retValue", new JSONObject().put("action", "NOP"));
			return output;
		}
		JSONArray calls = function.optJSONArray("calls");
		for (int i = 0; calls != null && i < calls.length(); i++) {
			JSONObject call = calls.getJSONObject(i);
			host.call(call.getString("method"), (JSONObject) resolve(call.optJSONObject("params"), args));
		}
		JSONObject retValue = function.optJSONObject("retValue");
		output.put("retValue", retValue != null ? resolve(retValue, args) : new JSONObject().put("action", "NOP"));
		return output;
	}

	private static Object resolve(Object value, JSONObject args) throws Exception {
		if (value instanceof String && ((String) value).startsWith("$")) {
			String key = ((String) value).substring(1);
			return key.equals("params") ? args : args.opt(key);
		}
		if (value instanceof JSONObject) {
			JSONObject in = (JSONObject) value;
			JSONObject out = new JSONObject();
			for (Iterator<String> it = in.keys(); it.hasNext();) {
				String key = it.next();
				out.put(key, resolve(in.get(key), args));
			}
			return out;
		}
		if (value == null) return new JSONObject();
		return value;
	}
}
