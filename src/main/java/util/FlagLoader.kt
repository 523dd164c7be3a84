/*
 * Loads a country's flag bitmap from the app's assets. It returns null for a blank code, a missing
 * asset or a file that cannot be decoded.
 */
package util

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException
import java.util.Locale

/**
 * Country flags are assets named flags/<country code in lower case>.png.
 */
object FlagLoader {
    fun loadFlag(assets: AssetManager, country: String?): Bitmap? {
        if (country.isNullOrBlank()) return null
        return try {
            // For example, " US " opens flags/us.png; Locale.ROOT keeps the lowercasing the same
            // whatever the device locale.
            assets.open("flags/${country.trim().lowercase(Locale.ROOT)}.png").use {
                BitmapFactory.decodeStream(it)
            }
        } catch (e: IOException) {
            null
        }
    }
}
