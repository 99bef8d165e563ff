/*
 * Builds and shows the app's common dialogs: a confirm dialog whose outcome comes back as an Rx
 * Maybe, a full-width dialog around any view, and a non-cancelable loading dialog. Each method
 * shows its dialog before returning, except that the loading dialog is shown only for a live
 * Activity.
 */
package com.rentevio.app.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rentevio.app.R
import com.rentevio.app.databinding.DialogCommonConfirmBinding
import com.rentevio.app.databinding.DialogLoadingBinding
import io.reactivex.Maybe
import io.reactivex.subjects.AsyncSubject

object DialogUtil {

    fun showConfirmDialog(
        context: Context, title: String?, msg: String,
        confirmTxt: String = "确定",
        confirmColor: Int = Color.WHITE,
        onCancel: (() -> Unit)? = null
    ): Maybe<Unit> {
        // AsyncSubject keeps its last value for late subscribers, so the Maybe still gets the
        // result even if subscribed after a click.
        val subject = AsyncSubject.create<Unit>()
        val dialog = Dialog(context, R.style.custom_dialog)
        // Back and outside touches cannot close it; only the two buttons can.
        dialog.setCancelable(false)
        val binding = DialogCommonConfirmBinding.inflate(LayoutInflater.from(context))
        binding.title.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.title.text = title
        binding.msg.text = msg
        binding.confirm.text = confirmTxt
        binding.confirm.setTextColor(confirmColor)
        dialog.setContentView(binding.root)
        // The cancel button goes through dialog.cancel() to here, so the Maybe completes empty
        // after onCancel runs.
        dialog.setOnCancelListener {
            onCancel?.invoke()
            subject.onComplete()
        }
        binding.cancel.setOnClickListener {
            dialog.cancel()
        }
        binding.confirm.setOnClickListener {
            // Confirm emits one Unit and completes, which the Maybe delivers as success.
            subject.onNext(Unit)
            subject.onComplete()
            dialog.dismiss()
        }
        dialog.show()
        return subject.singleElement()
    }

    fun showViewDialog(context: Context, view: View): Dialog {
        val dialog = Dialog(context, R.style.custom_dialog)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.setContentView(view)
        val window = dialog.window
        window?.apply {
            decorView.setPadding(0, 0, 0, 0)
            val attr = attributes
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes = attr
            decorView.setBackgroundColor(Color.TRANSPARENT)
        }
        dialog.show()
        return dialog
    }

    fun showLoadingDialog(context: Context): Dialog {
        val dialog = Dialog(context, R.style.loading_dialog)
        val binding = DialogLoadingBinding.inflate(LayoutInflater.from(context))
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setContentView(binding.root)
        // A non-Activity context, or a finishing or destroyed Activity, gets the dialog back
        // unshown.
        if (context is Activity) {
            if (!context.isDestroyed && !context.isFinishing) {
                dialog.show()
            }
        }
        return dialog
    }
}
