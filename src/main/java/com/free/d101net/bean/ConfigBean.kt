/*
 * Bundles alias, message and stateCode with ConfigData, ConnectProfile list, SubsData and
 * UpdateData parts, each of which may be null.
 */
package com.free.d101net.bean

import androidx.annotation.Keep

@Keep
data class ConfigBean(
    val alias: String,
    val message: String,
    val stateCode: Int,
    val configData: ConfigData?,
    val connectProfile: List<ConnectProfile>?,
    val subsData: SubsData?,
    val updateData: UpdateData?
)
