/*
 * Runs one billing client for the life of MainActivity. It connects when built and queries a
 * subscription SKU before opening the store's purchase screen on the UI thread. Purchase results
 * come back through onPurchasesUpdated. Failures at any step show a toast with the response code.
 * destroy must be called to end the connection.
 */
package com.brilaro.android.component.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.brilaro.android.Constants
import com.brilaro.android.R
import com.brilaro.android.ui.activity.MainActivity
import com.brilaro.android.utils.LogUtils
import com.color365.lehocommkit2.utils.Pref
import com.color365.lehocommkit2.utils.ToastUtils

/**
 * Buys subscriptions through the store's billing library; each purchase is stored under
 * REPORT_SUBS_DATA and reported to the server by MainActivity.report().
 */
class BillingManager(private val activity: MainActivity) : PurchasesUpdatedListener {

    /**
     * The manager registers itself as the purchase listener, so every purchase result, including
     * one from a flow launched elsewhere, arrives in onPurchasesUpdated.
     */
    private val client = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build()

    /**
     * Connection results are only logged; buy does not wait for or check them.
     */
    init {
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                LogUtils.d("billing setup: ${result.responseCode} ${result.debugMessage}")
            }

            override fun onBillingServiceDisconnected() {
                LogUtils.d("billing disconnected")
            }
        })
    }

    fun buy(productId: String) {
        val params = SkuDetailsParams.newBuilder().setSkusList(listOf(productId)).setType(BillingClient.SkuType.SUBS).build()
        // Looks up one SUBS product; a non-OK code or an empty list ends with the not-paid toast.
        client.querySkuDetailsAsync(params) { result, details ->
            val sku = details?.firstOrNull()
            if (result.responseCode != BillingClient.BillingResponseCode.OK || sku == null) {
                notPaid(result)
            } else {
                // launchBillingFlow needs the activity, so it is run from the UI thread rather
                // than the query callback's thread.
                activity.runOnUiThread {
                    val launch = client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(sku).build())
                    if (launch.responseCode != BillingClient.BillingResponseCode.OK) notPaid(launch)
                }
            }
        }
    }

    /**
     * Any code other than OK, a user cancel included, gives the not-paid toast; an OK with several
     * purchases reports each one in turn.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            purchases.forEach { onPurchase(it) }
        } else {
            notPaid(result)
        }
    }

    fun onPurchase(purchase: Purchase) {
        // Every purchase goes under the same key, which MainActivity.report reads, so the key must
        // be written before report runs.
        Pref.get().put(Constants.PrefKeys.REPORT_SUBS_DATA, purchase.originalJson)
        activity.runOnUiThread { activity.report() }
    }

    private fun notPaid(result: BillingResult) {
        ToastUtils.shortMessage(activity, activity.getString(R.string.purchaseNotPaid, result.responseCode))
    }

    fun destroy() {
        client.endConnection()
    }
}
