package com.elderix.sdk.engine.impl;

import android.content.Context;

import com.elderix.sdk.contract.CacheInitializer;
import com.elderix.sdk.log.StorageUtils;
import com.elderix.sdk.model.Campaign;

import java.io.File;

/**
 * Makes sure the creatives folder exists before a campaign's creatives are queued.
 */
public class DefaultCacheInitializer implements CacheInitializer {
	@Override
	public void initialize(Context context, Campaign adContent) {
		new File(StorageUtils.getInstance(context).getCreativeDir()).mkdirs();
	}
}
