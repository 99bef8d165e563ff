// Stand-in for the Pangle (CSJ) ad SDK's com.bytedance.sdk.openadsdk.TTNativeExpressAd (see TTAdSdk).
package com.bytedance.sdk.openadsdk;

public interface TTNativeExpressAd {
}
