/*
 * Wraps the Play Billing client for one-time in-app products and reports every outcome through a
 * single PurchaseCallback. The client is built and connected in init and starts a new connection
 * whenever the service drops. A payment goes from pay to querySkuDetails to purchase, which opens
 * the Play purchase screen. Its result arrives in onPurchasesUpdated, where each purchase is
 * consumed. Only after consumption succeeds does checkPurchase report success, using the order id
 * read back from the purchase. queryPurchases sends purchases already held through the same
 * consume-and-check path.
 */
package com.fenmetix.opensdk.service.impl

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.model.Payment
import com.fenmetix.libopensdk.util.LogUtil
import com.fenmetix.opensdk.googleplay.R
import com.fenmetix.opensdk.service.GooglePlayBilling
import com.fenmetix.opensdk.service.PurchaseCallback

class GoogleBillingImpl(context: Context, private val purchaseCallback: PurchaseCallback): PurchasesUpdatedListener,
    GooglePlayBilling {

    private lateinit var billingClient: BillingClient

    init {
        // Because the listener is this object, every purchase result from launchBillingFlow comes
        // back through onPurchasesUpdated.
        val builder = BillingClient.newBuilder(context).enablePendingPurchases()
        builder.setListener(this)
        billingClient = builder.build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                LogUtil.d("onBilling service set finish: code: ${billingResult.responseCode}, msg: ${billingResult.debugMessage}")
            }
            override fun onBillingServiceDisconnected() {
                LogUtil.d("Google Billing service disconnected")
                // Each disconnect starts another connection attempt with this same listener.
                billingClient.startConnection(this)
            }
        })
    }

    override fun queryPurchases() {
        // Only INAPP purchases are read, and the query is synchronous. A non-OK code or a null
        // list returns without calling the callback.
        val queryResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        if (queryResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if (queryResult.purchasesList != null) {
                for (purchase in queryResult.purchasesList!!) {
                    LogUtil.d("query purchase result: $purchase")
                    consume(purchase)
                }
            }
        }
    }

    override fun pay(context: Context, payment: Payment, executor: Executor, mainThread: MainThread) {
        // Only productId and orderId are used. A null paymentInfo yields a null productId, which
        // querySkuDetails reports as a product-id failure.
        querySkuDetails(context, payment.paymentInfo?.productId, payment.paymentInfo?.orderId, executor, mainThread)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        LogUtil.d("google purchase result: ${billingResult.debugMessage}")
        LogUtil.d("google purchase: $purchases")
        // Each error code maps to its own string resource for onFail. Codes not listed fall back
        // to the generic error string, and an OK result with a null list reports nothing.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases != null) {
                    for (purchase in purchases) {
                        // Success is not reported here; it is reported only once consumption
                        // succeeds in consume.
                        consume(purchase)
                    }
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                purchaseCallback.onCancel()
            }
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                // try again later
                purchaseCallback.onFail(R.string.opensdk_google_play_service_unavailable)
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                // Billing API version is not supported for the type requested
                purchaseCallback.onFail(R.string.opensdk_google_play_billing_unavailable)
            }
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                // Requested product is not available for purchase
                purchaseCallback.onFail(R.string.opensdk_google_play_item_unavailable)
            }
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                // Invalid arguments provided to the API.You should check your in-app billing integration and ensure you're providing valid arguments.
                purchaseCallback.onFail(R.string.opensdk_google_play_developer_error)
            }
            BillingClient.BillingResponseCode.ERROR -> {
                // Fatal error during the API action
                purchaseCallback.onFail(R.string.opensdk_google_play_error)
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // Failure to purchase since item is already owned
                purchaseCallback.onFail(R.string.opensdk_google_play_item_already_owned)
            }
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                // Failure to consume since item is not owned
                purchaseCallback.onFail(R.string.opensdk_google_play_item_not_owned)
            }
            else -> {
                purchaseCallback.onFail(R.string.opensdk_google_play_error)
            }
        }
    }

    override fun consume(purchase: Purchase) {
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        // Consumption is what makes the item purchasable again. A non-OK result reports nothing,
        // so the purchase stays held until queryPurchases finds it again.
        billingClient.consumeAsync(consumeParams, object: ConsumeResponseListener {
            override fun onConsumeResponse(result: BillingResult, out: String) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    checkPurchase(purchase)
                }
            }
        })
    }


    private fun checkPurchase(purchase: Purchase) {
        // purchase stored the order id in this account-id field when it launched the flow, so
        // reading it back ties the purchase to its order. For example, orderId "A1" goes in and
        // "A1" comes back, giving onSuccess("A1", purchase). A flow launched with a null orderId
        // stored "", which fails here even though the item was already consumed.
        val orderId = purchase.accountIdentifiers?.obfuscatedAccountId
        if (orderId.isNullOrEmpty()) {
            purchaseCallback.onFail(R.string.opensdk_google_play_error)
        } else {
            purchaseCallback.onSuccess(orderId, purchase)
        }
    }

    private fun querySkuDetails(context: Context?, product: String?, orderId: String?, executor: Executor,
                                mainThread: MainThread) {
        // A missing product id fails before any query is made.
        if (product == null) {
            purchaseCallback.onFail(R.string.opensdk_google_play_product_id_is_null)
            return
        }

        val productIds = ArrayList<String>()
        productIds.add(product)
        val paramsBuilder = SkuDetailsParams.newBuilder()

        // Exactly one SKU is queried, as an in-app product.
        paramsBuilder.setSkusList(productIds).setType(BillingClient.SkuType.INAPP)

        billingClient.querySkuDetailsAsync(paramsBuilder.build(),
            SkuDetailsResponseListener { billingResult, skuDetailsList ->
                mainThread.post {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                            LogUtil.d("商品信息为空: $product")
                            purchaseCallback.onFail(R.string.opensdk_google_play_product_id_is_null)
                        } else {
                            // One flow is launched per returned detail; because a single SKU was
                            // requested, this is normally one entry.
                            for (skuDetails in skuDetailsList) {
                                purchase(context, skuDetails, orderId)
                            }
                        }
                    } else {
                        LogUtil.d("没有查找到商品: $product, ${billingResult.debugMessage}")
                        purchaseCallback.onFail(R.string.opensdk_google_play_query_sku_detail_failed)
                    }
                }
            })
    }

    /**
     * context must be a non-null Activity, because the cast below throws otherwise. A null orderId
     * is sent as "", which checkPurchase later treats as a failure.
     */
    fun purchase(context: Context?, skuDetails: SkuDetails, orderId: String?) {
        // Set the parameters for the purchase
        val flowParams = BillingFlowParams.newBuilder()
            .setObfuscatedAccountId(orderId ?: "")
            .setSkuDetails(skuDetails)
            .build()
        val result = billingClient.launchBillingFlow(context as Activity, flowParams)
        // OK here only means the purchase screen was launched; the actual outcome arrives later in
        // onPurchasesUpdated.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            LogUtil.d("google play purchase failed")
            purchaseCallback.onFail(R.string.opensdk_google_play_error)
        }
    }

}
