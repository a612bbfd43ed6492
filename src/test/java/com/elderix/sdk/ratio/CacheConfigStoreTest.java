package com.elderix.sdk.ratio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elderix.sdk.config2.SdkConfig2;
import com.elderix.sdk.log.FileUtil;
import com.elderix.sdk.model.AdConfig;

import java.io.File;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CacheConfigStoreTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void servingConfigIsStaleOnceItsCheckIntervalHasPassed() throws Exception {
		File dir = tmp.newFolder();
		FileUtil.writeText(new File(dir, ".serving_cfg").getPath(),
				"{\"check_interval\":60000,\"ph_url\":\"http://cfg.example/ph\",\"ph_updated\":500}");
		new File(dir, ".serving_cfg").setLastModified(1000000L);
		CacheConfigStore store = new CacheConfigStore(new FileConfigStore(dir));

		SdkConfig2 config = store.loadServingCfg();
		assertEquals(60000L, config.getCheckInterval());
		assertFalse(store.isServingCfgStale(1000000L + 60000L, config));
		assertTrue(store.isServingCfgStale(1000000L + 60001L, config));
		assertTrue(store.isServingCfgStale(1000000L, null));
	}

	@Test
	public void placementHierarchyIsStaleWhenTheServedOneIsNewer() throws Exception {
		File dir = tmp.newFolder();
		CacheConfigStore store = new CacheConfigStore(new FileConfigStore(dir));
		SdkConfig2 config = SdkConfig2.parse(new JSONObject("{\"ph_url\":\"http://cfg.example/ph\",\"ph_updated\":500}"));

		assertNull(store.loadPhConfig());
		assertTrue(store.isPhConfigStale(config, null));
		FileUtil.writeText(new File(dir, ".ph_cfg").getPath(), "{\"updated\":500,\"placements\":[{\"id\":\"p1\",\"name\":\"lock\"}]}");
		AdConfig ph = store.loadPhConfig();
		assertEquals("p1", ph.getPlacement("lock").getId());
		assertFalse(store.isPhConfigStale(config, ph));
		assertFalse(store.isPhConfigStale(SdkConfig2.parse(new JSONObject("{\"ph_updated\":900}")), ph));
	}
}
