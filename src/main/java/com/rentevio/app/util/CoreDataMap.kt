/*
 * A string-keyed HashMap whose lookups can fall back to live device readings. Most overrides only
 * delegate to HashMap; get adds the fallback, so a stored non-null value always wins over the live
 * one.
 */
package com.rentevio.app.util

class CoreDataMap: HashMap<String, Any?>() {

    override val keys: MutableSet<String>
        get() = super.keys

    override val entries: MutableSet<MutableMap.MutableEntry<String, Any?>>
        get() = super.entries

    override fun remove(key: String): Any? {
        return super.remove(key)
    }

    override fun remove(key: String, value: Any?): Boolean {
        return super.remove(key, value)
    }

    override fun getOrDefault(key: String, defaultValue: Any?): Any? {
        return super.getOrDefault(key, defaultValue)
    }

    override val values: MutableCollection<Any?>
        get() = super.values

    override val size: Int
        get() = super.size
    override fun containsKey(key: String): Boolean {
        return super.containsKey(key)
    }

    /**
     * The fallback runs only when the stored value is null and the key starts with two
     * underscores; a null value can mean the key is absent or mapped to null. Values come fresh
     * from DeviceUtils on each call. For example, with nothing stored, "__time" at 5,250 ms
     * returns 5 seconds, while an unlisted "__" key returns null.
     */
    override fun get(key: String): Any? {
        // Keys starting with "__" fall back to live device values
        if (super.get(key) == null && key.startsWith("__")) {
            return when(key) {
                "__AutoRotationEnabled" -> DeviceUtils.isAutoRotationEnabled()
                "__time" -> System.currentTimeMillis() / 1000
                "__AirplaneModeEnabled" -> DeviceUtils.isAirplaneModeEnabled()
                "__UnknownSourcesEnabled" -> DeviceUtils.isUnknownSourcesEnabled()
                "__StorageSize" -> DeviceUtils.getStorageTotalSize()
                "__StorageFreeSize" -> DeviceUtils.getStorageFreeSize()
                "__RAMSize" -> DeviceUtils.getRamTotalSize()
                "__RAMFreeSize" -> DeviceUtils.getRamFreeSize()
                "__BluetoothEnabled" -> DeviceUtils.isBluetoothEnabled()
                "__WifiEnabled" -> DeviceUtils.isWifiEnabled2()
                "__BatteryLevel" -> DeviceUtils.getBatteryLevel()
                "__LocationEnabled" -> DeviceUtils.isLocationEnabled()
                "__DeviceModel" -> DeviceUtils.getDeviceModel()
                "__DeviceBrand" -> DeviceUtils.getDeviceBrand()
                "__SystemVersion" -> DeviceUtils.getSystemVersion()
                "__AppVersion" -> DeviceUtils.getVersionName()
                else -> {
                    null
                }
            }
        }
        // Keys without the prefix, or with a stored non-null value, read the map as usual.
        return super.get(key)
    }
}
