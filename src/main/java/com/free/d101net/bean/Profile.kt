/*
 * Holds one profile's port, protocol code and timeout as plain integers.
 */
package com.free.d101net.bean

import androidx.annotation.Keep

@Keep
data class Profile(
    val port: Int,
    val protocol: Int,
    val timeout: Int
)
