// Stand-in for Play Billing 4.x's class SkuDetails: read from its JSON (originalJson) like the
// real one.
package com.android.billingclient.api

import org.json.JSONObject

class SkuDetails(val originalJson: String) {
    private val json = JSONObject(originalJson)

    val sku: String get() = json.optString("productId")
    val type: String get() = json.optString("type")
    val title: String get() = json.optString("title")
    val price: String get() = json.optString("price")
    val subscriptionPeriod: String get() = json.optString("subscriptionPeriod")
}
