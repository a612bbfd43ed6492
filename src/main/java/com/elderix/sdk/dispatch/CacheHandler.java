/*
 * Reacts to cache and config events in four ways: it pushes the current serving config into the
 * caches and network layer, reloads and reschedules the profile cache, marks assets ready, and
 * swaps the active placement tags. handleMessage reads an event ordinal from the message bundle
 * and routes it to one private handler. All state lives on the shared controller.
 */
package com.elderix.sdk.dispatch;

import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.config2.SdkConfig2;
import com.elderix.sdk.engine.EventDispatcher;
import com.elderix.sdk.engine.SdkManager2;
import com.elderix.sdk.log.Logger;
import com.elderix.sdk.model.Placement;

import java.io.File;
import java.io.IOException;

/**
 * Applies serving config, ad list, asset and placement changes to the caches. Exceptions and
 * Errors are logged in handleMessage.
 */
public class CacheHandler implements SdkManager2.MessageTarget
{
	private SdkManager2 controller = null;

	public CacheHandler(SdkManager2 controller)
	{
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message msg)
	{
		try {
			Bundle bundle = msg.getData();
			// The bundle's "type" int is used as an index into EventType.values(). A missing key
			// reads as 0, the first constant, and an out-of-range value throws, which the catch
			// blocks below log. Types not listed in the switch have no effect.
			EventDispatcher.EventType type = EventDispatcher.EventType.values()[bundle.getInt("type")];
			switch(type) {

			case DATA_SERVING_CFG_CHANGED:
			{
				handleServingConfigChanged(bundle);
				break;
			}

			case DATA_PH_CFG_CHANGED:
			{
				handlePhConfigChanged(bundle);
				break;
			}

			case DATA_ADLIST_CHANGED:
			{
				handleAdListChanged(bundle);
				break;
			}

			case DATA_ASSET_READY:
			{
				handleAssetReady(bundle);
				break;
			}


			case ACTIVE_PLACEMENT:
			{
				handleActivePlacement(bundle);
				break;
			}

			}
		} catch (Exception e) {
			Logger.exception(e);
		} catch (Error e) {
			Logger.exception(e);
		}
	}

	private void handleServingConfigChanged(Bundle bundle)	{

		SdkConfig2 serveCfg = controller.getSettings().getServingConfig();

		// Without a serving config nothing is applied, so the limits, the network start and the
		// background refresh all wait for a later change event.
		if (serveCfg != null) {
			controller.getCache().setLimit(serveCfg.getMaxUsageBytes());
			controller.getCache().setExpiry(serveCfg.getPreservedSpaceBytes());
			controller.getProfileCache().loadConfig();
			// Mode 0 gives a private app directory, which holds the event store handed to the
			// network layer when it starts.
			File eventCacheDir = controller.getContext().getDir("I2WEVENTS", 0);
			controller.getNetwork().start(controller.getHandler(), serveCfg, eventCacheDir);

			if (controller.getAdSession() != null) {
				controller.getAdSession().connect();
			}

			controller.refreshBackground();
		}
	}

	private void handlePhConfigChanged(Bundle bundle) throws IOException {
		controller.getProfileCache().loadConfig();
		controller.getProfileCache().reschedule();
	}

	private void handleAdListChanged(Bundle bundle) throws IOException {
		controller.getProfileCache().loadConfig();
		controller.getProfileCache().reschedule();
	}

	private void handleAssetReady(Bundle bundle) {
		controller.getProfileCache().setAssetReady(true);
	}

	private void handleActivePlacement(Bundle bundle) throws IOException {
		String[] ids = bundle.getStringArray("placement");
		// A null id, or an id with no known placement, ends the method early and leaves the old
		// tags and schedule untouched. An empty or missing array does the same.
		if (ids != null && ids.length != 0) {
			String[] tags = controller.getTags2();
			String[] newTags = new String[ids.length];
			for (int i = 0; i < newTags.length; i++) {
				String placementId = ids[i];
				if (placementId == null) {
					return;
				}
				Placement placement = controller.getSettings().getPlacement(placementId);
				if (placement == null) {
					return;
				}

				String tag = placement.getTag();
				newTags[i] = tag;
			}

			boolean bDiff = false;

			// Tags count as changed if the old array is null, differs in length, or differs at any
			// position. For example, old [a,b] and new [a,c] differ at index 1, so the tags are
			// replaced and the profile cache is rescheduled.
			if (tags != null && tags.length == newTags.length) {
				for (int i = 0; i < newTags.length; i++) {
					if (!newTags[i].equals(tags[i])) {
						bDiff = true;
						break;
					}
				}
			}
			else {
				bDiff = true;
			}

			if (bDiff) {
				controller.setTags(newTags);
				controller.getProfileCache().reschedule();
			}
		}
	}
}
