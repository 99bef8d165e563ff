// Stand-in for the Pangle (CSJ) GroMore SDK's
// com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment (see TTAdSdk).
package com.bytedance.sdk.openadsdk.mediation.init;

public class MediationConfigUserInfoForSegment {
    public String getUserId() {
        return null;
    }
}
