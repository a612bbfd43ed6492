package com.elderix.sdk.engine.filter;

import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.Campaign.CampaignFrequency.FrequencyCap;
import com.elderix.sdk.ratio.ActionParams;

import java.util.Set;

/**
 * The rules that decide whether a campaign may be downloaded or shown.
 */
public class CampaignFilter {
	/** Between its start and end time. */
	public static boolean isWithinTime(Campaign campaign, long now) {
		return campaign.getStartTime() <= now && now <= campaign.getEndTime();
	}

	/** Within its time and not expired. */
	public static boolean isWithinSchedule(Campaign campaign, long now) {
		return isWithinTime(campaign, now) && now < campaign.getExpiryTime();
	}

	/** A campaign without tags goes to everyone; one with tags needs one of them. */
	public static boolean matchesTags(Campaign campaign, Set<String> tags) {
		String[] wanted = campaign.getTagArray();
		if (wanted.length == 0) return true;
		for (String tag : wanted) {
			if (tags.contains(tag)) return true;
		}
		return false;
	}

	/** Not removed by the user. */
	public static boolean matchesSettings(Campaign campaign, ActionParams settings) {
		return !settings.getExcludedKeys().contains(String.valueOf(campaign.getAdId()));
	}

	/** Not among the disabled ad ids. */
	public static boolean passesFilter(Campaign campaign, Set<String> disabledAdIds) {
		return !disabledAdIds.contains(String.valueOf(campaign.getAdId()));
	}

	/**
	 * True when the campaign is to be skipped for now: it has ended, or its files would not fit in
	 * the group's cache budget (a budget of 0 sets no limit), or it failed more downloads than the
	 * limit allows.
	 */
	public static boolean passesTiming(Campaign campaign, long now, long availableBytes, int downloadLimit) {
		if (campaign.getEndTime() < now) return true;
		if (availableBytes > 0 && campaign.getTotalFileSize() > availableBytes) return true;
		return campaign.getMaxRetries() > downloadLimit && downloadLimit > 0 && campaign.getImpressionCount() >= downloadLimit;
	}

	/**
	 * True when the campaign may not be shown now: its allowance is used up, one of its frequency
	 * caps is full within its window, or it was shown less than adTimeout ms ago.
	 */
	public static boolean isLimitReached(Campaign campaign, long now, long adTimeout, int platformId, boolean strict) {
		if (campaign.getAllowedImpression() == 0) return true;
		for (FrequencyCap cap : campaign.getFrequencyCaps().values()) {
			boolean windowOpen = cap.getSlidingWindow() == 0 || cap.getFirstView() + cap.getSlidingWindow() >= now;
			if (windowOpen && cap.getImpressions() >= cap.getLimit()) return true;
		}
		return adTimeout > 0 && campaign.getLastView() > 0 && now - campaign.getLastView() < adTimeout;
	}
}
