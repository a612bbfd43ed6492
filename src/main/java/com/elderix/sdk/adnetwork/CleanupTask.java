/*
 * Removes the stored profiles and status entries of deleted or expired campaigns, reports their
 * removal, and deletes cached asset files that no kept campaign uses; it runs on a thread started
 * at session end. It iterates over copies of the repository's campaign list and attached ids. Its
 * removals change the copy, the database and the shared statusMap, but not repository.campaigns.
 * Asset keys of the kept campaigns, including attached ones past expiry, form the set that
 * deleteStaleFiles spares.
 */
package com.elderix.sdk.adnetwork;

import com.elderix.sdk.database.RepoDatabase;
import com.elderix.sdk.event.EventKey2;
import com.elderix.sdk.event.ReportBuilder;
import com.elderix.sdk.log.Logger;
import com.elderix.sdk.log.StorageUtils;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.Campaign.CampaignState;
import com.elderix.sdk.model.asset.AdCreative;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.VideoAsset;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

class CleanupTask implements Runnable {
   final AdRepository repository;

   CleanupTask(AdRepository repository) {
      this.repository = repository;
   }

   @Override
   public void run() {
      try {
         // Returns until the repository has its collections and an SDK config.
         if(this.repository.campaigns == null || this.repository.attachedCampaignIds == null || this.repository.statusMap == null || this.repository.core.getSdkConfig() == null) {
            return;
         }

         // The lists are copied, but the Campaign objects and statusMap are still shared with the
         // repository.
         List<Campaign> campaigns = new LinkedList<>();
         campaigns.addAll(this.repository.campaigns);
         Set<String> attachedIds = new HashSet<>();
         attachedIds.addAll(this.repository.attachedCampaignIds);
         long maxCacheTime = this.repository.core.getSdkConfig().getCreativeCacheTime();
         long currentTimeMillis = System.currentTimeMillis();
         // Expiry uses server time, while file ages use local time.
         long nowMillis = this.repository.core.getServerClock().getServerTime();
         Map<String, Boolean> fileSet = new HashMap<>();
         Iterator<Campaign> iterator = campaigns.iterator();

         while(iterator.hasNext()) {
            Campaign campaign = iterator.next();
            String campaignId = campaign.getCampaignId();
            RepoDatabase.CampaignRow statusRow = this.repository.statusMap.get(campaignId);
            // A missing row marks the shared Campaign object as deleted, so it is dropped below
            // unless attached.
            if(statusRow == null) {
               Logger.warn("Something wrong with campaign status!");
               campaign.setState(CampaignState.MARK_DELETED);
            }

            // campaigns still attached to a view are kept even when expired
            if(attachedIds.contains(campaignId) || campaign.getState() != CampaignState.MARK_DELETED && campaign.getExpiryTime() >= nowMillis) {
               for(Map.Entry<AssetType, AdCreative> entry : campaign.getCreatives().entrySet()) {
                  AdCreative value = entry.getValue();
                  switch(value.getType()) {
                     case IMAGE:
                        fileSet.put(((ImageAsset)value).getAssetKey(), Boolean.valueOf(true));
                        break;
                     case VIDEO:
                        fileSet.put(((VideoAsset)value).getAssetKey(), Boolean.valueOf(true));
                        break;
                     default:
                        break;
                  }
               }
            } else {
               // Same reporting as in loadFromDatabase: a campaign with a response row loses it
               // and sends a size report, others report by unit id when they had files.
               if(statusRow != null) {
                  if(campaign.getRowId() != -1) {
                     this.repository.adDatabase.deleteResponse(campaign.getRowId());
                     if(statusRow.totalFileSize > 0L) {
                        JSONObject report = ReportBuilder.buildReport(campaign);
                        ReportBuilder.putField(report, EventKey2.TOTAL_FILE_SIZE, statusRow.totalFileSize);
                        ReportBuilder.putField(report, EventKey2.REUSE, statusRow.reused);
                        ReportBuilder.putField(report, EventKey2.IMPRESSIONS, statusRow.totalImpression);
                        this.repository.adHost.getNetwork().trackRemoveNetwork(report);
                     }
                  } else if(statusRow.totalFileSize > 0L) {
                     this.repository.adHost.getNetwork().reportAdRemoval(campaign.getUnitId(), statusRow.totalImpression, statusRow.totalFileSize);
                  }

                  this.repository.statusMap.remove(campaign.getCampaignId());
               }

               // Removes the campaign from the local copy only.
               iterator.remove();
            }
         }

         String primaryDir = StorageUtils.getStorage(this.repository.core.getContext()).getPrimaryDir();
         String secondaryDir = StorageUtils.getStorage(this.repository.core.getContext()).getSecondaryDir();
         if(StorageUtils.isExternalAvailable()) {
            this.repository.deleteStaleFiles(primaryDir, fileSet, currentTimeMillis, maxCacheTime);
         }

         // The secondary directory is scanned only when it differs from the primary.
         if(!primaryDir.equals(secondaryDir)) {
            this.repository.deleteStaleFiles(secondaryDir, fileSet, currentTimeMillis, maxCacheTime);
            return;
         }
      } catch (Exception e) {
         Logger.exception(e);
      }

   }
}
