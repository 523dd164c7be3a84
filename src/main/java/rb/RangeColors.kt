/*
 * Picks a colour resource for a load or ping figure and resolves it to a colour int with
 * ContextCompat.getColor; in each when the first true branch wins.
 */
package rb

import android.content.Context
import androidx.core.content.ContextCompat
import com.speedfiymax.app.R

/**
 * Text colour for a server load in percent: under 50 good, under 80 middling, else bad.
 */
fun getLoadRangeColor(context: Context, load: Float): Int = ContextCompat.getColor(
    context,
    when {
        // The bounds are strict: 49.9 is good, 50 is middling and 80 is bad.
        load < 50f -> R.color.ping_good
        load < 80f -> R.color.ping_mid
        else -> R.color.ping_bad
    }
)

/**
 * Text colour for a ping in ms: under 200 good, under 500 middling, else bad; 0 or less (not
 * measured) counts as bad.
 */
fun getPingRangeColor(context: Context, ping: Float): Int = ContextCompat.getColor(
    context,
    when {
        // This is tested before the bands, so 0 ms lands on ping_bad and not on ping_good; for
        // example, 150 is good, 200 is middling and 500 is bad.
        ping <= 0f -> R.color.ping_bad
        ping < 200f -> R.color.ping_good
        ping < 500f -> R.color.ping_mid
        else -> R.color.ping_bad
    }
)
