// Stand-in for Play Billing 4.x's class Purchase: the fields SubscriptManager reads. Tests build
// one and add it to BillingClient.testPurchases.
package com.android.billingclient.api

data class Purchase(
    val skus: List<String>,
    val purchaseToken: String,
    val purchaseTime: Long = System.currentTimeMillis(),
    val purchaseState: Int = PurchaseState.PURCHASED,
    val isAcknowledged: Boolean = false
) {
    /**
     * Play Billing also has PENDING and UNSPECIFIED_STATE.
     */
    object PurchaseState {
        const val PURCHASED = 1
    }
}
