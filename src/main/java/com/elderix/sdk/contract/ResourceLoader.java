package com.elderix.sdk.contract;

import com.elderix.sdk.engine.SdkManager2;

/**
 * A task tied to the engine's life: started with it and released with it.
 */
public interface ResourceLoader {
	void onInit(SdkManager2 manager);

	void onRelease(SdkManager2 manager);
}
