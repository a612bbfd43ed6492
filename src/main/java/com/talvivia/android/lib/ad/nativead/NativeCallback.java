/*
 * Receives native-ad results, together with the AdClickListener that produced them.
 */
package com.talvivia.android.lib.ad.nativead;

import com.talvivia.android.lib.ad.base.AdCallback;
import com.pingstart.adsdk.h.a_2;

import java.util.List;

public interface NativeCallback extends AdCallback {
    void onLoaded(AdClickListener adClickListener, List<a_2> adObject);

}
