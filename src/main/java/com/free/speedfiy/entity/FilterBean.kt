package com.free.speedfiy.entity

import android.graphics.drawable.Drawable

/**
 * One installed app in the proxy filter list; isSelected means its traffic goes through the proxy.
 */
data class FilterBean(
    val appName: String?,
    var isSelected: Boolean,
    val appIcon: Drawable?,
    val appPackageName: String?
)
