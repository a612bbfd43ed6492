/*
 * Lazily builds and keeps one default implementation per SDK contract, so repeated getter calls on
 * the same provider return the same instance. Each getter checks its field for null, creates the
 * default on first use and returns the stored object afterwards.
 */
package com.elderix.sdk.provider;

import com.elderix.sdk.adnetwork.AdRepository;
import com.elderix.sdk.contract.CacheInitializer;
import com.elderix.sdk.contract.CacheStrategy;
import com.elderix.sdk.contract.Cacheable;
import com.elderix.sdk.contract.ConfigStore;
import com.elderix.sdk.contract.NetworkProvider;
import com.elderix.sdk.contract.PathProvider;
import com.elderix.sdk.contract.ResourceLoader;
import com.elderix.sdk.dispatch.cache.CacheCleaner;
import com.elderix.sdk.download.validation.FileCachePolicy;
import com.elderix.sdk.engine.impl.DefaultCacheInitializer;
import com.elderix.sdk.h.uuid.UuidProvider;
import com.elderix.sdk.log.DataPaths;
import com.elderix.sdk.log.DefaultConfigStore;
import com.elderix.sdk.ratio.ActionParams;

public class ComponentProvider {
  private CacheInitializer initializer = null;
  private PathProvider pathProvider = null;
  private ResourceLoader loader = null;
  private CacheStrategy validator = null;
  private Cacheable cacheable = null;
  private ConfigStore configStore = null;
  private NetworkProvider networkProvider = null;

  public ComponentProvider() {}

  public CacheInitializer getInitializer() {
    if (this.initializer == null) {
      initializer = new DefaultCacheInitializer();
    }

    return initializer;
  }

  /**
   * Cache directory paths therefore come from UuidProvider unless this field is already populated.
   */
  public PathProvider getPathProvider() {
    if (this.pathProvider == null) {
      this.pathProvider = new UuidProvider();
    }

    return this.pathProvider;
  }

  public ResourceLoader getLoader() {
    if (this.loader == null) {
      this.loader = new CacheCleaner();
    }
    return this.loader;
  }

  /**
   * The returned FileCachePolicy reads SdkConfig.legacyMode on each call, not at creation.
   */
  public CacheStrategy getValidator() {
    if (this.validator == null) {
      this.validator = new FileCachePolicy();
    }
    return this.validator;
  }

  /**
   * The manager and repository are used only on the first call; later calls return the existing
   * store and ignore their arguments, even when they differ.
   */
  public ConfigStore getConfigStore(ActionParams manager, AdRepository repo) {
    if (this.configStore == null) {
      this.configStore = new DefaultConfigStore(manager, repo);
    }
    return this.configStore;
  }

  public NetworkProvider getNetworkProvider() {
    if (this.networkProvider == null) {
      this.networkProvider = new DataPaths();
    }
    return this.networkProvider;
  }
}
