/*
 * Connects a subscription screen to Google Play Billing: it lists subscription products in a
 * RecyclerView, starts a purchase when a row is tapped, and acknowledges and applies completed
 * purchases. It observes the given lifecycle, connecting the billing client on resume when it is
 * not ready and ending the connection on destroy. A successful connection triggers querySku, which
 * fills skuDetailsList and the adapter and then re-checks purchases the store already reports.
 * Both that path and onPurchasesUpdated feed purchases into acknowledge, which ends in
 * grantSubscription. Clicks and grants both look up SKUs in skuDetailsList, so they do nothing
 * useful until the query has filled it.
 */
package com.free.speedfiy.subscription

import adapter.SubscriptAdapter
import android.app.Activity
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.billingclient.api.AcknowledgeParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.querySkuDetails
import com.free.d101ads.base.BaseAdManager
import com.free.d101base.expand.sp
import com.free.speedfiy.entity.PriceBean
import ui.binding.SubscriptBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import org.json.JSONObject
import log.AdLogger

class SubscriptManager(
    private val activity: Activity,
    lifecycle: Lifecycle,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val binding: SubscriptBinding
) : LifecycleEventObserver, PurchasesUpdatedListener, OnItemClickListener {

    /**
     * Holds the details from the latest query and stays empty until querySku finishes, so until
     * then launchBillingFlow shows a toast and grantSubscription returns early.
     */
    private var skuDetailsList: List<SkuDetails> = emptyList()
    /**
     * Created lazily with an empty list and this manager as its click listener, so row taps land
     * in onItemClick.
     */
    private val mAdapter: SubscriptAdapter by lazy { SubscriptAdapter(mutableListOf()).apply { setOnItemClickListener(this@SubscriptManager) } }
    /**
     * Built on first access with this manager as the purchase listener, so onPurchasesUpdated
     * receives the result of every billing flow; pending purchases are enabled and later filtered
     * out by state in acknowledge.
     */
    private val billingClient: BillingClient by lazy {
        BillingClient.newBuilder(activity)
            .setListener(this)
            .enablePendingPurchases()
            .build()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            // Reconnecting on every resume covers a connection lost while the screen was away, and
            // the isReady check avoids starting a second connection while one is live.
            if (!billingClient.isReady) {
                billingClient.startConnection(billingClientStateListener)
            }
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            // Ends the billing connection when the owner is destroyed; touching the lazy client
            // here creates it if it was never used.
            billingClient.endConnection()
        }
    }


    /**
     * On success the SKU query runs in the lifecycle scope, so it is cancelled along with the
     * owner; failures and disconnects are only logged and are retried on the next resume.
     */
    private val billingClientStateListener = object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                AdLogger.log("billingClient connect success")
                lifecycleScope.launch {
                    querySku()
                }
            } else {
                AdLogger.log("billingClient connect failed,responseCode=${billingResult.responseCode},msg=${billingResult.debugMessage}")
            }
        }

        override fun onBillingServiceDisconnected() {
            AdLogger.log("billingClient disconnected")
        }
    }

    init {
        // Registering here lets ON_RESUME reach onStateChanged, which starts the connection.
        lifecycle.addObserver(this)
        setupRecyclerView()
    }

    /**
     * Queries the three listed subscription ids and maps each result to a PriceBean row, then
     * checks owned purchases; the purchase check comes last because grantSubscription needs
     * skuDetailsList to find each period.
     */
    private suspend fun querySku() {
        val skuList = mutableListOf("0001", "0002", "0003")
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.SUBS)
        val skuResultList = withContext(Dispatchers.IO) {
            return@withContext billingClient.querySkuDetails(params.build())
        }
        // A null list from the query becomes empty, so the adapter shows no rows instead of
        // failing.
        skuDetailsList = skuResultList.skuDetailsList ?: emptyList()
        mAdapter.setList(skuDetailsList.map {
            val json = JSONObject(it.originalJson)
            // fall back to the store title when the SKU has no usable name
            var name = json.getString("name")
            if (name == null) {
                name = it.title
            }
            if (name.isEmpty()) {
                name = it.title
            }
            // The sku goes into the bean so that onItemClick can hand it back to launchBillingFlow
            // as item.skuId.
            PriceBean(it.sku, name, it.price, false)
        }.toMutableList())
        mAdapter.notifyDataSetChanged()
        requestPurchaseHistory()
    }

    private suspend fun requestPurchaseHistory() {
        val purchasesResult = withContext(Dispatchers.IO) {
            return@withContext billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS)
        }
        // Any non-OK result skips every purchase silently, with no toast and no log.
        if (purchasesResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            return
        }
        purchasesResult.purchasesList.forEach { acknowledge(it) }
    }


    private fun setupRecyclerView() {
        binding.contentRecycler.run {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = this@SubscriptManager.mAdapter
        }
    }

    /**
     * The id must match a SKU from the last query. The outcome of the purchase arrives later in
     * onPurchasesUpdated, so the response code returned here is only logged.
     */
    private fun launchBillingFlow(skuId: String) {
        val skuDetails = skuDetailsList.find { skuId == it.sku }
        if (skuDetails == null) {
            Toast.makeText(activity, "invalid click", Toast.LENGTH_SHORT).show()
            return
        }
        val params = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        val responseCode = billingClient.launchBillingFlow(activity, params).responseCode
        AdLogger.log("pull up payment, billingClient.launchBillingFlow responseCode = $responseCode")
    }


    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.data[position]
        if (item !is PriceBean) return
        // A stored PROXY_SUBS_PRO flag, which grantSubscription sets, blocks a second purchase.
        if (sp.getBoolean("PROXY_SUBS_PRO", false)) {
            Toast.makeText(activity, "You had been subscriptioned our app", Toast.LENGTH_SHORT).show()
            return
        }
        launchBillingFlow(item.skuId)
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchaseList: MutableList<Purchase>?
    ) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // The purchases are acknowledged inside a coroutine because acknowledge suspends;
                // an OK result with no purchases does nothing.
                if (!purchaseList.isNullOrEmpty()) {
                    lifecycleScope.launch {
                        purchaseList.forEach { acknowledge(it) }
                    }
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> Toast.makeText(activity, "You canceled the payment", Toast.LENGTH_SHORT).show()
            else -> Toast.makeText(activity, "Payment Failed", Toast.LENGTH_SHORT).show()
        }
        AdLogger.log("payment callback billingClient responseCode=${billingResult.responseCode}, msg=${billingResult.debugMessage}")
    }

    private suspend fun acknowledge(purchase: Purchase) {
        // Pending and other non-purchased states are skipped. They are applied only if they later
        // come back as PURCHASED, either through the listener or through the next history query.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return
        // Purchases that are already acknowledged, such as those returned by
        // requestPurchaseHistory, are applied without a second acknowledge call or a success
        // toast.
        if (purchase.isAcknowledged) {
            applyPurchase(purchase)
            return
        }
        val acknowledgeParams = AcknowledgeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        val acknowledgeResult = withContext(Dispatchers.IO) {
            return@withContext billingClient.acknowledgePurchase(acknowledgeParams)
        }
        AdLogger.log("billingClient.acknowledgePurchase responseCode=${acknowledgeResult.responseCode}, msg=${acknowledgeResult.debugMessage}")
        // A failed acknowledge grants nothing. The purchase is still unacknowledged, so the next
        // history query after a connection tries it again.
        if (acknowledgeResult.responseCode != BillingClient.BillingResponseCode.OK) return
        Toast.makeText(activity, "Subscription Success", Toast.LENGTH_SHORT).show()
        applyPurchase(purchase)
    }

    private fun applyPurchase(purchase: Purchase) {
        // A single purchase can cover several SKUs, and each one is granted from the same purchase
        // time.
        for (skuId in purchase.skus) {
            grantSubscription(skuId, purchase.purchaseTime)
        }
    }

    private fun grantSubscription(skuId: String, startTime: Long) {
        val skuDetails = skuDetailsList.find { it.sku == skuId } ?: return
        // subscription period of the SKU in milliseconds
        val addTime = when (skuDetails.subscriptionPeriod) {
            "P1W" -> 604800000L
            "P1M" -> 2592000000L
            "P1Y" -> 31536000000L
            else -> return
        }
        // The constants are 7, 30 and 365 days. For example, a P1M purchase with startTime
        // 1,000,000 gives endTime 2,593,000,000; if the clock is already past that, nothing is
        // stored.
        val endTime = startTime + addTime
        val isFresh = endTime > System.currentTimeMillis()
        if (isFresh) {
            AdLogger.log("billingClient  subscription state = $isFresh, time=$endTime")
            // These store the flag that onItemClick checks, along with the end time; the two edits
            // are applied separately.
            sp.edit().putBoolean("PROXY_SUBS_PRO", true).apply()
            sp.edit().putLong("PROXY_SUBS_VALID", endTime).apply()
            // Empties the interstitial and reward lists that BaseAdManager returns, and a null
            // list is skipped.
            val interstitialList = BaseAdManager.interstitialList()
            interstitialList?.clear()
            val rewardList = BaseAdManager.rewardList()
            rewardList?.clear()
        }
    }

}
