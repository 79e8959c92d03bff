/*
 * Connects to the billing service when the app process starts and publishes subscription state
 * through companion LiveData that screens observe. After setup it posts whether any subscription
 * is already owned, then fetches details for the "premium" subscription, stores them on
 * presentation and posts them. Later purchase updates post true only for an OK response with at
 * least one purchase. billingClient is lateinit, so reading it before onCreate throws.
 */
package knight.skin.best.di

import android.app.Application
import androidx.lifecycle.MutableLiveData

import com.android.billingclient.api.*

import knight.skin.best.userinterface.screens.presentation

class YaApp: Application(), PurchasesUpdatedListener {

    companion object{
        val skuDetailsData = MutableLiveData<SkuDetails?>()
        val mutableLiveData = MutableLiveData<Boolean>()
        lateinit var billingClient: BillingClient
    }

    override fun onCreate() {
        super.onCreate()
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(r: BillingResult) {
                // Only the emptiness of the purchase list is checked, so owning any subscription
                // counts as premium; postValue lets the callback run on any thread.
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { _, p -> mutableLiveData.postValue(p.isNotEmpty()) }
                billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(listOf("premium")).setType(BillingClient.SkuType.SUBS).build()) { _, d ->
                    d?.firstOrNull()?.let { presentation.skuDetails = it; skuDetailsData.postValue(it) }
                }
            }
            override fun onBillingServiceDisconnected() {}
        })
    }

    override fun onPurchasesUpdated(r: BillingResult, p: MutableList<Purchase>?) {
        if (r.responseCode == BillingClient.BillingResponseCode.OK && !p.isNullOrEmpty()) mutableLiveData.postValue(true)
    }
}
