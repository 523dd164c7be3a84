/*
 * Wraps a list of strings that may be null, so readers must handle null.
 */
package com.free.d101net.bean

import androidx.annotation.Keep

@Keep
data class BlackFilterBean(
    val list: List<String>?
)
