/*
 * Decides which campaigns' media files to download ahead of display and which provider units to
 * ask for new ads, and feeds the resulting download tasks to the host's Downloader. reschedule
 * stops the downloader, runs predictivePrefetch across every placement group when the ad info is
 * not ready, then runs dynamicPrefetch for each group in the host's config map. Both prefetch
 * paths apply the same gating, filtering and budget loop, and they rank candidates with
 * PrefetchItem's comparator. Listeners built by createDownloader record the single in-flight
 * campaign and task in fields guarded by this object's lock, and cancel and both prefetch paths
 * read those fields. Campaigns whose files are all present get a cover frame cut from their video
 * before they are reported ready to the host.
 */
package com.elderix.sdk.engine;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.SparseBooleanArray;

import com.elderix.sdk.adnetwork.AdRepository;
import com.elderix.sdk.config2.AdInfo;
import com.elderix.sdk.config2.CacheManager;
import com.elderix.sdk.download.CacheRecord;
import com.elderix.sdk.download.Downloader;
import com.elderix.sdk.engine.filter.CampaignFilter;
import com.elderix.sdk.log.AssetFiles;
import com.elderix.sdk.log.ConfigUtils;
import com.elderix.sdk.log.Logger;
import com.elderix.sdk.log.StorageUtils;
import com.elderix.sdk.log.StringUtil;
import com.elderix.sdk.model.AssetKind;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.Campaign.CampaignState;
import com.elderix.sdk.model.CampaignType;
import com.elderix.sdk.model.Placement;
import com.elderix.sdk.model.asset.AdCreative;
import com.elderix.sdk.model.asset.AssetMap;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.provider.ComponentProvider;
import com.elderix.sdk.ratio.ActionParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import org.json.JSONObject;

public class Prefetcher {

	/**
	 * Serving switch from the runtime config; while false, every entry point only logs a warning.
	 */
	private boolean serving = false;
	/**
	 * Cache manager from the runtime config, asked for the bytes already cached per group; it
	 * stays null until loadConfig finds a runtime config.
	 */
	private CacheManager settings = null;
	private SdkManager2 host = null;
	/**
	 * Must be true, together with serving, before any prefetch runs; it is read from host settings
	 * at construction and changed through setAssetReady.
	 */
	private boolean assetReady = false;
	/**
	 * Campaign whose asset is downloading now: set in the listener's onStart and cleared on
	 * completion, on error or on a matching cancel. Both prefetch paths read it under the lock so
	 * they do not queue it again.
	 */
	private Campaign pendingAd = null;
	private ComponentProvider downloadQueue = null;
	/**
	 * Task reported by the most recent onStart; cancel stops this task.
	 */
	private CacheRecord activeDownload = null;

	/**
	 * loadConfig runs before assetReady is read, so the host's settings must already be available
	 * here.
	 */
	public Prefetcher(SdkManager2 host) {
		this.downloadQueue = new ComponentProvider();
		this.host = host;
		this.loadConfig();
		this.assetReady = host.getSettings().isAssetReady();
	}

	/**
	 * Leaves serving and settings untouched when the settings or the runtime config are null, so a
	 * later call can still fill them in.
	 */
	public void loadConfig() {
		ActionParams settings = this.host.getSettings();
		if (settings != null && settings.getRuntimeConfig() != null) {
			this.serving = settings.getRuntimeConfig().isServingEnabled();
			this.settings = settings.getRuntimeConfig().getCacheManager();
		}
	}

	public void setAssetReady(boolean assetReady) {
		this.assetReady = assetReady;
	}

	/**
	 * Returns the host's preferred group tags only in mode one; otherwise it returns null, which
	 * makes contains return false, so no group counts as high priority.
	 */
	private String[] getPreferredAssets() {
		return this.host.isModeOne() ? this.host.getTags2() : null;		
	}
	
	/**
	 * Linear exact-match search; returns false for a null tag or a null array.
	 */
	private boolean contains(String tag, String[] preferredTags) {
		if(tag != null && preferredTags != null) {
			for(String s : preferredTags) {
				if(s.equals(tag)) return true;
			}
		}
		return false;
	}

	/**
	 * Stops the download recorded by the most recent onStart, if there is one, and then notifies
	 * the host through onNetworkChanged.
	 */
	public synchronized void cancel() {
		if(this.activeDownload != null) this.activeDownload.cancel();
		this.host.onNetworkChanged();
	}

	/**
	 * Selects candidates for one placement group and enqueues their downloads on the Downloader at
	 * once, while predictivePrefetch collects tasks first and enqueues them in one batch. The
	 * whole method runs under this object's lock.
	 */
	public void dynamicPrefetch(String groupId) throws IOException {

		synchronized (this) {
			ActionParams adSettings = this.host.getSettings();
			Downloader downloader = this.host.getCache();
			DownloadStrategyTracker st = this.host.getTaskQueue();
			AdInfo adInfo = adSettings.getAdInfo();
			List<Campaign> ads = this.host.getAdConfig().getCampaigns();
			List<AdRepository.ProviderUnit> units = this.host.getAdConfig().getProviderUnits();
			List<String> excludeKeys = adSettings.getExcludedKeys();
			
			// Serving, assetReady, the Downloader, the strategy tracker and the ad info must all
			// be present; otherwise a warning is logged and the Downloader is left as it is.
			if (this.serving && this.assetReady && downloader != null && st != null && adInfo != null) {
				// With no download strategy the Downloader is cleared and nothing is queued. The
				// throttle check and the asset-type check below also clear it, unless the settings
				// force a prefetch.
				if(st.getStrategy() == DownloadStrategyTracker.STRATEGY_NONE) {
					downloader.clear();
				} else {

					// check if preload window is ready
					int netType = this.host.getGeoState();
					boolean forced = adSettings.isForced();
					if(!forced && ConfigUtils.shouldThrottle(netType, this.host, adInfo)) {
						downloader.clear();
					} else {

						// asset type
						List<AdCreative.AssetType> types = ConfigUtils.getAssetTypes(adInfo, this.host.getTagSegState());

						if(!forced && (types == null || types.size() == 0)) {
							downloader.clear();
						} else {

							// The downloader is started before any task is enqueued.
							downloader.start();
				
							// validation
							int downloadLimit = adSettings.getDownloadLimit();
							long current = adSettings.getServerClock().getServerTime();
							// Campaigns that start within the ad info's window ahead of server
							// time still count. Example: server time 1000 and window 500 give
							// 1500, so a campaign starting at 1400 passes and one ending at 900 is
							// skipped.
							long windowMillis = adInfo.getWindowMillis() + current;
							Placement unit = adSettings.getPlacement(groupId);

							// A group unknown to the settings gets nothing.
							if (unit != null) {

								// In mode one, a group listed in the host's preferred tags marks
								// every request from this call as high priority.
								boolean isHighPriority = this.contains(groupId, this.getPreferredAssets());
								AdInfo.AssetEntry assetEntry = adInfo.getEntry(groupId);

								boolean streamingAsset = (unit.getAssetKind() == AssetKind.STREAM);
								// Ordered by PrefetchItemComparator, so campaigns are polled
								// before provider units.
								PriorityQueue<PrefetchItem> campaignQueue = new PriorityQueue<PrefetchItem>(5, new PrefetchItem.PrefetchItemComparator());
								// Provider slot ids already covered by a campaign or by the
								// pending download; a provider unit whose id is set here is
								// neither queued nor requested.
								SparseBooleanArray processedProviderId = new SparseBooleanArray();
								Set<String> disabledAdIdList = new HashSet<String>();

								// add exclude ad id to the list
								for (String id : excludeKeys){
									disabledAdIdList.add(id);
								}

								// Campaign ids already pending in the Downloader, plus the
								// in-flight campaign; the budget loop does not enqueue any of
								// these again.
								Set<String> activeDownloadIdList = downloader.getPendingKeys();
								synchronized (this) {
									if (this.pendingAd != null) {
										activeDownloadIdList.add(this.pendingAd.getId());
										if (this.pendingAd.getSlotId() != -1)
											processedProviderId.put(this.pendingAd.getSlotId(), true);
									}
								}
								
								for (Campaign ad : ads) {
									
									// is enabled
									if(!ad.isEnabled()) continue;

									// A forced prefetch takes the first enabled campaign without
									// further checks, not even group membership, and stops
									// scanning.
									if(forced) {
										campaignQueue.add(new PrefetchItem(ad));
										break;
									}

									CampaignType adType = ad.getType();

									// is marked deleted
									if (ad.getState() == CampaignState.MARK_DELETED)
										continue;

									// check creative required
									if (ad.getState() == CampaignState.NEED_CREATIVE && ad.isCreativeRequested()) {
										// A campaign waiting on a requested creative still claims
										// its provider slot, so that provider is not asked again.
										if (ad.getSlotId() != -1)
											processedProviderId.put(ad.getSlotId(), true);
										continue;
									}

									// check ad is in effective period
									if (ad.getStartTime() > windowMillis || ad.getEndTime() < current)
										continue;

									// if is stream, get all type of campaigns
									boolean isAllowed = false;
									
									// On a streaming placement, CPH campaigns qualify whatever
									// their unit ids are; every other campaign must list this
									// group.
									if(!streamingAsset || adType != CampaignType.CPH) {
										for (String adId : ad.getUnitIds()) {
											if (adId.equals(groupId)) {
												isAllowed = true;
												break;
											}
										}
										if(!isAllowed) continue;
									}

									// check downloading state
									if ((adType == CampaignType.CPD || adType == CampaignType.CPH) && 
											ad.getState() == CampaignState.READY) {
										continue;
									}

									// check validation
									long available = settings.getCachedBytes(groupId);
									// Campaigns tied to a provider slot are checked as if nothing
									// were cached for the group.
									if (ad.getSlotId() != -1) available = 0;
									// Campaigns for which passesTiming returns true are skipped.
									// The next check works the same way: on netType 1, a campaign
									// that matches the requested asset types is dropped, and the
									// filter then drops campaigns it rejects.
									if (CampaignFilter.passesTiming(ad, current, available, downloadLimit))
										continue;

									// check network condition and asset types requested
									if(netType == 1 && ConfigUtils.matchesAssetTypes(types, ad))
										continue;

									// check filter
									if(!CampaignFilter.passesFilter(ad, disabledAdIdList)) continue;

									// add to candidate list
									if (ad.getSlotId() != -1)
										processedProviderId.put(ad.getSlotId(), true);
									campaignQueue.add(new PrefetchItem(ad));
								}

								//check unit packages
								double errorCounts = adSettings.getThreshold();
								double smoothing = adSettings.getSmoothing();
								// Provider units compete for the same group. A unit is skipped
								// when a campaign has claimed its slot, when it is guarded and has
								// no pending request, or when its smoothed success ratio is below
								// the threshold.
								for (AdRepository.ProviderUnit provider : units) {

									// ignore the provider we already in process
									if (processedProviderId.get(provider.unitId))
										continue;

									// skip guarded providers that are not pending
									if (!this.host.getAdConfig().isPending(provider) && this.host.getAdConfig().isGuarded(provider))
										continue;

									// remove the provider if its conversion lower than subthreshold
									double impre = provider.impressions;
									double succ = provider.successes;
									// Example: 2 successes, 18 impressions and smoothing 2 give
									// 4/20 = 0.2, which is dropped under a threshold of 0.25.
									if (((succ + smoothing) / (impre + smoothing) < errorCounts))
										continue;
									
									if(netType == 1 && AssetFiles.isAllowedFor(provider.hasVideo, types)) {
										continue;
									}

									// add to candidate list
									for (String bindingGroupId : provider.placementGroups) {
										// A provider is queued once for each of its placement
										// groups that equals this group.
										if (bindingGroupId.equals(groupId))
											campaignQueue.add(new PrefetchItem(provider, smoothing));
									}
								}

								// download budget for this group
								AdInfo.AssetStats overallStats = assetEntry.getStats(adSettings.getImpressionCount(groupId) + this.host.getCount(groupId));
								// budget[0] is the remaining count from the group's stats for the
								// impressions so far, counted from settings plus host; budget[1]
								// is the limit passed with every request. Missing stats make both
								// values 0.
								int[] budget = { overallStats == null ? 0 : overallStats.getRemaining(),
										overallStats == null ? 0 : overallStats.getLimit() };
								// A remaining count of 0 still allows one unit of budget, so at
								// least one candidate is handled.
								double capps = budget[0] == 0 ? 1 : budget[0];
								PrefetchItem adMetaData = campaignQueue.poll();

								// Each campaign costs 1 and each provider costs its smoothed
								// success ratio, so fractional costs let extra items through.
								// Example: budget 3 with two campaigns and two providers at 0.4
								// goes 3, 2, 1, 0.6, 0.2, and all four items are handled.
								while (capps > 0 && adMetaData != null) {
									if (adMetaData.ad != null) {
										Campaign ad = adMetaData.ad;

										// if ad is ready or already downloading, no download
										if (ad.getState() != CampaignState.READY
												&& !activeDownloadIdList.contains(ad.getId())) {
											// The campaign is initialized with the host context
											// before its creatives are turned into tasks.
											this.downloadQueue.getInitializer().initialize(this.host.getContext(), ad);
											
											// calculate priority
											Downloader.DownloadRequest request = new Downloader.DownloadRequest(isHighPriority, budget[1],
													adMetaData.getPriority(), adMetaData.getKind(),
													ad.getMaxRetries(), 0);
		
											// Every task of this campaign shares one
											// DownloadRequest; added records whether any creative
											// needed a download.
											boolean added = false;
											for (Map.Entry<AssetType, AdCreative> entry : ad.getAssets().entrySet()) {
												AdCreative creative = entry.getValue();
												if (!creative.isDownloadable())
													continue;
												
												// Creatives whose file status is 4 are skipped.
												// createDownloader returns null for unsupported
												// types, missing data or paths outside the storage
												// root.
												if(AssetFiles.getFileStatus(host.getContext(), creative) != 4) {
													CacheRecord downloadTask = this.createDownloader(ad, creative);
													if (downloadTask != null) {
														downloadTask.setRequest(request);
														downloader.enqueue(downloadTask);
														added = true;
													}
												}
											}
		
											// check if ad is ready
											if(!added) {
												// Nothing to download means the assets are already
												// present. The campaign then gets a cover frame; if
												// that fails it is disabled, otherwise it is
												// reported ready to the host with true.
												if(!this.cacheVideoCover(ad)) {
													ad.setEnabled(false);
													Logger.warn("Post processing error");
												}												
												if(ad.isEnabled()) this.host.onProfileReady(ad, true);
											} else {
												Logger.warn("Add dynamic downloader enqueue [%s][%d][%s]", groupId, ad.getNumber(), ad.getId());
											}
										}

										// This counts against the budget even when the campaign
										// was already ready or pending.
										capps--;
									} else {

										// request an ad from the provider unit
										PrefetchItem provider = adMetaData;
										AdRepository.ProviderUnit unit1 = provider.unitInfo;
										// A provider item's cost is its smoothed success ratio,
										// computed the same way as in the filter above.
										double ecpm = (unit1.successes + smoothing) / (unit1.impressions + smoothing);
										// A provider is requested at most once per call, and only
										// when the repository has no request pending for it. The
										// callback ignores a loaded ad and only logs failures.
										if (!processedProviderId.get(unit1.unitId)) {
											processedProviderId.put(unit1.unitId, true);
											if (!this.host.getAdConfig().isPending(unit1)) {
												this.host.getAdConfig().requestAd(provider.unitInfo, new AdRepository.ProfileCallback() {
													@Override
													public void onLoaded(Campaign ad) {

													}

													@Override
													public void onFailed() {
														Logger.warn("Fail to fetch ad unit");
													}
												});
											}
										}
										capps -= ecpm;
									}
									adMetaData = campaignQueue.poll();
								}
							}
						}
					}
				}
			} else {
				// Reached when a gating value is missing; the log shows both flags but not which
				// object was null.
				Logger.warn("Sanity checks (dynamicPrefetch) : serving[%s] assetReady[%s]", this.serving, this.assetReady);
			}
		}
	}
	
	/**
	 * Rebuilds the download queue. A full predictive pass runs when the ad info reports not ready,
	 * followed by a dynamic pass for each group key of the host's config map.
	 */
	public synchronized void reschedule() throws IOException {
		ActionParams adSettings = this.host.getSettings();
		Downloader downloader = this.host.getCache();
		AdInfo adInfo = adSettings.getAdInfo();
		
		if (this.serving && this.assetReady && downloader != null && adInfo != null) {
			// The downloader is stopped before the passes below; each pass starts it again only if
			// it gets past its own gating checks.
			downloader.stop();
			if(!adInfo.isReady()) this.predictivePrefetch();
			
			Map<String, CampaignEventHandler.PendingCampaign> groupToAdId = this.host.getConfigMap();
			// A null map skips the dynamic passes.
			if(groupToAdId != null) {
				for (String groupId : groupToAdId.keySet()) {
					this.dynamicPrefetch(groupId);
				}
			}	
		} else {
			Logger.warn("Sanity checks (rescheduler) : serving[%s] assetReady[%s]", this.serving, this.assetReady);
		}
	}
	
	/**
	 * Builds a candidate queue for every placement group at once, spends each group's budget, and
	 * enqueues all resulting tasks in one call at the end. Unlike dynamicPrefetch, it does not
	 * check streaming placements, the ready state of CPD or CPH campaigns, or tasks already
	 * pending in the Downloader.
	 */
	private void predictivePrefetch() throws IOException {
		ActionParams adSettings = this.host.getSettings();
		Downloader downloader = this.host.getCache();
		DownloadStrategyTracker st = this.host.getTaskQueue();
		AdInfo adInfo = adSettings.getAdInfo();
		List<Campaign> ads = this.host.getAdConfig().getCampaigns();
		List<AdRepository.ProviderUnit> units = this.host.getAdConfig().getProviderUnits();
		List<String> excludeKeys = adSettings.getExcludedKeys();

		if (this.serving && this.assetReady && downloader != null && st != null && adInfo != null) {
			if(st.getStrategy() == DownloadStrategyTracker.STRATEGY_NONE) {
				downloader.clear();
			} else {
				// check if preload window is ready
				int netType = this.host.getGeoState();
				boolean forced = adSettings.isForced();
				if(!forced && ConfigUtils.shouldThrottle(netType, this.host, adInfo)) {
					downloader.clear();
				} else {
				
					// asset types
					List<AdCreative.AssetType> types = ConfigUtils.getAssetTypes(adInfo, this.host.getTagSegState());
					if(!forced && (types == null || types.size() == 0)) {
						downloader.clear();
					} else {
						
						downloader.start();
			
						// validation
						int downloadLimit = adSettings.getDownloadLimit();
						long current = adSettings.getServerClock().getServerTime();
						long windowMillis = adInfo.getWindowMillis() + current;
						// Only a pending campaign tied to a provider slot is skipped below and
						// marks its slot as processed; a pending campaign with slot id -1 can be
						// queued again.
						String pendingCampaignId = null;
						Campaign pendingAd = null;
						// Maps each group id to its candidate queue; a queue is created when its
						// group is first used.
						HashMap<String, PriorityQueue<PrefetchItem>> campaignGroup = new HashMap<String, PriorityQueue<PrefetchItem>>();
						SparseBooleanArray processedProviderId = new SparseBooleanArray();
						Set<String> disabledAdIdList = new HashSet<String>();
		
						// add exclude ad id to the list
						for (String id : excludeKeys) {
							disabledAdIdList.add(id);
						}
		
						synchronized (this) {
							if ((pendingAd = this.pendingAd) != null) {
								if(pendingAd.getSlotId() != -1) {
									pendingCampaignId = pendingAd.getId();
									processedProviderId.put(pendingAd.getSlotId(), true);
								}
							}
						}
						
						for (Campaign ad : ads) {
							
							// is enabled
							if(!ad.isEnabled()) continue;

							// A forced prefetch queues the first enabled campaign into its first
							// group only, and stops scanning even when that campaign lists no
							// groups.
							if(forced) {
								String[] groupIds = ad.getUnitIds();
								if(groupIds.length != 0) { 
									String groupId = groupIds[0];
									PriorityQueue<PrefetchItem> adq;
									campaignGroup.put(groupId, adq = new PriorityQueue<PrefetchItem>(1, new PrefetchItem.PrefetchItemComparator()));
									adq.add(new PrefetchItem(ad));
								}
								break;
							}

							// skip the campaign that is currently downloading
							if (pendingCampaignId != null && ad.getId().equals(pendingCampaignId))
								continue;

							// is marked deleted
							if (ad.getState() == CampaignState.MARK_DELETED)
								continue;

							// check creative required
							if (ad.getState() == CampaignState.NEED_CREATIVE && ad.isCreativeRequested()) {
								if (ad.getSlotId() != -1)
									processedProviderId.put(ad.getSlotId(), true);
								continue;
							}

							// check ad is in effective period
							if (ad.getStartTime() > windowMillis || ad.getEndTime() < current)
								continue;
							
							// check network condition and asset types requested
							if(netType == 1 && ConfigUtils.matchesAssetTypes(types, ad))
								continue;

							// check filter
							if(!CampaignFilter.passesFilter(ad, disabledAdIdList)) continue;

							// Claimed slot ids keep the matching provider units from being queued
							// below.
							if (ad.getSlotId() != -1)
								processedProviderId.put(ad.getSlotId(), true);

							// add into the processing lists
							for (String groupId : ad.getUnitIds()) {

								// determinite whether the ad can download or not
								long available = settings.getCachedBytes(groupId);
								// The timing check runs per group, so a campaign can be queued for
								// some of its groups and skipped for others.
								if (ad.getSlotId() != -1) available = 0;
								if (CampaignFilter.passesTiming(ad, current, available, downloadLimit))
									continue;

								PriorityQueue<PrefetchItem> adq;
								if (!campaignGroup.containsKey(groupId))
									campaignGroup.put(groupId, adq = new PriorityQueue<PrefetchItem>(5, new PrefetchItem.PrefetchItemComparator()));
								else
									adq = campaignGroup.get(groupId);
								adq.add(new PrefetchItem(ad));
							}
						}
		
						// check unit packages
						double errorCounts = adSettings.getThreshold();
						double smoothing = adSettings.getSmoothing();
						// Same provider filters as in dynamicPrefetch, but a provider that
						// survives is queued into every placement group it lists.
						for (AdRepository.ProviderUnit provider : units) {
		
							// ignore the provider we already in process
							if (processedProviderId.get(provider.unitId))
								continue;
		
							// skip guarded providers that are not pending
							if (!this.host.getAdConfig().isPending(provider) && this.host.getAdConfig().isGuarded(provider))
								continue;
		
							// remove the provider if its conversion lower than subthreshold
							double impre = provider.impressions;
							double succ = provider.successes;
							if (((succ + smoothing) / (impre + smoothing) < errorCounts))
								continue;
							
							// check network condition and asset types requested
							if(netType == 1 && AssetFiles.isAllowedFor(provider.hasVideo, types)) {
								continue;
							}
		
							// add to candidate list
							for (String groupId : provider.placementGroups) {
								PriorityQueue<PrefetchItem> adq;
								if (!campaignGroup.containsKey(groupId))
									campaignGroup.put(groupId, adq = new PriorityQueue<PrefetchItem>(5, new PrefetchItem.PrefetchItemComparator()));
								else
									adq = campaignGroup.get(groupId);
								adq.add(new PrefetchItem(provider, smoothing));
							}
						}
		
						// Tasks from all groups are collected here and ordered by the CacheRecord
						// comparator before one enqueueAll call.
						PriorityQueue<CacheRecord> downloaderCandidate = new PriorityQueue<CacheRecord>(10, new CacheRecord.DownloadTaskComparator());
						String[] preferredGroups = this.getPreferredAssets();

						// Groups come out of a HashMap in no fixed order. Because
						// processedProviderId is shared, a provider listed in several groups is
						// requested in whichever group reaches it first, and in the other groups
						// it only costs budget.
						for (String groupId : campaignGroup.keySet()) {

							// prepare comparison parameters
							int impression = adSettings.getImpressionCount(groupId) + this.host.getCount(groupId);
							boolean isHighPriority = this.contains(groupId, preferredGroups);
							AdInfo.AssetStats statistics = adInfo.getEntry(groupId).getStats(impression);

							int[] budget = { statistics == null ? 0 : statistics.getRemaining(),
									statistics == null ? 0 : statistics.getLimit() };
							// A forced prefetch always gets a budget of 1, and so does a
							// high-priority group with nothing remaining. Otherwise the remaining
							// count applies, so a non-preferred group with 0 remaining handles
							// nothing.
							budget[0] = forced || (isHighPriority && budget[0] == 0) ? 1 : budget[0];
							double capps = budget[0];
							PriorityQueue<PrefetchItem> units2 = campaignGroup.get(groupId);
							PrefetchItem adMetaData = units2.poll();
							while (capps > 0 && adMetaData != null) {
								if (adMetaData.ad != null) {
									Campaign ad = adMetaData.ad;

									// skip download if the ad is already ready
									if (ad.getState() != CampaignState.READY) {
										// A ready campaign is skipped but still costs one unit of
										// budget.
										this.downloadQueue.getInitializer().initialize(this.host.getContext(), ad);

										// calculate priority
										Downloader.DownloadRequest request = new Downloader.DownloadRequest(isHighPriority, budget[1],
														adMetaData.getPriority(), adMetaData.getKind(), ad.getMaxRetries(),
														0);

										boolean added = false;
										for (Map.Entry<AssetType, AdCreative> entry : ad.getAssets().entrySet()) {
											AdCreative creative = entry.getValue();
											if (!creative.isDownloadable())
													continue;
											if(AssetFiles.getFileStatus(host.getContext(), creative) != 4) {
												CacheRecord downloadTask = this.createDownloader(ad, creative);
												if (downloadTask != null) {
														downloadTask.setRequest(request);
														// Tasks wait in the candidate queue instead of going
														// straight to the Downloader.
														downloaderCandidate.add(downloadTask);
														added = true;
												}
											}
										}
			
										// check if ad is ready
										if(!added) {
											if(!this.cacheVideoCover(ad)) {
												ad.setEnabled(false);
												Logger.warn("Post processing error");
											}											
											if(ad.isEnabled()) this.host.onProfileReady(ad, true);
										} else {
											Logger.warn("Add profile [%s] to downloader enqueue for group [%s]",
													String.valueOf(ad.getNumber()), groupId);
										}
									}
									capps--;
								} else {
									// request an ad from the provider unit
									PrefetchItem provider = adMetaData;
									AdRepository.ProviderUnit unit = provider.unitInfo;
									double ecpm = (unit.successes + smoothing) / (unit.impressions + smoothing);
									if (!processedProviderId.get(unit.unitId)) {
											processedProviderId.put(unit.unitId, true);
											if (!this.host.getAdConfig().isPending(unit)) {
												this.host.getAdConfig().requestAd(provider.unitInfo, new AdRepository.ProfileCallback() {
													@Override
													public void onLoaded(Campaign ad) {
		
													}
													@Override
													public void onFailed() {
														Logger.warn("Fail to fetch ad unit");
													}
												});
											}
									}
									capps -= ecpm;
								}
								adMetaData = units2.poll();
							}
						}
		
						// The queued tasks from every group reach the Downloader together, after
						// the loop.
						downloader.enqueueAll(downloaderCandidate);
					}
				}
			}
		} else {
			Logger.warn("Sanity checks (predictivePrefetch) : serving[%s] assetReady[%s]", this.serving, this.assetReady);
		}
	}	
		
	/**
	 * Turns an image or video creative into a download task whose listener keeps pendingAd and
	 * activeDownload current and finishes the campaign once its files are in place. Returns null
	 * for other creative types, a missing URL or file name, a size of 0, or a file name that
	 * resolves outside the storage root.
	 */
	private CacheRecord createDownloader(final Campaign campaign, AdCreative creative) {
		String url = null;
		String fileName = null;
		String assetId = null;
		long fileSize = 0;
		switch(creative.getType()) {
			case IMAGE: {
				ImageAsset ad = (ImageAsset) creative;
				url = ad.getUrl();
				fileName = ad.getFileName();
				fileSize = ad.getFileSize();
				assetId = ad.getAssetId();
				break;
			}
			case VIDEO: {
				VideoAsset ad = (VideoAsset) creative;
				url = ad.getUrl();
				fileName = ad.getFileName();
				fileSize = ad.getFileSize();
				assetId = ad.getAssetId();
				break;
			}
			default:
				break;
		}
		String rootPath = StorageUtils.getFileStore(this.host.getContext()).getRootPath();
		if(url == null || fileName == null || fileSize == 0 || !isUnderRoot(rootPath, fileName)) {
			return null;
		} else {
			CacheRecord task = new CacheRecord();
			task.setExpectedSize(fileSize);
			task.setUrl(url);
			// The task path joins root path and file name by plain string concatenation, the same
			// path that isUnderRoot checked.
			task.setPath(rootPath + fileName);
			task.setCampaignId(campaign.getId());
			task.setAssetId(assetId);
			task.setStartTime(System.currentTimeMillis());
			task.setListener(new Downloader.DownloadListener() {
				@Override
				public boolean onStart(CacheRecord cacheObject) {
					// Updated under the Prefetcher's lock, so prefetch passes see the campaign and
					// task as a pair.
					synchronized (Prefetcher.this) {
						pendingAd = campaign;
						activeDownload = cacheObject;
					}
					if (host.getAdSession() != null) 
						host.getAdSession().sendTrace(String.format("Start to download [%s]", cacheObject.getName()));
					return true;
				}

				@Override
				public void onCompleted(CacheRecord cacheObject) {
					synchronized (Prefetcher.this) {
						pendingAd = null;
						activeDownload = null;
					}
					try {
						Logger.warn("download onCompleted [%s]", cacheObject.getName());
						if (host.getAdSession() != null)
							host.getAdSession().sendTrace(String.format("download onCompleted [%s]", cacheObject.getName()));
						// A failed cover extraction ends here and the campaign is not reported
						// ready.
						if(!cacheVideoCover(campaign)) return;
						// The campaign is reported ready only once every asset is cached and only
						// if it is not already READY, so a campaign with several files is reported
						// on its last completion.
						if (AssetFiles.isAllCached(host.getContext(), campaign.getAssets()) && campaign.getState() != CampaignState.READY) {
							host.onProfileReady(campaign, false);
						}
					} catch (Exception e) {
						Logger.exception(e);
					}
				}

				@Override
				public void onError(CacheRecord cacheObject, int errorCode) {
					synchronized (Prefetcher.this) {
						pendingAd = null;
						activeDownload = null;
					}
					Logger.warn("Failed to download asset[%s] for error[%s]", cacheObject.getPath(), Downloader.getErrorMessage(errorCode));
					if (host.getAdSession() != null)
						host.getAdSession().sendTrace(String.format("Failed to download asset[%s] for error[%s]", cacheObject.getPath(), Downloader.getErrorMessage(errorCode)));
					// The file at the task path is deleted only when the campaign's video has no
					// usable cover.
					if(isCoverMissing(campaign.getAssets())){
						// delete the failed download
						File vif = new File(cacheObject.getPath());
						if(vif.exists()) {
							try{
								vif.delete();
								Logger.warn("delete "+cacheObject.getName());
							} catch(Exception e){
								Logger.exception(e);
							}							
						}
					}
				}

				@Override
				public void onCancelled(CacheRecord cacheObject) {
					synchronized (Prefetcher.this) {
						// Tracking is cleared only if the cancelled task is the one onStart
						// recorded, so cancelling an older task does not erase a newer in-flight
						// download.
						if (activeDownload == cacheObject) {
							pendingAd = null;
							activeDownload = null;
						}
					}
				}
			});
			return task;
		}
	}

	/**
	 * Canonical paths resolve ".." segments and links, so a file name such as "../x" that leaves
	 * the root is rejected; any IOException also rejects the name.
	 */
	private static boolean isUnderRoot(String rootPath, String fileName) {
		try {
			String base = new File(rootPath).getCanonicalPath();
			// The trailing separator keeps a sibling path such as "/data/cache2/a" from matching
			// the root "/data/cache".
			if (!base.endsWith(File.separator)) base = base + File.separator;
			String target = new File(rootPath + fileName).getCanonicalPath();
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * True when a video asset exists and there is either no cover entry or a non-downloadable
	 * cover whose file is absent under the storage root. False for null assets and for campaigns
	 * without video.
	 */
	private boolean isCoverMissing(AssetMap assets){
		// check video asset cover existence
		if(assets != null && assets.hasAsset(AssetType.VIDEO)) {
			if(!assets.hasAsset(AssetType.COVER)) {
				Logger.warn("video no cover ");
				return true;
			}
			
			ImageAsset cover = (ImageAsset) assets.getAsset(AssetType.COVER);
			if (!cover.isDownloadable()) { 
				String filePath = StorageUtils.getFileStore(this.host.getContext()).getRootPath() + cover.getFileName();
				File coverFile = new File(filePath);
				Logger.warn("video has cover " + filePath);
				if (coverFile == null || !coverFile.exists()) {
					Logger.warn("video has cover but no file");
					return true;
				}
			}			
		}	
		return false;
	}

	/**
	 * Extracts a cover frame when isCoverMissing says one is needed. Returns true when there is
	 * nothing to do or the cover was stored. Unusable video files are deleted, and any throwable
	 * yields false, which makes callers either disable the campaign or skip reporting it ready.
	 */
	private boolean cacheVideoCover(Campaign campaign) throws IOException{
		FileOutputStream fout = null;
		Bitmap bMap = null;
		MediaMetadataRetriever mmr = null;
		try {
			if(isCoverMissing(campaign.getAssets())){
				Bitmap.CompressFormat bmpFormat = Bitmap.CompressFormat.JPEG; 
				VideoAsset videoAsset = (VideoAsset)campaign.getAsset(AssetType.VIDEO); 
				String rootPath = StorageUtils.getFileStore(this.host.getContext()).getRootPath();
				if(!isUnderRoot(rootPath, videoAsset.getFileName())) {
					return false;
				}
				String filePath = rootPath + videoAsset.getFileName();

				// The cover takes the video file name up to its first dot; for example,
				// "clip.v2.mp4" gives "clip.jpg".
				String assetName = videoAsset.getFileName().split("\\.")[0];
				File videoFile = new File(filePath);

				if(videoFile.exists()){
					// Files under 50 KiB (51200 bytes) are deleted and false is returned.
					if(videoFile.length() < 50*1024){
						videoFile.delete();	
						Logger.warn("delete "+filePath);
						return false;
					}

					mmr = new MediaMetadataRetriever();
					mmr.setDataSource(filePath);
				
					String timeString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					Logger.warn("get duration = "+timeString);

					// Missing duration metadata or a zero duration also deletes the file; a
					// non-numeric duration throws and ends in the catch without deleting anything.
					if(StringUtil.isEmpty(timeString)){
						videoFile.delete();
						Logger.warn("delete "+filePath);
						return false;
					}

					Long timeInMillis=Long.parseLong(timeString);
					if(timeInMillis == 0){
						videoFile.delete();	
						Logger.warn("delete "+filePath);
						return false;
					}

					// grab a frame near the start of the video
					bMap = mmr.getFrameAtTime(100, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

					// The frame is taken at 100 microseconds, snapped to the closest sync frame;
					// if no frame comes back, the video is deleted.
					if(bMap == null){
						Logger.warn("can not retrieve bitmap "+filePath);
						videoFile.delete();	
						return false;
					}

					String outPath = assetName + ".jpg";
					File coverFile = new File(rootPath, outPath);

					// An existing JPEG is kept, but the cover entry below is still built from the
					// new frame's size.
					if (!coverFile.exists()) {
						fout = new FileOutputStream(coverFile);
						bMap.compress(bmpFormat, 100, fout);
						fout.flush();
					}						

					int width = bMap.getWidth();
					int height = bMap.getHeight();
					
					// The campaign's stored JSON is edited in place: video width and height are
					// updated when the frame differs, and a cover entry pointing to the local JPEG
					// is added.
					JSONObject assets = campaign.getConfigJson().getJSONObject("assets");
					
					// update new size to video asset
					if(width!=videoAsset.getWidth() || height != videoAsset.getHeight()) {
						videoAsset.setWidth(width);
						videoAsset.setHeight(height);
						JSONObject videoObj = assets.getJSONObject("video");
						videoObj.put("width", width);
						videoObj.put("height", height);						
					}
					
					JSONObject coverObj = new JSONObject();
					coverObj.put("type", "IMAGE");
					coverObj.put("width", width);
					coverObj.put("height", height);
					coverObj.put("size", -1);
					coverObj.put("updated_time", 0L);
					coverObj.put("url", "file://" + coverFile.getAbsolutePath());
					
					assets.put("cover", coverObj);
					// The in-memory cover asset is built from the same JSON object as the stored
					// entry, so the two describe the same file and size.
					ImageAsset cover = ImageAsset.fromJson(campaign.getSlotId(), "cover", coverObj);
					
					campaign.putAsset(AssetType.COVER, cover);
					
			    	// The changed JSON is written back to the campaign's row in the ad database.
			    	host.getAdConfig().adDatabase.updateResponse(campaign.getRowId(), campaign.getConfigJson().toString());
				} else {
					return false;
				}
			}
			return true;
		} catch(Throwable t){
			Logger.exception(t);
			return false;		
		} finally {
			// On every path the stream is closed, the bitmap recycled and the retriever released.
			if(fout!=null) {
				try {
					fout.close();
				} catch (IOException e) {
					Logger.exception(e);
				}
			}
			if(bMap!=null && !bMap.isRecycled()){
				bMap.recycle();
			}
			if(mmr != null){
				mmr.release();	
			}
		}
	}
	
	/**
	 * Candidate wrapper holding either a campaign or a provider unit; each constructor sets
	 * exactly one of them.
	 */
	static class PrefetchItem {
		
		private AdRepository.ProviderUnit unitInfo = null;
		private Campaign ad = null;
		/**
		 * Nothing here assigns it, so the comparator's provider score always uses 1.0.
		 */
		private double weight = 1.0;

		/**
		 * Only unitInfo is stored; weight keeps its initial 1.0.
		 */
		public PrefetchItem(AdRepository.ProviderUnit unitInfo, double weight) {
			this.unitInfo = unitInfo;
		}

		public PrefetchItem(Campaign ad) {
			this.ad = ad;
		}

		/**
		 * Always 0; passed as the kind of every DownloadRequest.
		 */
		public int getKind() {
			return 0;
		}
		
		/**
		 * Providers get a fixed 2. Mixed pairs are settled before priority in the comparator, so
		 * providers only meet other providers here and fall through to their score.
		 */
		public int getPriority() {
			return this.ad != null ? this.ad.getPriority() : 2;
		}

		/**
		 * Campaign max retries, or the provider weight truncated to int; the comparator uses it
		 * only for campaigns.
		 */
		public int getSequence() {
			return this.ad != null ? this.ad.getMaxRetries() : (int) this.unitInfo.weight;
		}

		/**
		 * Campaign number or provider unit id; the comparator uses it as the last tie-breaker for
		 * campaigns.
		 */
		public int getRank() {
			return this.ad != null ? this.ad.getNumber() : this.unitInfo.unitId;
		}

		public long getStartTime() {
			return this.ad != null ? this.ad.getStartTime() : 0;
		}

		/**
		 * Poll order puts campaigns before provider units, then higher priority first; providers
		 * are ordered by score, campaigns by max retries, then start time, then number.
		 */
		static class PrefetchItemComparator implements Comparator<PrefetchItem> {
			@Override
			public int compare(PrefetchItem arg0, PrefetchItem arg1) {
				if (arg0.ad == null && arg1.ad != null) {
					// Provider units sort after campaigns.
					return 1;
				} else if (arg0.ad != null && arg1.ad == null) {
					return -1;
				} else if (arg1.getPriority() != arg0.getPriority()) {
					return arg1.getPriority() - arg0.getPriority();
				} else if (arg0.ad == null) {
					// Score = (1 + successes) × unit weight / (1 + impressions), higher first.
					// Example: 3 successes, 9 impressions and weight 2 give 8/10 = 0.8.
					double score0 = (arg0.weight + arg0.unitInfo.successes)
							* arg0.unitInfo.weight / (arg0.weight + arg0.unitInfo.impressions);
					double score1 = (arg1.weight + arg1.unitInfo.successes)
							* arg1.unitInfo.weight / (arg1.weight + arg1.unitInfo.impressions);
					// Scores within 0.0001 tie; then higher unit weight comes first, then fewer
					// impressions, then the lower unit id.
					if (Math.abs(score0 - score1) < 0.0001) {
						if (Math.abs(arg0.unitInfo.weight - arg1.unitInfo.weight) > 0.0001) {
							return arg0.unitInfo.weight > arg1.unitInfo.weight ? -1 : 1;
						} else if (arg0.unitInfo.impressions != arg1.unitInfo.impressions) {
							return arg0.unitInfo.impressions > arg1.unitInfo.impressions ? 1 : -1;
						} else {
							return arg0.unitInfo.unitId - arg1.unitInfo.unitId;
						}
					} else {
						return score1 > score0 ? 1 : -1;
					}
				} else if (arg1.getSequence() != arg0.getSequence()) {
					// Campaigns with more max retries come first.
					return arg1.getSequence() - arg0.getSequence();
				} else {
					if (arg1.getStartTime() != arg0.getStartTime()) {
						long timediff = arg1.getStartTime() - arg0.getStartTime();
						// The earlier start time comes first; equal start times fall through to
						// rank.
						return timediff > 0 ? -1 : 1;
					} else {
						// The higher number comes first.
						return arg1.getRank() - arg0.getRank();
					}
				}
			}
		}
	}
	
}
