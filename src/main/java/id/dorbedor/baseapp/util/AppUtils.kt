/*
 * Collects independent helpers for checking input (email, phone number, URL), reshaping text,
 * formatting numbers and dates, saving and sharing images, the clipboard and device queries. They
 * share no state and need no call order. The checks return false when parsing fails, while
 * dateFormat lets a parse error reach the caller. The screenshot helper draws a scroll view into a
 * bitmap through getBitmapFromView and writes it to a JPEG file.
 */
package id.dorbedor.baseapp.util

import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.FEATURE_CAMERA_FLASH
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Environment
import android.support.v4.content.FileProvider
import android.util.DisplayMetrics
import android.view.View
import android.widget.ScrollView
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import id.dorbedor.security.RootValidate
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.net.URL
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Locale

fun convertDpToPx(dp: Int): Int {
    // Scales by the screen's horizontal dpi over the 160 baseline and rounds, so 10 dp at 320 xdpi
    // gives 20 px.
    return Math.round(dp * (android.content.res.Resources.getSystem().displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT))
}

fun String.isValidEmail(): Boolean {
    return "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$".toPattern().matcher(this).matches()
}

fun Context.validPhoneNumber(number: String, region: String): Boolean {
    val phoneUtil = PhoneNumberUtil.getInstance()
    try {
        // The region is used only when the number has no leading "+" country code.
        val phone = phoneUtil.parse(number, region)
        return phoneUtil.isValidNumber(phone)
    } catch (e: NumberParseException) {
        System.err.println("NumberParseException was thrown: $e")
    }

    return false
}

fun String.isValidURL(): Boolean {
    try {
        // The URL constructor rejects an unknown protocol and toURI rejects bad syntax; either
        // exception gives false.
        URL(this).toURI()
        return true
    } catch (e: Exception) {
        return false
    }
}

fun Context.vibrate(duration: Long) = vibrate(this, duration)

fun String.toCapitalize(): String {
    val arr = this.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    val sb = StringBuilder()
    // If the first word is empty, for example with a leading space, the result is "". Empty middle
    // words from double spaces are kept, so the spaces stay as typed.
    if (arr.isNotEmpty() && arr[0].isNotEmpty()) {
        sb.append(arr[0][0].uppercaseChar().toString() + arr[0].substring(1).lowercase(Locale.getDefault()))
        for (i in 1 until arr.size) {
            sb.append(" ").append(arr[i].take(1).uppercase() + arr[i].drop(1).lowercase(Locale.getDefault()))
        }
    }
    return sb.toString()
}

fun String.toCamelCase(): String {
    val arr = this.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    val sb = StringBuilder()
    if (arr.isNotEmpty() && arr[0].isNotEmpty()) {
        // Gives the same result as toCapitalize: words stay in place and only their case changes,
        // so "hELLO wORLD" becomes "Hello World".
        sb.append(arr[0][0].uppercaseChar().toString() + arr[0].substring(1).lowercase(Locale.getDefault()))
        for (i in 1 until arr.size) {
            sb.append(" ").append(arr[i].take(1).uppercase() + arr[i].drop(1).lowercase(Locale.getDefault()))
        }
    }
    return sb.toString()
}

fun Double.currencyFormater(): String {
    // Has no fraction digits, so the value is rounded to a whole number: 1234567.6 becomes
    // "1,234,568", then "1.234.568" after the replace.
    val df = DecimalFormat("###,###,###", DecimalFormatSymbols(Locale.US))
    val formattedValue = df.format(this)
    return formattedValue.replace(",", ".")
}

fun Context.shareImage(file: File, title:String){
    val intent = Intent(Intent.ACTION_SEND)
    intent.type="image/*"

    // The authority must match a FileProvider declared as the package name plus ".provider", and
    // the file must lie under a path it exposes, or getUriForFile throws.
    val uri = FileProvider.getUriForFile(this, applicationContext.packageName + ".provider", file)
    intent.putExtra(Intent.EXTRA_STREAM, uri)
    // Lets the app that receives the share read the content URI.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    startActivity(Intent.createChooser(intent, title))
}



fun String.codeName(): String {
    if (this.isEmpty()) return ""
    var name = this
    // Only one space is taken from each end, so extra spaces leave empty words that add nothing to
    // the result.
    if(name.startsWith(" ")) name = name.removePrefix(" ")
    if(name.endsWith(" ")) name = name.removeSuffix(" ")

    val names  = name.split(" ")
    if(!names.isNullOrEmpty()){
        return if(names.size==1)
        {
            names[0].getFirstChar()
        }
        else{
            // Takes the initials of the first and last words, so "anna maria lopez" gives "AL".
            names[0].getFirstChar() + names[names.size-1].getFirstChar()
        }
    }else return ""
}

private fun String.getFirstChar(): String{
    if(this.isEmpty()) return ""
    else return this.substring(0,1).uppercase(Locale.getDefault())
}

fun saveScreenshotScrollToDevice(scrollView: ScrollView): File? {
    // Uses the child's full size, not the scroll view's, so content scrolled out of sight is
    // captured too.
    val h = scrollView.getChildAt(0).height
    val w = scrollView.getChildAt(0).width

    val b = getBitmapFromView(scrollView, h, w)

    var outStream: FileOutputStream? = null
    val sd = Environment.getExternalStorageDirectory().toString()
    val dir = File("$sd/req_images")
    dir.mkdirs()
    // The fixed name means each call replaces the previous screenshot.
    val savedFile = File(dir, "struct.jpg")

    if (savedFile.exists())
        savedFile.delete()
    // If writing fails, the exception is printed and null is returned; the stream is closed either
    // way.
    try {
        outStream = FileOutputStream(savedFile)
        b.compress(Bitmap.CompressFormat.JPEG, 100, outStream)
        outStream.flush()
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
        return null
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    } finally {
        outStream?.close()
    }

    return savedFile
}

private fun getBitmapFromView(view: View, totalHeight: Int, totalWidth: Int): Bitmap {
    val bm = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888)
    val c = Canvas(bm)

    val bgDrawable = view.background
    // Paints the background or white first, so areas the view leaves clear are not transparent in
    // the bitmap.
    if (bgDrawable != null)
        bgDrawable.draw(c)
    else
        c.drawColor(Color.WHITE)
    view.draw(c)
    return bm
}

fun dateFormat(date: String, oldFormat: String, newFormat: String):String{
    val simpleDateFormat = SimpleDateFormat(oldFormat, Locale.getDefault())
    // Throws ParseException when the text doesn't fit oldFormat; both patterns use the device
    // locale, which affects month and day names.
    val newDate = simpleDateFormat.parse(date)
    val newSimpleDateFormat = SimpleDateFormat(newFormat, Locale.getDefault())
    return newSimpleDateFormat.format(newDate)
}

fun Context.copyToClipboard(value: String){
    val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clipData = ClipData.newPlainText("label", value)
    clipboardManager.setPrimaryClip(clipData)
}

fun Context.getRunningActivity(): String {
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // On current Android versions this returns only the caller's own tasks.
    val taskInfo = activityManager.getRunningTasks(1)
    // No task (the app has no activity open): no running activity.
    return taskInfo.firstOrNull()?.topActivity?.className ?: ""
}

// Removes one leading and one trailing space.
fun String.validateInput(): String {
    var s = this
    // With two leading spaces only one is removed, so "  a " becomes " a".
    if (s.startsWith(" ")) {
        s = s.substring(1)
    }
    if (s.endsWith(" ")) {
        s = s.substring(0, s.length - 1)
    }
    return s
}

fun Context.hasFlash(): Boolean {
    return this.applicationContext.packageManager
        .hasSystemFeature(FEATURE_CAMERA_FLASH)
}

fun Context.isRooted():Boolean{
    // Returns whatever RootValidate's run reports.
    return RootValidate().run()
}
