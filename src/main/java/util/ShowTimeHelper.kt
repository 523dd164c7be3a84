/*
 * Tells whether a millisecond timestamp falls on the current calendar day in the default time
 * zone.
 */
package util

import java.util.Calendar

object ShowTimeHelper {

    /** True if the time lies in the current calendar day of the default time zone. */
    fun isToday(time: Long): Boolean {
        val now = Calendar.getInstance()
        val then = Calendar.getInstance().apply { timeInMillis = time }
        // Year and day of year must both match, since the same day of year in another year is a
        // different day.
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR) &&
                now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)
    }
}
