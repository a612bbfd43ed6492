/*
 * Turns network type changes into a download strategy of none, Wi-Fi or cellular. A
 * DOWNLOAD_STRATEGY_CHANGED event goes through the manager's dispatcher only when that strategy
 * changes.
 */
package com.elderix.sdk.engine;

import android.os.Bundle;

import com.elderix.sdk.event.NetworkUtils;

public class DownloadStrategyTracker {

    public static int STRATEGY_NONE = 0;
    public static int STRATEGY_WIFI = 1;
    public static int STRATEGY_CELLULAR = 2;

    private int strategy = STRATEGY_NONE;
    private int networkType = 0;
    private SdkManager2 eventBus = null;

    public DownloadStrategyTracker(SdkManager2 eventBus) {
        this.eventBus = eventBus;
    }

    public void onNetworkChanged(int networkType) {

        // The starting network type is 0, so a first report of 0 does nothing.
        boolean changed = (this.networkType != networkType);

        if (changed) {
            this.networkType = networkType;
            int newStrategy = STRATEGY_NONE;

            if (NetworkUtils.isConnected(this.networkType)) {
                if (NetworkUtils.isWifi(this.networkType)) {
                    newStrategy = STRATEGY_WIFI;
                } else {
                    newStrategy = STRATEGY_CELLULAR;
                }
            }

            // Moving between two connected Wi-Fi types updates networkType but fires no event,
            // because the strategy stays the same.
            if (newStrategy != this.strategy) {
                this.strategy = newStrategy;
                Bundle data = new Bundle();
                // The type is sent as an ordinal, the form that CampaignEventHandler.onEvent
                // reads.
                data.putInt("type", EventDispatcher.EventType.DOWNLOAD_STRATEGY_CHANGED.ordinal());
                data.putInt("download_strategy", this.strategy);

                this.eventBus.getDispatcher().dispatch(data);
            }
        }

    }

    public int getStrategy() { return this.strategy; }
}
