/*
 * Parses one unit JSON object and keeps the source object itself in json, next to the extracted
 * ids, weights and props. Any missing or mistyped key makes parse log and return null.
 */
package com.elderix.sdk.config;

import com.elderix.sdk.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnitConfig
{
    public int providerId;
    public int unitId;
    public JSONArray weights;
    public JSONObject props;
    public JSONObject json;

    public static UnitConfig parse(JSONObject json) {
        UnitConfig config = null;

        do {
            try {

                config = new UnitConfig();
                // Set before the key reads, but if a later read fails, the catch discards it
                // together with the rest of the config.
                config.json = json;
                config.providerId = json.getInt("provider_id");
                config.unitId = json.getInt("unit_id");
                config.weights = json.getJSONArray("weights");
                config.props = json.getJSONObject("props");

            } catch (Exception e) {
                config = null;
                Logger.exception(e);
            }
        }
        while (false);

        return config;
    }
}
