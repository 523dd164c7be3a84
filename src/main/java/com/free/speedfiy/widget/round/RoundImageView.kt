/*
 * Clips the image to a rounded rectangle or a circle in onDraw. Either setter invalidates, so the
 * next draw uses the new shape, and the path and rectangle are reused across draws.
 */
package com.free.speedfiy.widget.round

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view whose content is clipped to a rounded rectangle, or to a circle when isCircle is
 * set. The corner radius defaults to 8dp.
 */
class RoundImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    var cornerRadius: Float = 8 * resources.displayMetrics.density
        set(value) {
            field = value
            invalidate()
        }

    var isCircle: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    private val clipPath = Path()
    private val rect = RectF()

    override fun onDraw(canvas: Canvas) {
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.reset()
        if (isCircle) {
            // A centered circle sized by the smaller side: a 200 by 100 view gets radius 50 at
            // (100, 50).
            clipPath.addCircle(width / 2f, height / 2f, minOf(width, height) / 2f, Path.Direction.CW)
        } else {
            clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
        }
        // The clip is saved and restored around the image drawing only, so it does not reach later
        // drawing on this canvas.
        val save = canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restoreToCount(save)
    }
}
