/*
 * Reads device and system facts from Build, Environment, /proc/meminfo, system services and
 * Settings. Every call queries its source again, and nothing is cached apart from the context. All
 * context-based members use one context, taken from React.context the first time DeviceUtils is
 * touched. React.context must be set before then, or initialization throws. Many failure cases
 * come back as 0, false, "" or an empty array instead of an exception.
 */
package com.gardelin.lib.reactcanvas.util

import android.Manifest
import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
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
import androidx.core.app.ActivityCompat
import com.gardelin.lib.reactcanvas.React
import java.io.BufferedReader
import java.io.FileReader

object DeviceUtils {
    /**
     * Read once, when the object is initialized. It is a var, so it can be replaced later.
     */
    var context: Context = React.context!!

    fun getAppVersion(): String {
        val packageManager = context.packageManager
        return packageManager.getPackageInfo(context.packageName, 0).versionName
    }

    fun getSystemVersion(): String {
        return Build.VERSION.RELEASE
    }

    fun getDeviceModel(): String {
        return Build.MODEL
    }


    fun getDeviceBrand(): String {
        return Build.BRAND
    }


    fun getStorageSize(): Long {
        val state = Environment.getExternalStorageState()
        // Storage that is mounted read-only still reports its size. Any other state gives 0.
        if (Environment.MEDIA_MOUNTED == state || Environment.MEDIA_MOUNTED_READ_ONLY == state) {
            val file = Environment.getExternalStorageDirectory()
            return file.totalSpace
        }
        return 0L
    }

    fun getStorageFreeSize(): Long {
        val state = Environment.getExternalStorageState()
        if (Environment.MEDIA_MOUNTED == state || Environment.MEDIA_MOUNTED_READ_ONLY == state) {
            val file = Environment.getExternalStorageDirectory()
            return file.freeSpace
        }
        return 0L
    }

    fun getRAMSize(): Long {
        return try {
            // Reads only the first line of /proc/meminfo. "MemTotal:  3866720 kB" keeps just its
            // digits, 3866720, and multiplies by 1024 to get 3959521280 bytes. If the label is
            // missing, indexOf returns -1 and substring throws, so the result is 0.
            val fr = FileReader("/proc/meminfo")
            val br = BufferedReader(fr, 2048)
            val line = br.readLine()
            val index = line.indexOf("MemTotal:")
            val total = line.substring(index)
            br.close()
            val size = total.replace("\\D+".toRegex(), "").toLong()
            size * 1024
        } catch (e: Exception) {
            e.printStackTrace()
            0L
        }
    }

    fun getRAMFreeSize(): Long {
        // availMem is the system-wide free memory in bytes, filled in by getMemoryInfo.
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val outInfo = ActivityManager.MemoryInfo()
        am.getMemoryInfo(outInfo)
        return outInfo.availMem
    }

    fun getBatteryLevel(): Int {
        // With a null receiver, registerReceiver only returns the sticky battery broadcast and
        // registers nothing. EXTRA_LEVEL is the raw level and is not divided by EXTRA_SCALE.
        val batteryStatus: Intent? =
            context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        return batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) ?: 0
    }

    /**
     * This and the two other vals read the setting on each access, so later changes are seen.
     */
    val isAirplaneModeEnabled: Boolean get() = Settings.System.getInt(
        context.contentResolver,
        Settings.Global.AIRPLANE_MODE_ON,
        0
    ) == 1


    fun isBluetoothEnabled(): Boolean {
        // The default adapter is null on devices without Bluetooth, which gives false.
        val adapter = BluetoothAdapter.getDefaultAdapter()
        return adapter?.isEnabled ?: false
    }

    fun getConnectedBluetooth(): Array<HashMap<String, Any>> {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // On Android 12 and later, reading bonded devices needs BLUETOOTH_CONNECT. Without it, the
        // result is empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
            != PackageManager.PERMISSION_GRANTED
        ) {
            return emptyArray()
        }
        // Each paired device becomes a map with "name" and "address". A null adapter gives an
        // empty array.
        val pairedDevices: Set<BluetoothDevice>? = bluetoothAdapter?.bondedDevices

        val list = pairedDevices?.map {
            val map = hashMapOf<String, Any>()
            map["name"] = it.name
            map["address"] = it.address
            map
        }
        return list?.toTypedArray() ?: emptyArray()
    }

    fun getConnectedBluetoothName(): String {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
            != PackageManager.PERMISSION_GRANTED
        ) {
            return ""
        }
        val pairedDevices: Set<BluetoothDevice>? = bluetoothAdapter?.bondedDevices

        // Takes the first device in the set's iteration order, or "" if there are none.
        return pairedDevices?.firstOrNull()?.name ?: ""
    }

    fun isWifiEnabled(): Boolean {
        val wifiManager =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifiManager.isWifiEnabled
    }

    fun getWifiName(): String {
        val wifiManager =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        val wifiName = wifiInfo?.ssid ?: ""
        // The platform reports "<unknown ssid>" when the network name is not available, and that
        // becomes "". Known names are returned exactly as WifiInfo gives them.
        return if (wifiName != "<unknown ssid>") wifiName else ""
    }

    fun isLocationEnabled(): Boolean {
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        // Only the GPS provider is checked. A missing service gives false.
        return locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) ?: false
    }

    /**
     * A value of 1 means auto-rotate is on. A missing setting defaults to 0, which gives false.
     */
    val isAutoRotationEnabled: Boolean get() = Settings.System.getInt(
        context.contentResolver,
        Settings.System.ACCELEROMETER_ROTATION, 0
    ) == 1
    val isUnknownSourcesEnabled: Boolean get() = Settings.Secure.getInt(
        context.contentResolver,
        Settings.Secure.INSTALL_NON_MARKET_APPS, 0
    ) == 1
}
