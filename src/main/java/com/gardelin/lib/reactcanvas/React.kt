/*
 * Holds the app context and renders templates into bitmaps. init stores the context and registers
 * a resolver on InnerParamMap that turns reserved "__" names into live time and device values; any
 * other name resolves to null. doRender runs on the IO dispatcher in three steps: ReactParser
 * fills the cells with data, ReactMeasure lays them out in a w by h area, and ReactCanvas draws
 * them into a bitmap with rounded corners. getClickPendingIntent reads the stored context with !!,
 * so init must run before it.
 */
package com.gardelin.lib.reactcanvas

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import com.gardelin.lib.reactcanvas.util.DeviceUtils
import com.gardelin.lib.vparser.InnerParamMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 模板动态绘制方法实现类
 */
object React {

    /**
     * The field is static, so it is only ever given the application context in init, which lives
     * as long as the process and does not hold an Activity.
     */
    @SuppressLint("StaticFieldLeak")
    var context: Context? = null

    //库版本号
    const val version = 10002

    /**
     * 初始化存储context，并设置参数取值器
     */
    fun init(context: Context) {
        // Storing applicationContext rather than the passed context means an Activity handed to
        // init is not kept alive by this object.
        this.context = context.applicationContext
        //设置参数取值器
        InnerParamMap.iResult = { name ->
            when (name) {
                "__time" -> {
                    // This is integer division on a Long, so fractions are dropped: 5999 ms gives
                    // 5.
                    System.currentTimeMillis() / 1000   //返回当前系统时间（毫秒/1000）
                }
                "__WifiName" -> {
                    DeviceUtils.getWifiName()   //返回Wifi名称
                }
                "__WifiEnabled" -> {
                    DeviceUtils.isWifiEnabled() //wifi开关状态
                }
                "__BluetoothEnabled" -> {
                    DeviceUtils.isBluetoothEnabled()    //蓝牙开关状态
                }
                "__AirplaneModeEnabled" -> {
                    DeviceUtils.isAirplaneModeEnabled //飞行模式开关状态
                }
                "__AutoRotationEnabled" -> {
                    DeviceUtils.isAutoRotationEnabled //自动旋转开关状态
                }
                "__LocationEnabled" -> {
                    DeviceUtils.isLocationEnabled() //定位服务开关状态
                }
                "__UnknownSourcesEnabled" -> {
                    DeviceUtils.isUnknownSourcesEnabled   //未知来源应用安装开关状态
                }
                "__ConnectedBluetooth" -> {
                    DeviceUtils.getConnectedBluetoothName() //当前已连接蓝牙名称
                }
                "__BatteryLevel" -> {
                    DeviceUtils.getBatteryLevel()   //电量值
                }
                "__DeviceBrand" -> {
                    DeviceUtils.getDeviceBrand()    //设备品牌
                }
                "__DeviceModel" -> {
                    DeviceUtils.getDeviceModel()    //设备型号
                }
                "__SystemVersion" -> {
                    DeviceUtils.getSystemVersion()  //系统版本号
                }
                "__AppVersion" -> {
                    DeviceUtils.getAppVersion() //当前应用版本号
                }
                "__RAMSize" -> {
                    DeviceUtils.getRAMSize()    //内存总量
                }
                "__StorageSize" -> {
                    DeviceUtils.getStorageSize()    //存储空间总量
                }
                "__RAMFreeSize" -> {
                    DeviceUtils.getRAMFreeSize()    //可用内存量
                }
                "__StorageFreeSize" -> {
                    DeviceUtils.getStorageFreeSize()    //可用存储空间
                }
                else -> null
            }
        }
    }

    /**
     * 执行后台绘制，并处理完成事件
     */
    suspend fun doRender(
        w: Int, h: Int,     //绘制图片宽高
        rt: Float, rb: Float, lb: Float, lt: Float, //绘制图片圆角角度（右上，右下，左下，左上）
        cells: List<ReactCell>?,    //模板Json解析数据
        data: HashMap<String, Any> //模板资源变量数据
    ): Triple<List<ReactCell>, List<DrawCell>, Bitmap> =
        withContext(Dispatchers.IO) {
            // With no cells, the pipeline is skipped and the result is two empty lists plus a
            // blank ALPHA_8 bitmap of the requested size. Bitmap.createBitmap throws if w or h is
            // zero or negative.
            if (null == cells || cells.isEmpty()) return@withContext Triple(
                emptyList(),
                emptyList(),
                Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8)
            )
            //打印容器单元
            val reactCells =
                ReactParser(cells).parse(data)       //解析模板Json，并使用变量数据填充有效数据
            // This local shadows the cells parameter. From here on, cells means the measured
            // DrawCell list, not the incoming template list.
            val cells = ReactMeasure(reactCells, w, h).onMeasure()  //计算所有打印节点的画布数据
            // The corner radii are passed through in right-top, right-bottom, left-bottom,
            // left-top order, which matches ReactCanvas.onDraw's parameters.
            val bitmap = ReactCanvas(cells).onDraw(w, h, rt, rb, lb, lt)    //绘制生成图片对象
            return@withContext Triple(reactCells, cells, bitmap)
        }

    /**
     * 获取PendingIntent（打开指定包名应用）
     */
    fun getClickPendingIntent(click: String): PendingIntent {
        val intent: Intent
        // This throws NullPointerException if init has not been called.
        val packageManager = context!!.packageManager
        // The click string is first treated as a package name. It yields a launch intent only when
        // that app is installed and has a launcher entry.
        var open = packageManager.getLaunchIntentForPackage(click)
        // If there is no launch intent, the same string becomes the body of an SMS compose intent
        // instead.
        if (null == open) {
            open = Intent()
            open.action = "android.intent.action.VIEW"
            open.putExtra("sms_body", click)
            open.type = "vnd.android-dir/mms-sms"
        }
        intent = open
        // The requestCode is the string's hash, so different click targets get separate
        // PendingIntents. FLAG_UPDATE_CURRENT replaces the extras of an existing match.
        // FLAG_IMMUTABLE is required when targeting Android 12 or later.
        return PendingIntent.getActivity(context!!, click.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * 获取容器单元被选中Rect区域范围
     */
    private fun getViewRect(cell: DrawCell): Rect {
        val rect: Rect
        if (cell.rotate == 0f) {
            rect = Rect(cell.x.toInt(), cell.y.toInt(), cell.r.toInt(), cell.b.toInt())
        } else {
            val cx = (cell.x + cell.w / 2).toInt()
            val cy = (cell.y + cell.h / 2).toInt()
            rect = Rect(cx, cy, cx, cy)
            arrayOf(
                Point(cell.x.toInt(), cell.y.toInt()),
                Point(cell.r.toInt(), cell.y.toInt()),
                Point(cell.x.toInt(), cell.b.toInt()),
                Point(cell.r.toInt(), cell.b.toInt())
            ).map {
                val nx = it.x - cx
                val ny = it.y - cy
                val nxr = (cx + nx * Math.cos(cell.rotate * (Math.PI / 180)) - ny * Math.sin(cell.rotate * (Math.PI / 180)))
                val nyr = (cy + nx * Math.sin(cell.rotate * (Math.PI / 180)) + ny * Math.cos(cell.rotate * (Math.PI / 180)))
                rect.left = minOf(rect.left.toDouble(), nxr).toInt()
                rect.right = maxOf(rect.right.toDouble(), nxr).toInt()
                rect.top = minOf(rect.top.toDouble(), nyr).toInt()
                rect.bottom = maxOf(rect.bottom.toDouble(), nyr).toInt()
            }
        }
        return rect
    }

}
