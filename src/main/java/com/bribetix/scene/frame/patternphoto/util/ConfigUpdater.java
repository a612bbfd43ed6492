/*
 * Fetches the remote scene configuration and schedules its periodic refresh. fetchConfiguration
 * builds a GET request from buildConfigUrl, parses a non-empty response into a SceneConfig and
 * saves it. scheduleConfigUpdate sets a repeating alarm that broadcasts update_configuration every
 * four hours.
 */
package com.bribetix.scene.frame.patternphoto.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bribetix.scene.frame.patternphoto.data.SceneConfig;
import com.bribetix.scene.frame.patternphoto.http.CachedStringRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUpdater {
	private static String buildConfigUrl(Context context) {
		String url = "https://api1.diyconfig.example/v1/diylocker/configuration?";
		try {
			// Fills the three placeholders with the version code, the hashed device id and the
			// country code. If any step throws, for example when a null value is passed to
			// replace, the bare URL without parameters is returned.
			url = "https://api1.diyconfig.example/v1/diylocker/configuration?version_code={0}&device_id={1}&campaign={2}"
					.replace(
							"{0}",
							String.valueOf(CommonUtils.getAppVersionCode(context,
									context.getPackageName())))
					.replace("{1}", CommonUtils.getAndroidIdHash(context))
					.replace("{2}", CommonUtils.getCountryCode(context));
		} catch (Exception exception) {
			// Ignore exception.
		}
		return url;
	}

	public static void fetchConfiguration(final Context context) {

		String url = buildConfigUrl(context);
		CachedStringRequest request = new CachedStringRequest(
				0, // GET
				url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Empty bodies, malformed JSON and network errors are all ignored, which
						// leaves any saved configuration as it was.
						if (!TextUtils.isEmpty(response)) {
							try {
								JSONObject jsonObj = new JSONObject(response);
								SceneConfig config = new SceneConfig(jsonObj);
								config.save(context);
							} catch (JSONException e) {

							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});

		// Tagging with the class name lets the queue cancel all pending configuration requests by
		// that one tag.
		request.setTag((Object) ConfigUpdater.class.getName());
		VolleyManager.getInstance().getRequestQueue().add(request);
	}

	public static void scheduleConfigUpdate(Context context) {
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		if (manager != null) {
			// First fires at once, then every 4 × 60 × 60 × 1000 = 14,400,000 ms. Calling again
			// replaces the alarm, because the PendingIntent matches.
			manager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
					4 * 60 * 60 * 1000, createUpdatePendingIntent(context));
		}
	}

	private static PendingIntent createUpdatePendingIntent(Context context) {
		Intent intent = new Intent(Constants.update_configuration);
		// The fixed request code 0 and FLAG_UPDATE_CURRENT make every call return a matching
		// PendingIntent, so rescheduling replaces the alarm rather than adding another.
		return PendingIntent.getBroadcast(context, // context
				0, // requestCode
				intent, // intent
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
