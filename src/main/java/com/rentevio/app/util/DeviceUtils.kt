/*
 * Reads device and app facts on demand from the application context, system services, Build fields
 * and /proc/meminfo. Each getter queries fresh on every call and keeps no cached state. Several
 * readings that cannot be taken come back as 0, 0L, false or an empty version name rather than
 * null.
 */
package com.rentevio.app.util

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.provider.Settings
import com.rentevio.MApp
import java.io.BufferedReader
import java.io.FileReader

@SuppressLint("StaticFieldLeak")
@Suppress("DEPRECATION")
object DeviceUtils {

    /**
     * Read from MApp on each access rather than stored, so every getter uses whatever context MApp
     * holds at that moment.
     */
    val appContext: Context get() = MApp.context
    /**
     * These three settings are read on each access, so the matching is*Enabled getters follow
     * later changes.
     */
    private val airplaneModeOn get() = Settings.System.getInt( appContext.contentResolver, Settings.System.AIRPLANE_MODE_ON, 0 ) == 1
    private val autoRotationOn get() = Settings.System.getInt( appContext.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0 ) == 1
    private val unknownSourcesOn get() = Settings.Secure.getInt( appContext.contentResolver, Settings.Secure.INSTALL_NON_MARKET_APPS, 0 ) == 1

    /**
     * Throws if the package lookup fails instead of returning a default.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getVersionCode(): Int {
        val packageInfo = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
        return packageInfo.versionCode
    }


    fun getVersionName(): String {
        val packageInfo = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
        return packageInfo.versionName ?: ""
    }


    fun getBatteryLevel(): Int {
        // Passing a null receiver just returns the last sticky battery broadcast without
        // registering anything; on API 26 and later the call also passes RECEIVER_NOT_EXPORTED.
        val batteryStatus: Intent? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            appContext.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED),
                Context.RECEIVER_NOT_EXPORTED)
        } else {
            appContext.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        }
        // Returns the raw EXTRA_LEVEL value, not scaled by EXTRA_SCALE; it is 0 if the broadcast
        // or extra is missing.
        return batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) ?: 0
    }


    fun getDeviceBrand(): String = Build.BRAND


    fun getDeviceModel(): String = Build.MODEL


    fun getRamFreeSize(): Long {
        val activityManager = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo)
        return memInfo.availMem
    }


    fun getRamTotalSize(): Long {
        return try {
            // Only the first line is read, and everything from "MemTotal:" on is kept. Stripping
            // non-digits and multiplying by 1024 turns "MemTotal: 3891200 kB" into 3,984,588,800
            // bytes. If the line lacks that label, substring gets -1 and throws, and the catch
            // returns 0L.
            val reader = BufferedReader(FileReader("/proc/meminfo"), 2048)
            val memLine = reader.readLine()!!
            val memStr = memLine.substring(memLine.indexOf("MemTotal:"))
            reader.close()
            memStr.replace("""\D+""".toRegex(), "").toLong() * 1024L
        } catch (e: Exception) {
            e.printStackTrace()
            0L
        }
    }


    fun getStorageFreeSize(): Long {
        val state = Environment.getExternalStorageState()
        // Read-only mounted storage still reports its space; any other state gives 0L.
        return if (state == Environment.MEDIA_MOUNTED || state == Environment.MEDIA_MOUNTED_READ_ONLY) {
            Environment.getExternalStorageDirectory().freeSpace
        } else {
            0L
        }
    }


    fun getStorageTotalSize(): Long {
        val state = Environment.getExternalStorageState()
        return if (state == Environment.MEDIA_MOUNTED || state == Environment.MEDIA_MOUNTED_READ_ONLY) {
            Environment.getExternalStorageDirectory().totalSpace
        } else {
            0L
        }
    }


    fun getSystemVersion(): String = Build.VERSION.RELEASE


    fun isAirplaneModeEnabled(): Boolean = airplaneModeOn


    fun isAutoRotationEnabled(): Boolean = autoRotationOn


    /**
     * A device with no Bluetooth adapter reads as disabled.
     */
    fun isBluetoothEnabled(): Boolean =
        BluetoothAdapter.getDefaultAdapter()?.isEnabled ?: false


    fun isLocationEnabled(): Boolean {
        val locationManager = appContext.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        // Only the GPS provider is checked, so network-only location reads as false.
        return locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) ?: false
    }


    fun isUnknownSourcesEnabled(): Boolean = unknownSourcesOn


    fun isWifiEnabled2(): Boolean {
        val wifiManager = appContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifiManager.isWifiEnabled
    }
}
