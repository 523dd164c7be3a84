// Stand-in for Play Billing 4.x's interface PurchasesUpdatedListener (end of a billing flow).
package com.android.billingclient.api

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchaseList: MutableList<Purchase>?)
}
