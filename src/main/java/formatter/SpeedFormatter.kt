/*
 * Picks the unit by dividing by 1024 until the value fits.
 */
package formatter

import android.content.Context
import java.util.Locale

/**
 * Formats a transfer rate, e.g. 1229 bytes/s as "1.2 KB/s" (or "9.6 Kbps" when bits is true).
 */
object SpeedFormatter {
    private val byteUnits = arrayOf("B/s", "KB/s", "MB/s", "GB/s")
    private val bitUnits = arrayOf("bps", "Kbps", "Mbps", "Gbps")

    fun format(context: Context, bytesPerSecond: Long, bits: Boolean): CharSequence {
        val units = if (bits) bitUnits else byteUnits
        // Bits are multiplied by 8 first, and negative input shows as "0 B/s".
        var value = (if (bits) bytesPerSecond * 8 else bytesPerSecond).coerceAtLeast(0).toDouble()
        var unit = 0
        // Stops at the largest unit, so rates beyond it stay in GB/s or Gbps with values above
        // 1024.
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        // Below 1024 the value is a whole number, e.g. "512 B/s".
        return if (unit == 0) {
            "${value.toLong()} ${units[unit]}"
        } else {
            // One decimal with a dot in every locale, e.g. 1536 gives "1.5 KB/s".
            String.format(Locale.US, "%.1f %s", value, units[unit])
        }
    }
}
