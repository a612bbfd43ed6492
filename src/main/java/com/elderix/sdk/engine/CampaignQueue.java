/*
 * Sorts the campaigns of the ad configuration by pricing type into buckets and records when CPD
 * and CPH campaigns were last sent. Each load call rebuilds the buckets from scratch, while
 * lastSentTimes is created once and kept across loads. The queue's public methods lock the queue
 * itself.
 */
package com.elderix.sdk.engine;

import com.elderix.sdk.config2.CacheManager;
import com.elderix.sdk.model.AdConfig;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.CampaignType;
import com.elderix.sdk.provider.ComponentProvider;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CampaignQueue {

    private class QueueEntry {

        public Campaign campaign = null;
        public String assetId = null;

        public QueueEntry(Campaign campaign, String assetId) {
            this.campaign = campaign;
            this.assetId = assetId;
        }
    }

    /**
     * CPH campaigns, added once for each placement they list, so a campaign with two placements
     * appears twice.
     */
    private List<Campaign> hourlyCampaigns = null;
    /**
     * One entry for each pair of a CPD campaign and one of its placements.
     */
    private List<QueueEntry> dailyItems = null;
    /**
     * Campaigns of every other type, grouped by placement ID.
     */
    private Map<String, List<Campaign>> campaignsByAsset = null;
    private AdConfig profile = null;
    private boolean enabled = false;
    /**
     * Send times keyed by the caller's key plus a _CPD or _CPH suffix.
     */
    private Map<String, Long> lastSentTimes = null;
    private CacheManager servingConfig = null;
    private ComponentProvider stats = null;

    public CampaignQueue(boolean enabled) {
        this.lastSentTimes = new HashMap<>();
        this.enabled = enabled;
        this.stats = new ComponentProvider();
    }

    public synchronized void startSession() {

        return;
    }

    public synchronized void endSession() {
        return;
    }

    public synchronized void load(List<Campaign> campaigns, AdConfig profile, CacheManager servingConfig) {

        // The collections are replaced before the null check, so a null campaign list or profile
        // leaves the queue empty while the previous profile and serving config stay.
        this.hourlyCampaigns = new LinkedList<>();
        this.dailyItems = new LinkedList<>();
        this.campaignsByAsset = new HashMap<>();

        if (campaigns == null || profile == null) {
            return;
        }

        this.profile = profile;
        this.servingConfig = servingConfig;

        for (Campaign campaign : campaigns) {
            String[] assetIds = campaign.getPlacementIds();
            // Campaigns without placements are left out of every bucket.
            if (assetIds == null) {
                continue;
            }
            for (String assetId : assetIds) {
                if (this.isDailyCampaign(campaign)) {
                    this.dailyItems.add(new QueueEntry(campaign, assetId));
                } else if (this.isHourlyCampaign(campaign)) {
                    this.hourlyCampaigns.add(campaign);
                } else {
                    if (!this.campaignsByAsset.containsKey(assetId)) {
                        this.campaignsByAsset.put(assetId, new LinkedList<>());
                    }
                    this.campaignsByAsset.get(assetId).add(campaign);
                }
            }
        }

    }

    public synchronized void markSent(long lastDownloadTime, Campaign campaign, String key) {

        // Only CPD and CPH campaigns are recorded; other types leave the map unchanged. Example:
        // key p1 for a CPD campaign is stored as p1_CPD.
        if (campaign.getType() == CampaignType.CPD) {
            key += "_CPD";
            this.lastSentTimes.put(key, lastDownloadTime);
        } else if (campaign.getType() == CampaignType.CPH) {
            key += "_CPH";
            this.lastSentTimes.put(key, lastDownloadTime);
        }

    }

    private boolean isDailyCampaign(Campaign campaign) {

        return campaign.getType() == CampaignType.CPD;

    }
    private boolean isHourlyCampaign(Campaign campaign) {

        return campaign.getType() == CampaignType.CPH;

    }
}
