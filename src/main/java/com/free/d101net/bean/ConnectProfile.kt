/*
 * Pairs an integer type with a nullable list of Profile port settings.
 */
package com.free.d101net.bean

import androidx.annotation.Keep

@Keep
data class ConnectProfile(
    val profile: List<Profile>?,
    val type: Int
)
