// Stand-in for the Pangle (CSJ) GroMore SDK's com.bytedance.sdk.openadsdk.mediation.init.MediationConfig (see TTAdSdk).
package com.bytedance.sdk.openadsdk.mediation.init;

/**
 * Keeps only segment user info; GroMore's Builder sets far more.
 */
public final class MediationConfig {
    public MediationConfigUserInfoForSegment userInfoForSegment;

    public static final class Builder {
        private final MediationConfig config = new MediationConfig();

        public Builder setMediationConfigUserInfoForSegment(MediationConfigUserInfoForSegment userInfo) {
            config.userInfoForSegment = userInfo;
            return this;
        }

        public MediationConfig build() {
            return config;
        }
    }
}
