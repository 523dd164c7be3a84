/*
 * Shows a horizontal row of star images that works as a rating picker. initAttributes reads the
 * star count, drawables, sizes, starting rating and step size from the layout, then populateStars
 * appends one clickable image per star. A click goes to onStarClicked, which picks the new rating
 * and passes it to setStar. setStar stores the rating in starStep, repaints every star and tells
 * the listener 200 ms later. starStep is the only record of the current rating, and the next click
 * is compared against it.
 */
package com.free.speedfiy.widget

import dimension.dpToPx
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.speedfiymax.app.R
import java.math.BigDecimal
import kotlin.properties.Delegates

/**
 *  @desc    : 选择多少星
 */
class ScoringStarView : LinearLayout {
    enum class StepSize(val step: Int) {
        Half(0),
        Full(1);
        companion object StepSizeLookup {
            /**
             * Returns the entry whose step equals value, so 0 gives Half and 1 gives Full. Any
             * other value throws IllegalArgumentException.
             */
            fun fromValue(value: Int): StepSize {
                for (item in StepSize.values()) {
                    if (item.step == value){
                        return item
                    }
                }
                throw IllegalArgumentException()
            }
        }
    }
    
    /**
     * These delegates throw if read before initAttributes assigns them, so populateStars and
     * createStarView must run after it.
     */
    private var starCount by Delegates.notNull<Int>()
    private var starImageSize by Delegates.notNull<Float>()
    private var starPadding by Delegates.notNull<Float>()
    private var starStep by Delegates.notNull<Float>()
    private var stepSize by Delegates.notNull<StepSize>()
    private var emptyDrawable: Drawable? = null
    private var fullDrawable: Drawable? = null
    private var halfDrawable: Drawable? = null
    private var ratingListener: OnRatingChangeListener? = null

    constructor(context: Context) : super(context) { initAttributes(null, 0) }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { initAttributes(attrs, 0) }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) { initAttributes(attrs, defStyle) }

    fun initAttributes(attrs: AttributeSet?, defStyle: Int) {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val a = context.obtainStyledAttributes(attrs, R.styleable.ScoringStarView, defStyle, 0)
        starCount = a.getInteger(R.styleable.ScoringStarView_star_count, 5)
        if (a.hasValue(R.styleable.ScoringStarView_empty_drawable))
            emptyDrawable = a.getDrawable(R.styleable.ScoringStarView_empty_drawable)
        if (a.hasValue(R.styleable.ScoringStarView_full_drawable))
            fullDrawable = a.getDrawable(R.styleable.ScoringStarView_full_drawable)
        if (a.hasValue(R.styleable.ScoringStarView_half_drawable))
            halfDrawable = a.getDrawable(R.styleable.ScoringStarView_half_drawable)
        starImageSize = a.getDimension(R.styleable.ScoringStarView_star_image_size, 20F.dpToPx().toFloat())
        starPadding = a.getDimension(R.styleable.ScoringStarView_star_padding, 10F.dpToPx().toFloat())
        starStep = a.getFloat(R.styleable.ScoringStarView_star, 0F)
        stepSize = StepSize.fromValue(a.getInt(R.styleable.ScoringStarView_star_step_size, 1))
        a.recycle()
        populateStars()
    }

    private fun onStarClicked(imageView: AppCompatImageView, view: View) {
        val star = starStep.toInt()
        // Takes the fractional part through BigDecimal built from strings, so 2.5 gives exactly
        // 0.5 and a whole rating gives exactly 0.
        val starDiff = (BigDecimal(starStep.toString()).subtract(BigDecimal(star.toString()))).toFloat()
        // This is the index of the highest lit star: for 2.5 it is 2 (the half star), and for 3.0
        // it is also 2 (the last full star).
        val starToCheck = if (starDiff == 0F) { star - 1 } else { star }
        // Clicking above or below the highest lit star rates up to and including that star. For
        // example, index 3 gives 4 and index 1 gives 2.
        if (indexOfChild(view) > starToCheck)
            setStar(indexOfChild(view) + 1F)
        else if (indexOfChild(view) == starToCheck) {
            // With full steps, clicking the highest lit star leaves the rating unchanged.
            if (stepSize == StepSize.Full)
                return
            // On that star the half and full images alternate. From 2.5, a click on index 2 gives
            // 3, and from 3.0 it gives 2.5. The match compares constant states, so it holds when
            // the shown drawable comes from the same source as halfDrawable.
            if (imageView.drawable.current.constantState?.equals(halfDrawable?.constantState) == true)
                setStar(indexOfChild(view) + 1F)
            else
                setStar(indexOfChild(view) + 0.5F)
        } else
            setStar(indexOfChild(view) + 1F)
    }

    private fun notifyRatingChanged(rating: Float) {
        ratingListener?.onRatingChanged(rating)
    }

    fun populateStars() {
        if (starCount <= 0)
            return
        for (i in 0 until starCount) {
            val view = createStarView(i)
            // Stars up to the rating from the layout show full, a half step shows half.
            view.setImageDrawable(if (i < starStep.toInt()) fullDrawable else if (i < starStep) halfDrawable else emptyDrawable)
            view.setOnClickListener { onStarClicked(view, it) }
            addView(view)
        }
    }

    fun createStarView(position: Int): AppCompatImageView {
        val view = AppCompatImageView(context)
        val params = LinearLayout.LayoutParams(starImageSize.toInt(), starImageSize.toInt())
        // Only the last star has no right margin, so starPadding appears only between stars.
        if (position == (starCount - 1))
            params.setMargins(0, 0, 0, 0)
        else
            params.setMargins(0, 0, starPadding.toInt(), 0)
        view.layoutParams = params
        view.adjustViewBounds = true
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        view.minimumWidth = 10
        view.maxHeight = 10
        return view
    }

    public override fun onSizeChanged(newWidth: Int, newHeight: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight)
    }

    fun setOnRatingChangeListener(listener: OnRatingChangeListener) { ratingListener = listener }

    fun setStar(star: Float) {
        starStep = star
        val starFull = star.toInt()
        // Any fractional part above zero shows a half star, so 3.2 is painted the same as 3.5.
        val starHalf = (BigDecimal(star.toString()).subtract(BigDecimal(starFull.toString()))).toFloat()
        if (starFull > 0)
            for (i in 0 until (starFull))
                (getChildAt(i) as ImageView).setImageDrawable(fullDrawable)
        // Stars from starFull onward are cleared first, and then the half image overwrites index
        // starFull. For 3.5 of 5 stars, indices 0–2 are full, 3 is half and 4 is empty.
        if (starFull < starCount)
            for (i in starFull until starCount)
                (getChildAt(i) as ImageView).setImageDrawable(emptyDrawable)
        if (starHalf > 0F)
            (getChildAt(starFull) as ImageView).setImageDrawable(halfDrawable)
        // The listener gets the exact value passed in, not a rounded one, after a 200 ms post on
        // this view.
        postDelayed({ notifyRatingChanged(star) }, 200)
    }

    interface OnRatingChangeListener {
        fun onRatingChanged(rating: Float)
    }

}
