package com.taltelio.medicalassistant.disclaimer

import android.app.AlertDialog
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity

object DisclaimerDialog {

    /**
     * The read in isAccepted and the write in the button handler must use this same file and key.
     */
    private const val PREFS_NAME = "disclaimer_prefs"
    private const val KEY_ACCEPTED = "disclaimer_accepted"

    /**
     * Check if the user has already accepted the disclaimer.
     */
    fun isAccepted(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Defaults to false, so the dialog appears until acceptance has been saved once.
        return prefs.getBoolean(KEY_ACCEPTED, false)
    }

    /**
     * Check whether the disclaimer has been accepted, showing it if needed.
     * The [onAccepted] callback is invoked when the user clicks "我已阅读并同意".
     * The user cannot dismiss the dialog by tapping outside or pressing back.
     */
    fun showIfNeeded(activity: ComponentActivity, onAccepted: () -> Unit) {
        // When already accepted, onAccepted runs at once before returning; otherwise it runs later
        // from the button click.
        if (isAccepted(activity)) {
            onAccepted()
            return
        }
        show(activity, onAccepted)
    }

    private fun show(activity: ComponentActivity, onAccepted: () -> Unit) {
        val context: Context = activity
        val padding = dpToPx(context, 24)
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, dpToPx(context, 16), padding, dpToPx(context, 8))
        }

        val messageView = TextView(context).apply {
            text = "此版本是医生专用的看病助手版本。\n\n" +
                    "如果您不是医生，\n" +
                    "本程序只可用于阅读疾病知识，\n" +
                    "不可用于疾病的诊断和治疗，\n" +
                    "否则后果自负。"
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            setLineSpacing(dpToPx(context, 4).toFloat(), 1f)
            gravity = Gravity.START
        }
        content.addView(messageView)

        val dialog = AlertDialog.Builder(context)
            .setTitle("使用须知")
            .setView(content)
            .setPositiveButton("我已阅读并同意") { di, _ ->
                val prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                // The flag is stored before onAccepted runs, so a later isAccepted call from the
                // callback returns true.
                prefs.edit().putBoolean(KEY_ACCEPTED, true).apply()
                di.dismiss()
                onAccepted()
            }
            .setCancelable(false)
            .create()

        // Prevent dismissal by tapping outside
        dialog.setCanceledOnTouchOutside(false)

        // Block back button dismissal
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                // Do nothing — user must accept
                true
            } else {
                false
            }
        }

        // Guard: don't show if activity is finishing or destroyed
        if (activity.isFinishing || activity.isDestroyed) return
        // If the activity is finishing or destroyed, nothing is shown and onAccepted is never
        // called.
        dialog.show()
    }

    /**
     * Truncates toward zero; at density 2.625, 24dp gives 63px and 4dp gives 10px.
     */
    private fun dpToPx(context: Context, dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics
        ).toInt()
    }
}
