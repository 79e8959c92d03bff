// Stand-in for Google Play Billing 4.0: owns no subscription, answers each flow unpaid, prices SKUs by billing.price.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingResult(val responseCode: Int)
class Purchase
class SkuDetails(val price: String)
class SkuDetailsParams(var skus: List<String> = listOf()) {
    fun setSkusList(l: List<String>) = apply { skus = l }
    fun setType(t: String) = this
    fun build() = this
    companion object { fun newBuilder() = SkuDetailsParams() }
}
class BillingFlowParams {
    fun setSkuDetails(d: SkuDetails) = this
    fun build() = this
    companion object { fun newBuilder() = BillingFlowParams() }
}
fun interface PurchasesUpdatedListener { fun onPurchasesUpdated(r: BillingResult, p: MutableList<Purchase>?) }
fun interface PurchasesResponseListener { fun onQueryPurchasesResponse(r: BillingResult, p: MutableList<Purchase>) }
fun interface SkuDetailsResponseListener { fun onSkuDetailsResponse(r: BillingResult, d: MutableList<SkuDetails>?) }
interface BillingClientStateListener { fun onBillingSetupFinished(r: BillingResult); fun onBillingServiceDisconnected() }

class BillingClient(var listener: PurchasesUpdatedListener? = null) {
    object BillingResponseCode { const val OK = 0 }
    object SkuType { const val SUBS = "subs" }
    companion object { fun newBuilder(c: Context) = BillingClient() }
    fun setListener(l: PurchasesUpdatedListener) = apply { listener = l }
    fun enablePendingPurchases() = this
    fun build() = this
    /**
     * Calls setup back at once with OK inside startConnection; the real client connects
     * asynchronously and reports later.
     */
    fun startConnection(l: BillingClientStateListener) = l.onBillingSetupFinished(BillingResult(0))
    fun queryPurchasesAsync(t: String, l: PurchasesResponseListener) = l.onQueryPurchasesResponse(BillingResult(0), mutableListOf())
    /**
     * Answers synchronously; the real query answers later on a callback.
     */
    fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener) =
        l.onSkuDetailsResponse(BillingResult(0), p.skus.map { SkuDetails(System.getProperty("billing.price", "$2.99")) }.toMutableList())
    fun launchBillingFlow(a: Activity, p: BillingFlowParams) = BillingResult(1).also { listener!!.onPurchasesUpdated(it, null) }
}
