/*
 * Checks a server for a newer build of this app, shows an update dialog, downloads the APK into
 * internal storage and hands it to the system package installer. checkUpdate sends the current
 * versionCode, and on a successful reply with data it builds the dialog. The dialog's button
 * either installs a file already downloaded for that version name or starts downloadApk.
 * downloadApk runs an OkHttp call on the IO dispatcher, with an interceptor that wraps the
 * response body so progress reaches the dialog's bar through a main-thread Handler. saveBody
 * writes the file, and installApk checks that the archive is this app before launching the
 * installer.
 */
package com.rentevio.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import com.rentevio.app.databinding.ViewAppUpdateBinding
import com.rentevio.app.model.net.AppApi
import com.rentevio.app.util.DialogUtil
import com.rentevio.app.util.showAltToastOnActivity
import com.rentevio.app.util.showBottomToast
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

object APPUpdateManager {

    /**
     * When the archive cannot be parsed or names another package, the file is deleted, so
     * checkUpdate's exists() check sends the next tap to a fresh download instead of offering the
     * same bad file again.
     */
    private fun installApk(activity: Activity, file: File) {
        if (!file.exists()) {
            Log.d("APPUpdateManager", "apkInstall: not exists")
            return
        }
        val packageName = activity.packageName
        val archiveInfo = activity.packageManager.getPackageArchiveInfo(file.absolutePath, 0)
        if (archiveInfo == null || archiveInfo.packageName != packageName) {
            Log.d("APPUpdateManager", "apkInstall: package mismatch")
            file.delete()
            return
        }
        // 在AndroidManifest中的android:authorities值
        val authority = "${packageName}.fileprovider"
        // 适配android8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val hasInstallPermission = activity.packageManager.canRequestPackageInstalls()
            if (!hasInstallPermission) {
                val packageUri: Uri = Uri.parse("package:$packageName")
                val settingsIntent: Intent =
                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri)
                // Only the settings screen opens here; nothing in this object waits for the
                // result, so the user taps the button again, which now finds the file and calls
                // installApk once more.
                activity.startActivityForResult(settingsIntent, 10001)
            } else {
                val uri: Uri = FileProvider.getUriForFile(activity, authority, file)
                val intent: Intent = Intent(Intent.ACTION_VIEW)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // The read grant lets the installer open the FileProvider content URI, which it
                // could not access otherwise.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(uri, "application/vnd.android.package-archive")
                activity.startActivity(intent)
            }
        } else {
            val uri: Uri = FileProvider.getUriForFile(activity, authority, file)
            val intent: Intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            activity.startActivity(intent)
        }
    }

    /**
     * silent suppresses the toasts for "already latest" and for failures; a dialog is still shown
     * whenever an update is returned.
     */
    fun checkUpdate(activity: Activity, silent: Boolean = true) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val response = AppApi.service.appUpdate(
                    app = "coreData",
                    version = getVersionCode(activity)
                )
                val data = response.data
                if (response.isSuccess() && data != null) {
                    val info = data.txt

                    // An update counts as forced when force is "1"; then back cannot dismiss the
                    // dialog, and touching outside never dismisses it either way.
                    val noUpdate = !data.forceUpdate()
                    val versionName = data.verName
                    val downloadUrl = data.url
                    val binding = ViewAppUpdateBinding.inflate(activity.layoutInflater)
                    val dialog = DialogUtil.showViewDialog(
                        activity, binding.root
                    ).apply {
                        setCancelable(noUpdate)
                        setCanceledOnTouchOutside(false)
                    }
                    binding.version.text = versionName
                    binding.text.text = info
                    // One file per version name, e.g. verName "1.2.0" gives
                    // filesDir/coreData_1.2.0.apk; a name that escapes filesDir makes apkFileIn
                    // throw, which lands in the catch below.
                    val localFile =
                        apkFileIn(activity.filesDir, "coreData_${versionName}.apk")
                    binding.update.text = if (localFile.exists()) "立即安装" else "立即更新"
                    // exists() is checked again at click time because a download started from this
                    // same dialog may have finished since the label was set.
                    binding.update.setOnClickListener {
                        if (localFile.exists()) {
                            installApk(activity, localFile)
                        } else {
                            downloadApk(
                                activity,
                                downloadUrl,
                                localFile.absolutePath,
                                binding
                            )
                        }
                    }
                } else {
                    // Reached both for an unsuccessful response and for a success with null data;
                    // no dialog appears.
                    if (!silent) {
                        activity.showAltToastOnActivity("当前为最新版")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (!silent) {
                    showBottomToast(activity, "网络错误")
                }
            }
        }
    }

    private fun downloadApk(
        activity: Activity,
        url: String,
        filePath: String,
        binding: ViewAppUpdateBinding,
    ) {
        // Progress and completion arrive on background threads, so every view change is posted to
        // the main looper.
        val main = Handler(Looper.getMainLooper())
        val listener = object : ProgressListener {
            override fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean) {
                // An unknown length (zero or negative) divides by Long.MAX_VALUE, giving 0%
                // instead of a division by zero; e.g. 512 of 2048 bytes gives 25, and the cap
                // keeps 100 for after the file is saved.
                val realLength = if (contentLength > 0) contentLength else Long.MAX_VALUE
                main.post {
                    val progress = (bytesRead * 100 / realLength).toInt().coerceAtMost(99)
                    binding.progress.isVisible = true
                    binding.update.isVisible = false
                    binding.progress.setProgress(progress)
                }
            }
        }
        // A client is built per download, so the progress interceptor applies only to this
        // request.
        val client: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor { chain: Interceptor.Chain -> wrapWithProgress(listener, chain) }
            .build()

        val request = Request.Builder().url(url).build()
        GlobalScope.launch(Dispatchers.IO) {
            try {
                client.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        // The install label and installApk run only after saveBody returns the
                        // finished file.
                        val body = response.body!!
                        val saved = saveBody(filePath, body)
                        main.post {
                            binding.progress.setProgress(100)
                            binding.progress.isVisible = false
                            binding.update.isVisible = true
                            binding.update.text = "立即安装"
                            installApk(activity, saved)
                        }
                    } else {
                        // A non-2xx status puts the button back so the user can retry.
                        main.post {
                            binding.progress.isVisible = false
                            binding.update.isVisible = true
                            showBottomToast(binding.root.context, "更新失败")
                        }
                    }
                }
            } catch (e: Exception) {
                // Network failures and write errors from saveBody both end here with the same
                // retry state.
                e.printStackTrace()
                main.post {
                    binding.progress.isVisible = false
                    binding.update.isVisible = true
                    showBottomToast(binding.root.context, "更新失败")
                }
            }
        }
    }

    /**
     * Rejects names whose canonical parent is not dir, e.g. "../x.apk" or "a/b.apk", so the APK
     * always lands directly in dir.
     */
    private fun apkFileIn(dir: File, name: String): File {
        val file = File(dir, name)
        if (file.canonicalFile.parentFile != dir.canonicalFile) {
            throw IllegalArgumentException("invalid file name: $name")
        }
        return file
    }

    /**
     * Returns 0 when this package's info cannot be found, and that value is what the server then
     * receives.
     */
    private fun getVersionCode(context: Context): Int {
        val packageManager = context.packageManager
        var versionCode = 0
        try {
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            versionCode = packageInfo.versionCode
        } catch (ex: PackageManager.NameNotFoundException) {
            ex.printStackTrace()
        }
        return versionCode
    }

    /**
     * The body goes to path + ".temp" first and is renamed at the end, so the final name appears
     * only after the whole stream has been written. The finally block closes the streams even when
     * a read or write fails; the exception then reaches downloadApk's catch.
     */
    private fun saveBody(path: String, body: ResponseBody): File {
        val savePath = File(path)
        // save
        val tempFile = File("$path.temp")
        val parentFile = savePath.parentFile
        if (parentFile != null) {
            parentFile.mkdirs()
        }
        val input = body.byteStream()
        val fos = FileOutputStream(tempFile)
        val bufferedInputStream = BufferedInputStream(input)
        val data = ByteArray(1024)
        var len: Int = 0
        try {
            run {
                while (bufferedInputStream.read(data).also { len = it } != -1) {
                    fos.write(data, 0, len)
                }
            }
            fos.flush()
        } finally {
            fos.close()
            bufferedInputStream.close()
            input.close()
        }
        // rename file
        tempFile.renameTo(savePath)
        return savePath
    }

    /**
     * The original body is wrapped together with the listener, and the wrapped body is the one
     * saveBody later reads.
     */
    private fun wrapWithProgress(
        listener: ProgressListener,
        chain: Interceptor.Chain,
    ): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        return response.newBuilder()
            .body(
                ProgressResponseBody(
                    response.body!!,
                    listener
                )
            )
            .build()
    }
}
