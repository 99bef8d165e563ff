/*
 * Produces a device identifier: the Android ID when one can be read, otherwise an MD5 hash built
 * from the model name, the wall-clock time of the last boot and four random hex characters.
 * getDeviceId calls getAndroidId, which stores what it reads in the static androidId and returns
 * that stored value directly once it is non-empty.
 */
package com.base.framework.util;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Random;

public class DeviceUtil {
    public static String androidId;

    public static String getDeviceId(Context context) {
        String deviceId = getAndroidId(context);
        if (TextUtils.isEmpty(deviceId)) {
            // 取不到 android_id 时，用机型、开机时间和随机串生成 MD5
            String serverDeviceId = Build.MODEL + (System.currentTimeMillis() - SystemClock.elapsedRealtime()) + randomHex(4);
            // The fallback hash is not stored anywhere, so each call made while no Android ID is
            // available returns a different value because of the random suffix. Subtracting
            // elapsedRealtime from currentTimeMillis gives the wall-clock time of the boot.
            return MD5.md5(serverDeviceId);
        } else {
            return deviceId;
        }
    }

    public static String getAndroidId(Context context) {
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }

        try {
            String deviceId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The value is stored even when it is null or empty, but the check above only returns
            // early for a non-empty value, so such a result is read again on the next call.
            androidId = deviceId;
            return deviceId;
        } catch (Exception e) {
            // Any exception gives an empty string, which sends getDeviceId to the hashed fallback.
            return "";
        }
    }

    /**
     * 指定随机的长度，获取随机的字符串
     */
    public static String randomHex(final int n) {
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        String str = "ABCDEF0123456789";
        // Each character is drawn on its own from the 16 symbols; n of zero or less returns an
        // empty string.
        for (int i = 0; i < n; i++) {
            char ch = str.charAt(random.nextInt(str.length()));
            sb.append(ch);
        }
        return sb.toString();
    }
}
