/*
 * Shows a toast message from an Activity or any Context; long toasts work from both, short toasts
 * only from an Activity.
 */
package id.dorbedor.baseapp.util

import android.app.Activity
import android.content.Context
import android.widget.Toast

fun Activity.toastLong(message: String) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

fun Context.toastLong(message: String) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

fun Activity.toastShort(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
