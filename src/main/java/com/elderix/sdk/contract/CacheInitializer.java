package com.elderix.sdk.contract;

import android.content.Context;

import com.elderix.sdk.model.Campaign;

/**
 * Prepares the cache for a campaign using the given context.
 */
public interface CacheInitializer {
  /**
   * Initialize.
   *
   * @param context the context
   * @param adContent the ad content
   */
  public void initialize(Context context, Campaign adContent);
}
