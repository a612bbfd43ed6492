package com.elderix.sdk.log;

import android.os.Bundle;

import com.elderix.sdk.engine.EventDispatcher;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.ratio.ActionParams;

/**
 * Tells the bus that a campaign's creatives are all on the device.
 */
public class CampaignNotifier {
	public static void notifyReady(ActionParams settings, EventDispatcher dispatcher, Campaign campaign) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", EventDispatcher.EventType.DATA_ASSET_READY.ordinal());
		bundle.putString("campaign_id", campaign.getCampaignId());
		dispatcher.dispatch(bundle);
	}
}
