// Stand-in for Play Billing 4.x's Kotlin extensions (com.android.billingclient:billing-ktx): the
// suspend calls querySkuDetails, queryPurchasesAsync and acknowledgePurchase and their result types.
package com.android.billingclient.api

data class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

data class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult =
    skuDetails(params)

/**
 * Any type but SUBS gives an empty list, unlike Play Billing.
 */
suspend fun BillingClient.queryPurchasesAsync(skuType: String): PurchasesResult =
    PurchasesResult(
        BillingResult(BillingClient.BillingResponseCode.OK, ""),
        if (skuType == BillingClient.SkuType.SUBS) ownedPurchases() else emptyList()
    )

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgeParams): BillingResult =
    acknowledge(params.purchaseToken)
