/*
 * Sends Google Play orders to the server through AbstractPayInteractor: createOrder before
 * billing, and checkOrder with the purchase data after it. Each request runs on the thread
 * executor, and MainThreadCallback posts its result to the caller's callback on the main thread.
 */
package com.fenmetix.opensdk.domain.interactor.impl

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.AbstractPayInteractor
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.Payment

/**
 * Google Play orders at the server: created before billing, checked with the purchase after it.
 */
class GooglePlayInteractorImpl(executor: Executor, mainThread: MainThread) :
    AbstractPayInteractor(executor, mainThread, ApiClient()) {

    fun createOrder(order: OpenSDKOrderInfo, callback: Interactor.Callback<Payment>) {
        mThreadExecutor.execute { postOrder(PLATFORM, order, MainThreadCallback(mMainThread, callback)) }
    }

    fun checkOrder(orderId: String, productId: String, purchaseToken: String, version: String, callback: Interactor.Callback<Payment>) {
        // The product id and purchase token let the server check the purchase made for orderId,
        // and the platform version travels with them.
        val data = mapOf<String, Any>("product_id" to productId, "purchase_token" to purchaseToken,
            "platform" to PLATFORM, "platform_version" to version)
        mThreadExecutor.execute { verifyOrder(orderId, data, MainThreadCallback(mMainThread, callback)) }
    }

    companion object {
        /**
         * Sent as the platform both when the order is created and when it is checked.
         */
        private const val PLATFORM = "GooglePlay"
    }
}
