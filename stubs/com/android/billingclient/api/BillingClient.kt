// Stand-in for Play Billing 4.x (com.android.billingclient:billing), class BillingClient: the
// members SubscriptManager calls. A plain billing service with nobody paying: it connects OK,
// answers subscription details from the data file stubs/data/billing/skus.json (or the path in the
// system property "billing.skus"), owns no purchases, and every billing flow ends USER_CANCELED.
// Only a test may hand it a purchase, by adding to BillingClient.testPurchases.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {

    @Volatile
    var isReady = false
        private set

    fun startConnection(stateListener: BillingClientStateListener) {
        isReady = true
        // The setup callback runs at once on the caller's thread and always reports OK, while Play
        // Billing first binds to the Play Store service and reports the result later on the main
        // thread.
        stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK, ""))
    }

    fun endConnection() {
        isReady = false
    }

    /**
     * The flow "opens" (OK is returned) and ends later on the main thread: with the test purchases
     * of that sku if a test handed any, otherwise USER_CANCELED.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val bought = ownedPurchases().filter { params.skuDetails.sku in it.skus }
        Handler(Looper.getMainLooper()).post {
            if (bought.isEmpty()) {
                listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null)
            } else {
                listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.OK, ""), bought.toMutableList())
            }
        }
        return BillingResult(BillingResponseCode.OK, "")
    }

    /** The requested skus of the data file; ERROR with no list when the file can't be read. */
    internal fun skuDetails(params: SkuDetailsParams): SkuDetailsResult {
        val file = File(System.getProperty("billing.skus", "stubs/data/billing/skus.json"))
        if (!file.isFile) {
            return SkuDetailsResult(BillingResult(BillingResponseCode.ERROR, "No sku data at $file"), null)
        }
        val skus = JSONObject(file.readText()).getJSONArray("skus")
        val details = (0 until skus.length())
            .map { SkuDetails(skus.getJSONObject(it).toString()) }
            .filter { it.sku in params.skusList && it.type == params.skuType }
        return SkuDetailsResult(BillingResult(BillingResponseCode.OK, ""), details)
    }

    /** The test purchases, acknowledged once acknowledge() has seen their token. */
    internal fun ownedPurchases(): List<Purchase> = testPurchases.map {
        if (it.purchaseToken in acknowledgedTokens) it.copy(isAcknowledged = true) else it
    }

    internal fun acknowledge(token: String): BillingResult {
        if (testPurchases.none { it.purchaseToken == token }) {
            return BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token")
        }
        acknowledgedTokens.add(token)
        return BillingResult(BillingResponseCode.OK, "")
    }

    class Builder internal constructor(@Suppress("UNUSED_PARAMETER") context: Context) {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun enablePendingPurchases() = this

        /**
         * Here build() accepts a missing listener and a missing enablePendingPurchases() call,
         * while Play Billing's build() throws IllegalArgumentException for either.
         */
        fun build() = BillingClient(listener)
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ERROR = 6
        const val ITEM_NOT_OWNED = 8
    }

    object SkuType {
        const val SUBS = "subs"
    }

    companion object {
        /** Purchases the billing service owns; empty unless a test adds some. */
        val testPurchases: MutableList<Purchase> = CopyOnWriteArrayList()

        private val acknowledgedTokens: MutableSet<String> = ConcurrentHashMap.newKeySet()

        fun newBuilder(context: Context) = Builder(context)
    }
}
