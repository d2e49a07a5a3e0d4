package id.dorbedor.baseapp.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Random

// Six random digits followed by the current timestamp.
fun generateTraceNumber(): String {
    val date = Calendar.getInstance().time
    // Day of month ("dd"; "DD" would be the day of year, 3 digits from day 100), so the timestamp
    // part is always 16 characters long.
    val dateFormat = SimpleDateFormat("yyMMddHHmmssSSSS", Locale.getDefault())
    val trace = dateFormat.format(date)
    val r = Random()
    // This is always a six-digit number in 100000..999999, so the prefix length is fixed.
    val rand6Digit = r.nextInt(900000) + 100000
    return rand6Digit.toString() + trace
}
