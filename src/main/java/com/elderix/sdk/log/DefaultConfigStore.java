package com.elderix.sdk.log;

import com.elderix.sdk.adnetwork.AdRepository;
import com.elderix.sdk.contract.ConfigStore;
import com.elderix.sdk.ratio.ActionParams;

/**
 * The default ConfigStore: the settings and the repository themselves.
 */
public class DefaultConfigStore implements ConfigStore {
	private final ActionParams settings;
	private final AdRepository repository;

	public DefaultConfigStore(ActionParams settings, AdRepository repository) {
		this.settings = settings;
		this.repository = repository;
	}
}
