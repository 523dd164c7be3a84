package dimension

import android.content.res.Resources
import android.util.TypedValue

/**
 * This many dp in whole pixels, by the system display density.
 */
fun Float.dpToPx(): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics).toInt()
