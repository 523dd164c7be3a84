package com.free.d101base.expand

import java.text.SimpleDateFormat
import java.util.TimeZone

val format:SimpleDateFormat by lazy { SimpleDateFormat("HH:mm:ss") }

// Millis at the start of the current day in the default time zone
fun getTodayStartMillis():Long{
    val msTime = System.currentTimeMillis()
    // getOffset includes daylight saving at this instant.
    return msTime - (msTime + TimeZone.getDefault().getOffset(msTime)) % (1000 * 3600 * 24)
}


fun formatSeconds(second:Int):String{
    // A zero offset makes 3725 print as 01:02:05; 24 hours wraps to 00:00:00.
    format.timeZone = TimeZone.getTimeZone("GMT+00:00")
    return format.format(second*1000)
}
