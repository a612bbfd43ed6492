/*
 * Decides when each locally stored remote configuration needs refreshing, and loads those files
 * from a FileConfigStore as parsed models. Time-based checks compare a stored file's modified time
 * with an interval from SdkConfig2, using an absolute difference so a clock moved backwards also
 * triggers a refresh. Version-based checks compare an object's updated time with the time
 * announced in SdkConfig2. Each loader reads a named file and returns null when it is absent or
 * fails to parse.
 */
package com.elderix.sdk.ratio;

import com.elderix.sdk.config2.SdkConfig;
import com.elderix.sdk.config2.SdkConfig2;
import com.elderix.sdk.log.Logger;
import com.elderix.sdk.model.AdConfig;
import com.elderix.sdk.model.GeoInfo;
import com.elderix.sdk.model.TagSetting;

import org.json.JSONObject;

public class CacheConfigStore {
  private FileConfigStore store = null;

  public CacheConfigStore(FileConfigStore store) {
    this.store = store;
  }

  /**
   * A null config is always stale; with an interval of 60000 and a file 90000 ms old, the result
   * is true.
   */
  public boolean isServingCfgStale(long currentTime, SdkConfig2 config) {
    return config == null
        || Math.abs(currentTime - this.store.getModifiedTime(".serving_cfg"))
            > config.getCheckInterval();
  }

  /**
   * Stale only when serving is on and a placement URL exists; a missing stored config counts as
   * time 0, so any positive announced time makes it stale.
   */
  public boolean isPhConfigStale(SdkConfig2 sdkConfig, AdConfig phConfig) {
    boolean isServingPhConfig =
        sdkConfig == null
            ? false
            : (sdkConfig.isServingEnabled() && sdkConfig.getPlacementHierarchyUrl() != null);

    if (!isServingPhConfig) {
      return false;
    }

    long phConfigTime = phConfig == null ? 0 : phConfig.getUpdatedTime();
    return phConfigTime < sdkConfig.getPlacementUpdatedTime();
  }

  public boolean isGeoInfoStale(
      long currentTime, SdkConfig2 sdkConfig2, boolean forceUpdateGeoInfo) {
    boolean isServingGeoInfo = false;

    // When forceUpdateGeoInfo is set this reports not stale, whatever the file's age.
    if (forceUpdateGeoInfo) {
      return false;
    }

    // The override checks the file's age even when serving is off or the endpoint is missing,
    // falling back to one hour when there is no config.
    if (SdkConfig.geoCheckOverride) {
      long geoCheckInterval =
          sdkConfig2 != null
              ? sdkConfig2.getGeographicCheckInterval()
              : 3600000L;

      isServingGeoInfo =
          Math.abs(currentTime - this.store.getModifiedTime(".geographic_info"))
              > geoCheckInterval;
    } else if (sdkConfig2 != null
        && sdkConfig2.isServingEnabled()
        && sdkConfig2.getGeographicEndpoint() != null) {
      long lastModifyTime = this.store.getModifiedTime(".geographic_info");
      long geoCheckInterval = sdkConfig2.getGeographicCheckInterval();
      isServingGeoInfo = Math.abs(currentTime - lastModifyTime) > geoCheckInterval;
    }
    return isServingGeoInfo;
  }

  public boolean isTagSettingStale(SdkConfig2 sdkConfig2, TagSetting tagSetting) {
    boolean serveTagSetting =
        sdkConfig2 == null
            ? false
            : (sdkConfig2.isServingEnabled() && sdkConfig2.getTagSettingUrl() != null);

    if (!serveTagSetting) return false;

    long assetTime = tagSetting == null ? 0 : tagSetting.getUpdatedTime();
    return assetTime < sdkConfig2.getTagSettingUpdatedTime();
  }

  public boolean isAudienceTagsStale(
      long currentTime, SdkConfig2 config, boolean manualUpdateAudienceTags) {
    // A manual update flag reports not stale; otherwise the audience file is aged against the DMP
    // interval only when serving is on and an endpoint is set.
    if (manualUpdateAudienceTags) {
      return false;
    }

    boolean audienceServing =
        config != null && config.isServingEnabled() && config.getDmpEndpoint() != null;

    if (!audienceServing) {
      return false;
    }

    long modifyTime = this.store.getModifiedTime(".audience_user_tags");
    long dmpCheckInterval = config.getDmpCheckInterval();
    return Math.abs(currentTime - modifyTime) > dmpCheckInterval;
  }

  public AdConfig loadPhConfig() {
    String phConfig = this.store.readConfig(".ph_cfg");
    if (phConfig != null) {
      try {
        JSONObject jsons = new JSONObject(phConfig);
        return AdConfig.parse(jsons);
      } catch (Exception e) {
        ;
      }
    }

    return null;
  }

  public GeoInfo loadGeoInfo() {
    GeoInfo geoInfo = null;

    String cgibin = this.store.readConfig(".geographic_info");
    if (cgibin != null) {
      try {
        JSONObject json = new JSONObject(cgibin);
        geoInfo = GeoInfo.parse(json);
      } catch (Exception e) {
        ;
      }
    }

    return geoInfo;
  }

  public TagSetting loadTagSetting() {
    String tagSettingJson = this.store.readConfig(".tag_setting");
    if (tagSettingJson != null) {
      try {
        return TagSetting.parse(new JSONObject(tagSettingJson));
      } catch (Exception e) {
        return null;
      }
    }
    return null;
  }

  public SdkConfig2 loadServingCfg() {
    SdkConfig2 servingCfg = null;

    String servingCfgString = this.store.readConfig(".serving_cfg");
    if (servingCfgString != null) {
      try {
        JSONObject json = new JSONObject(servingCfgString);

        // The JSON is printed with two-space indentation before parsing, so the log shows the
        // stored form even if parsing then fails.
        if (SdkConfig.debugLogging) {
          Logger.debug("%s", new Object[] {"======ServingCfg======"});
          Logger.debug("%s", new Object[] {json.toString(2)});
          Logger.debug("%s", new Object[] {"================"});
        }

        servingCfg = SdkConfig2.parse(json);
      } catch (Exception e) {
        ;
      }
    }

    return servingCfg;
  }
}
