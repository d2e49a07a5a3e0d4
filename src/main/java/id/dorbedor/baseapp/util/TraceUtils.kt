package id.dorbedor.baseapp.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Random

// Six random digits followed by the current timestamp.
fun generateTraceNumber(): String {
    val date = Calendar.getInstance().time
    // The pattern uses "DD", which is day of year, not day of month, so the timestamp part is 16
    // characters long.
    val dateFormat = SimpleDateFormat("yyMMDDHHmmssSSSS", Locale.getDefault())
    val trace = dateFormat.format(date)
    val r = Random()
    // This is always a six-digit number in 100000..999999, so the prefix length is fixed.
    val rand6Digit = r.nextInt(900000) + 100000
    return rand6Digit.toString() + trace
}
