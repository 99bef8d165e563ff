// Stand-in for the Pangle (CSJ) ad SDK's com.bytedance.sdk.openadsdk.CSJAdError (see TTAdSdk).
package com.bytedance.sdk.openadsdk;

public final class CSJAdError {
    private final int code;
    private final String msg;

    public CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
