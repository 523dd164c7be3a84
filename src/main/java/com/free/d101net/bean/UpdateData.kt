/*
 * Describes an available update: force flag, message, package name, title and integer version.
 */
package com.free.d101net.bean

import androidx.annotation.Keep

@Keep
data class UpdateData(
    val isForce: Int,
    val message: String,
    val pkgName: String,
    val title: String,
    val version: Int,
)
