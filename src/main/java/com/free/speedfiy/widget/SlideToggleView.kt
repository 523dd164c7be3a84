/*
 * Implements the slide switch as a FrameLayout that holds a full-size status text and a round
 * thumb moved only by translationX. onTouchEvent tracks the drag. On release, onRelease compares
 * the new side with status and asks the release listener inside the bound scope. changeStatus then
 * stores the status, animates the thumb through settle and tells the toggle listener. status alone
 * decides where settle puts the thumb.
 */
package com.free.speedfiy.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.launch

/**
 * A slide switch: a thumb dragged along a track that shows a status text. Releasing the thumb past
 * the middle asks the release listener first (a true answer blocks the change and the thumb goes
 * back), then reports the new status to the toggle listener. A tap is an ordinary click.
 */
class SlideToggleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Both checks are suspend functions run in the scope from bindScope; with no scope bound,
     * neither is asked.
     */
    interface OnSlideReleaseListener {
        /** Asked before switching off; true blocks it. */
        suspend fun onCloseBeforeListener(): Boolean

        /** Asked before switching on; true blocks it. */
        suspend fun onOpenBeforeListener(): Boolean
    }

    interface OnSlideToggleListener {
        fun onSlideListener(view: SlideToggleView, status: Int)
    }

    companion object {
        const val STATUS_CLOSE = 0
        const val STATUS_OPEN = 1
    }

    private val statusView = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
    }
    private val thumb = View(context).apply {
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.WHITE)
        }
    }
    /**
     * Distance in pixels a finger must move before the touch counts as a drag rather than a tap.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var releaseListener: OnSlideReleaseListener? = null
    private var toggleListener: OnSlideToggleListener? = null
    private var scope: LifecycleCoroutineScope? = null
    private var status = STATUS_CLOSE
    private var downX = 0f
    /**
     * Thumb position at ACTION_DOWN, so the drag moves the thumb relative to where it started.
     */
    private var startTranslation = 0f
    private var dragging = false

    init {
        background = GradientDrawable().apply {
            // A radius far above half the height rounds the track ends fully.
            cornerRadius = 1000f
            setColor(Color.parseColor("#4D000000"))
        }
        addView(statusView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Width 0 until onSizeChanged sets it to the height.
        addView(thumb, LayoutParams(0, LayoutParams.MATCH_PARENT))
        isClickable = true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The thumb is a circle as tall as the track.
        thumb.layoutParams = thumb.layoutParams.apply { width = h }
        // maxTranslation depends on the size, so the thumb is placed again for the current status.
        thumb.translationX = if (status == STATUS_OPEN) maxTranslation() else 0f
    }

    fun setSlideReleaseListener(listener: OnSlideReleaseListener) {
        releaseListener = listener
    }

    fun setSlideToggleListener(listener: OnSlideToggleListener) {
        toggleListener = listener
    }

    /** The scope the release checks run in. */
    fun bindScope(scope: LifecycleCoroutineScope) {
        this.scope = scope
    }

    fun setStatusText(text: String) {
        statusView.text = text
    }

    /** Back to the off position, without asking or reporting. */
    fun reset() {
        status = STATUS_CLOSE
        // Cancelled first so that a running settle animation does not carry the thumb away again.
        thumb.animate().cancel()
        thumb.translationX = 0f
    }

    /**
     * The thumb is as wide as the view is tall, so its travel is width minus height: a 300 by 100
     * view gives 200.
     */
    private fun maxTranslation() = (width - height).coerceAtLeast(0).toFloat()

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled switch returns false, so its touches go to other views.
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                startTranslation = thumb.translationX
                dragging = false
                // Keeps a scrolling parent from taking over the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - downX
                // Once the slop is passed, dragging stays on for the rest of the gesture even if
                // the finger comes back.
                if (dragging || kotlin.math.abs(dx) > touchSlop) {
                    dragging = true
                    // Clamped to the track, e.g. 0 to 200 for a 300 by 100 view.
                    thumb.translationX = (startTranslation + dx).coerceIn(0f, maxTranslation())
                }
            }
            MotionEvent.ACTION_UP -> {
                if (dragging) {
                    // Past the midpoint means open: with 200 of travel, 101 opens and 100 closes.
                    onRelease(thumb.translationX > maxTranslation() / 2)
                } else {
                    // A touch that never passed the slop is a tap.
                    performClick()
                }
                dragging = false
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled drag goes back to the current status without asking or reporting.
                if (dragging) settle()
                dragging = false
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private fun onRelease(toOpen: Boolean) {
        val wanted = if (toOpen) STATUS_OPEN else STATUS_CLOSE
        // When the thumb is released on the side it already had, it snaps back and no listener
        // runs.
        if (wanted == status) {
            settle()
            return
        }
        val launcher = scope
        // Without a bound scope the change is made at once, without asking the release listener.
        if (launcher == null) {
            changeStatus(wanted)
            return
        }
        launcher.launch {
            // A missing release listener counts as not blocked.
            val blocked = releaseListener?.let {
                if (wanted == STATUS_OPEN) it.onOpenBeforeListener() else it.onCloseBeforeListener()
            } ?: false
            if (blocked) settle() else changeStatus(wanted)
        }
    }

    private fun changeStatus(newStatus: Int) {
        status = newStatus
        settle()
        // The status is stored and the thumb moved before the listener hears of the change, so the
        // listener already sees the new state.
        toggleListener?.onSlideListener(this, newStatus)
    }

    /** Moves the thumb to the end that matches the current status. */
    private fun settle() {
        thumb.animate().translationX(if (status == STATUS_OPEN) maxTranslation() else 0f)
            .setDuration(150).start()
    }
}
