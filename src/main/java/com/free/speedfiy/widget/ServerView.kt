/*
 * Lays out two text views in one row, filled by setServer.
 */
package com.free.speedfiy.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.speedfiymax.app.R

/**
 * The home screen's current-server row: the server's country, then its alias.
 */
class ServerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val countryText = TextView(context)
    private val aliasText = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // The hint shows while the country is empty, e.g. after setServer("", "").
        countryText.hint = context.getString(R.string.choose_server)
        // With width 0 and weight 1, the country takes the free space and the alias sits at the
        // right end.
        addView(countryText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(aliasText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setServer(country: String, alias: String) {
        countryText.text = country
        aliasText.text = alias
    }
}
