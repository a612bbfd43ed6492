package com.elderix.sdk.log;

import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

public class StringUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** Lower-case hex MD5 of the UTF-8 bytes, or "" when s is null. */
	public static String md5(String s) {
		if (s == null) return "";
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** The strings of source's array under key; an empty array when it is missing. */
	public static String[] getStringArray(JSONObject source, String key) {
		JSONArray array = (source != null) ? source.optJSONArray(key) : null;
		if (array == null) return new String[0];
		String[] out = new String[array.length()];
		for (int i = 0; i < out.length; i++) out[i] = array.optString(i);
		return out;
	}
}
