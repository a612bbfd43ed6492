/*
 * Turns one provider JSON object into a ProviderConfig whose fields copy its keys. parse returns
 * null and logs the exception when any of the five keys is missing or has the wrong type, so
 * callers must check for null.
 */
package com.elderix.sdk.config;

import com.elderix.sdk.log.Logger;

import org.json.JSONObject;

public class ProviderConfig
{
    public JSONObject props;
    public int providerId;
    public String url;
    public String type;
    public long updatedTime;

    private ProviderConfig() {
    }

    public static ProviderConfig parse(JSONObject json) {
        ProviderConfig config = null;

        do {
            try {
                config = new ProviderConfig();

                config.providerId = json.getInt("provider_id");
                config.url = json.getString("url");
                config.updatedTime = json.getLong("updated_time");
                config.type = json.getString("type");
                config.props = json.getJSONObject("props");
                // Writes the id into the props object read from the input, so the caller's JSON
                // object also gains a provider_id key.
                config.props.put("provider_id", config.providerId);
            } catch (Exception e) {
                // Dropping the partly filled object means a caller gets either a complete config
                // or null.
                config = null;
                Logger.exception(e);
            }
        }
        while (false);

        return config;
    }
}
