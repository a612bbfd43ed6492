/*
 * Gives the trigger handlers one view of the SDK manager. The lock, executor, settings, pending
 * map, tracking dir and network state all come from the owner, while the response params are held
 * here.
 */
package com.elderix.sdk.triggerresponse;

import android.content.Context;

import com.elderix.sdk.config2.RetryCount;
import com.elderix.sdk.engine.SdkManager2;
import com.elderix.sdk.event.NetworkUtils;
import com.elderix.sdk.ratio.ActionParams;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class TriggerContext {
	private SdkManager2 owner = null;
	private ResponseParams params = null;
	
	public TriggerContext(SdkManager2 sdkManager) {
		owner = sdkManager;
	}
	
	public Object getLock() {
	    return owner.getLock();
	}
	
	public Context getContext() {
	    return owner.getContext();
	}

	/**
	 * getDir creates the private directory if it does not exist yet.
	 */
	public File getTrackingDir() {
	    return owner.getContext().getDir("tracking", Context.MODE_PRIVATE);
	}

	public ConcurrentHashMap<String, Boolean> getPendingMap() {
	    return owner.getCacheMap();
	}
	
	/**
	 * Both writing and listing tracking files use this prefix, so every tracking file name starts
	 * with t_.
	 */
	public String getPrefix() {
	    return "t_";
	}
	
	public ExecutorService getExecutor() {
	    return owner.getExecutor();
	}
	
	public ActionParams getConfig() {
		return owner.getSettings();
	}
	
	public boolean isOnline() {
		return NetworkUtils.isConnected(owner.getTagSegState());
	}
	
	public ResponseParams getParams() {
		return this.params;
	}
	
	public void setParams(ResponseParams params) {
		this.params = params;
	}
	
	public int getRetryCount() {
		RetryCount retryCount = owner.getSettings().getRetryCount();
		// Without retry settings, one attempt is made with a 3000 ms timeout.
		return retryCount != null ? retryCount.getThirdPartyTrackingRetryCount() : 1;
	}
	
	public int getRetryDelay() {
		RetryCount retryCount = owner.getSettings().getRetryCount();
		return retryCount != null ? retryCount.getThirdPartyTrackingTimeout() : 3000;
	}

	public void release() {
		// After release, every getter that reads the owner throws, so release must come last.
		this.owner = null;
		if(this.params != null) {
			this.params.clear();
			this.params = null;
		}
	}
}
