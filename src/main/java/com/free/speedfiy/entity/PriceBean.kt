package com.free.speedfiy.entity

/**
 * One subscription offer shown on the subscription screen.
 */
data class PriceBean(
    val skuId: String,
    val name: String,
    val price: String,
    var selected: Boolean
)
