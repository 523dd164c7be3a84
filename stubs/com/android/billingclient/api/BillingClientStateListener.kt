// Stand-in for Play Billing 4.x's interface BillingClientStateListener (connection callbacks).
package com.android.billingclient.api

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)

    fun onBillingServiceDisconnected()
}
