/*
 * Parses the serving document. The provider and unit arrays are fed entry by entry to
 * ProviderConfig.parse and UnitConfig.parse, while inventories and app are kept as raw JSON.
 * Entries those parsers reject come back as null and are skipped. A missing top-level key, or an
 * array element that is not an object, makes the whole parse log and return null.
 */
package com.elderix.sdk.config;

import android.util.SparseArray;

import com.elderix.sdk.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServingConfig
{
    public SparseArray<ProviderConfig> providers;
    public SparseArray<List<UnitConfig>> units;
    public  JSONArray inventories;
    public JSONObject app;

    public static ServingConfig parse(JSONObject json) {
        ServingConfig config = null;

        do {
            try {
                config = new ServingConfig();

                JSONArray rawProviders = json.getJSONArray("providers");
                JSONArray rawUnits = json.getJSONArray("units");
                config.inventories = json.getJSONArray("inventories");
                config.app = json.getJSONObject("app");

                config.providers = new SparseArray<>();
                for (int i = 0 ; i < rawProviders.length() ; i++) {
                    // getJSONObject throws on a non-object element, which reaches the outer catch
                    // and discards the whole config.
                    ProviderConfig providerConfig = ProviderConfig.parse(rawProviders.getJSONObject(i));

                    if (providerConfig != null) {
                        // Keyed by provider id, so a later entry with the same id replaces the
                        // earlier one.
                        config.providers.put(providerConfig.providerId, providerConfig);
                    }
                }

                // Units are grouped by the provider they belong to
                config.units = new SparseArray<>();
                for (int i = 0 ; i < rawUnits.length() ; i++) {
                    UnitConfig unitConfig = UnitConfig.parse(rawUnits.getJSONObject(i));

                    if (unitConfig != null) {
                        // A list is created the first time a provider id is seen. For example,
                        // units with provider ids 3, 3 and 7 leave two units under 3 and one under
                        // 7. Units whose provider id has no entry in providers are still kept.
                        if (config.units.get(unitConfig.providerId) == null) {
                            config.units.put(unitConfig.providerId, new ArrayList<UnitConfig>());
                        }

                        config.units.get(unitConfig.providerId).add(unitConfig);
                    }
                }

            } catch (Exception e) {
                config = null;
                Logger.exception(e);
            }
        }
        while (false);

        return config;
    }
}
