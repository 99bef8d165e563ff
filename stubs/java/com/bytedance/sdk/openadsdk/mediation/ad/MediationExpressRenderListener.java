// Stand-in for the Pangle (CSJ) GroMore SDK's
// com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener (see TTAdSdk).
package com.bytedance.sdk.openadsdk.mediation.ad;

import com.bytedance.sdk.openadsdk.TTNativeAd;

public interface MediationExpressRenderListener extends TTNativeAd.ExpressRenderListener {
    void onAdClick();

    void onAdShow();
}
