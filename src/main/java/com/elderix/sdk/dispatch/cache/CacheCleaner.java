/*
 * Expires cached files on a background thread that onInit starts when the SDK is enabled. Each
 * "<id>.time" file in the storage directory holds a timestamp. An id expires when server time
 * minus that timestamp exceeds the TTL. For expired ids, every file named "<id>_..." is deleted
 * first, then the marker. Each marker actually deleted marks the ad removed in settings and
 * dispatches an AD_REMOVE event carrying the numeric id. onRelease does nothing.
 */
package com.elderix.sdk.dispatch.cache;

import android.os.Bundle;

import com.elderix.sdk.config2.SdkConfig;
import com.elderix.sdk.contract.ResourceLoader;
import com.elderix.sdk.engine.EventDispatcher.EventType;
import com.elderix.sdk.engine.SdkManager2;
import com.elderix.sdk.log.FileUtils;
import com.elderix.sdk.log.Logger;
import com.elderix.sdk.log.StorageUtils;
import com.elderix.sdk.log.StringUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.Set;

public class CacheCleaner implements ResourceLoader {
	
	@Override
	public void onInit(final SdkManager2 manager) {
		if(SdkConfig.enabled == false)
			return;
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String cachePath = StorageUtils.getStorage(manager.getContext()).getPath();

				//default to 6 hr
				final long cacheTtl;
				if (manager != null && manager.getSettings() != null && manager.getSettings().getRetryCount() != null)
				{
					cacheTtl = manager.getSettings().getRetryCount().getCacheTtl();
				}
				else
				{
					// Fallback TTL in milliseconds: 6 * 60 * 60 * 1000 = 21,600,000.
					cacheTtl = 6 * 60 * 60 * 1000L;
				}
				
				File file = new File(cachePath);
				if(file == null || file.exists() == false || file.isDirectory() == false)
					return;
				
				File[] files = file.listFiles(new FilenameFilter() {
					
					@Override
					public boolean accept(File dir, String filename) {
						// The length check rejects a file named just ".time", which would give an
						// empty id.
						if(filename.length() > ".time".length() && filename.endsWith(".time"))
							return true;
						return false;
					}
				});
				
				if(files == null || files.length == 0)
					return;
				
				Set<String> expired_ids = new HashSet<String>();
				
				for(File f : files) {
					try {
						String ts_str = FileUtils.readFile(f.getAbsolutePath());
						if(StringUtil.isEmpty(ts_str) == false) {
							long ts = Long.parseLong(ts_str);
							// With the default TTL, a marker holding 1,000,000 expires once server
							// time reaches 22,600,001, since 21,600,001 > 21,600,000.
							if(manager.getSettings().getServerClock().getServerTime() - ts > cacheTtl) {
								// Takes the text before ".time", so "42.time" yields id "42".
								expired_ids.add(f.getName().substring(0, f.getName().indexOf(".time")));
							}
						}
					} catch (Exception e) {
						if(SdkConfig.debug)
							Logger.exception(e);
					}
				}
				
				if(expired_ids.size() > 0) {
					
					File[] caches = file.listFiles(new FilenameFilter() {
						
						@Override
						public boolean accept(File dir, String filename) {
							// Index > 0 requires at least one character before the underscore, so
							// each match has a non-empty id prefix.
							if(filename.indexOf("_") > 0)
								return true;
							return false;
						}
					});
					
					if(caches != null && caches.length > 0) {
						for(File f : caches) {
							// The id is the text before the first underscore, so "42_img.png"
							// gives "42".
							String id = f.getName().split("_")[0];
							if(expired_ids.contains(id) && f.delete()) {
								if(SdkConfig.debug)
									Logger.warn("remove file [%s]", f.getName());
							}
						}
					}
					
					for(String id : expired_ids) {
						File timeFile = new File(String.format("%s%s%s", cachePath, id, ".time"));
						// Notifications are sent only when the marker delete succeeds, so a marker
						// that cannot be deleted leaves the ad registered in settings.
						if(timeFile != null && timeFile.exists() && timeFile.delete()) {
							if(SdkConfig.debug)
								Logger.warn("remove file [%s]", timeFile.getName());
							
							if(manager != null) {
								// Here the id must parse as an int.
								int adid = Integer.parseInt(id);
								
								if(manager.getSettings() != null)
									manager.getSettings().markAdRemoved(adid);
								
								if(manager.getDispatcher() != null) {
									Bundle bd = new Bundle();
						        	bd.putInt("type", EventType.AD_REMOVE.ordinal());
						        	bd.putInt("adid", adid);
						        	manager.getDispatcher().dispatch(bd);
								}
							}
						}
					}
				}
			}
		}).start();
	}

	@Override
	public void onRelease(SdkManager2 manager) {
		
	}

}
