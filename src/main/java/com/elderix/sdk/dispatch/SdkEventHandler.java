/*
 * Routes SDK messages by reading an ordinal from the bundle's "type" key and mapping it to an
 * event type. Network changes and download-strategy changes act on the shared SdkManager2, and
 * other types are ignored. Any thrown Exception or Error is logged rather than propagated.
 */
package com.elderix.sdk.dispatch;

import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.engine.EventDispatcher;
import com.elderix.sdk.engine.SdkManager2;
import com.elderix.sdk.event.NetworkUtils;
import com.elderix.sdk.log.Logger;

import java.io.IOException;

public class SdkEventHandler implements SdkManager2.MessageTarget {
    private SdkManager2 sdk = null;

    public SdkEventHandler(SdkManager2 sdk) {
        this.sdk = sdk;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
        Bundle bundle = msg.getData();
        // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException, which the
        // catch below logs.
        EventDispatcher.EventType type = EventDispatcher.EventType.values()[bundle.getInt("type")];

        switch(type) {
            case NETWORK_CHANGED:
                this.handleNetworkChange(bundle);
                break;

            case DOWNLOAD_STRATEGY_CHANGED:
                this.handleDownloadStrategyChanged(bundle);
                break;

            default:
                break;
        }
        } catch(Exception e) {
            Logger.exception(e);
        } catch(Error e) {
            Logger.exception(e);
        }
    }

    private void handleNetworkChange(Bundle bundle) {
        int type = bundle.getInt("network_type");

        // The raw network type goes to the request count and task queue before connectivity is
        // derived from it.
        this.sdk.setRequestCount(type);
        this.sdk.getTaskQueue().onNetworkChanged(type);
        boolean isNetworkConnected = NetworkUtils.isConnected(type);
        // With no ad session, only the SDK-level start or stop below runs.
        if (this.sdk.getAdSession() != null) {
            if (isNetworkConnected)
                this.sdk.getAdSession().connect();
            else
                this.sdk.getAdSession().disconnect();
        }

        if(isNetworkConnected) {
            // On reconnect, the session is reset before triggers are registered and networking
            // restarts.
            this.sdk.resetSession();
            this.sdk.registerTriggers();
            this.sdk.startNetwork();
        } else {
            this.sdk.stopNetwork();
        }
    }

    private void handleDownloadStrategyChanged(Bundle bundle) throws IOException {
        // Cancel runs before reschedule.
        this.sdk.getProfileCache().cancel();
        this.sdk.getProfileCache().reschedule();
    }
}
