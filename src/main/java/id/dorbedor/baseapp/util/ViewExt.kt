package id.dorbedor.baseapp.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

/** Marks a step as reached: activated state on, full opacity. */
fun View.activate() {
    isActivated = true
    alpha = 1f
}

/** Marks a step as not reached: activated state off, dimmed. */
fun View.deactivate() {
    isActivated = false
    alpha = 0.4f
}

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.showInvisible() {
    // Keeps its layout space, unlike hide().
    visibility = View.INVISIBLE
}

/** VISIBLE when read; setting false makes the view GONE. */
var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        visibility = if (value) View.VISIBLE else View.GONE
    }

fun View.visibleGone(visible: Boolean) {
    // False makes the view GONE, not INVISIBLE.
    isVisible = visible
}

fun showOrHide(view: View, visible: Boolean) {
    view.isVisible = visible
}

fun View.setWidth(width: Int) {
    // A view not yet given params gets new ones with height WRAP_CONTENT.
    val params = layoutParams ?: ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    params.width = width
    // Reassigned so the view requests a new layout with the new width.
    layoutParams = params
}

/**
 * Pixels from the current display metrics, so the value follows orientation.
 */
fun Activity.getScreenWidth(): Int = resources.displayMetrics.widthPixels

fun Activity.hideKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Falls back to the decor view when nothing has focus, so the keyboard still closes.
    imm.hideSoftInputFromWindow((currentFocus ?: window.decorView).windowToken, 0)
}

fun isFlashAvailable(context: Context): Boolean =
    context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)

/** Trims both ends and collapses runs of whitespace into one space. */
fun String.trimSingleSpace(): String = trim().replace(Regex("\\s+"), " ")

fun vibrate(context: Context, duration: Long) {
    // With no vibrator service, nothing happens.
    val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
    // VibrationEffect exists from API 26; older devices use the deprecated millisecond call.
    if (Build.VERSION.SDK_INT >= 26) {
        vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE))
    } else {
        @Suppress("DEPRECATION")
        vibrator.vibrate(duration)
    }
}
