/*
 * Drives a Google Play purchase in two stages. createOrder asks the interactor for a Payment and
 * on success hands it to the billing service along with the shared executor and main thread.
 * checkOrder later verifies a completed Purchase against the order id. A verified payment, and
 * failures at either stage, go to the GooglePlayView.
 */
package com.fenmetix.opensdk.presenter.impl

import android.content.Context
import com.android.billingclient.api.Purchase
import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.Payment
import com.fenmetix.opensdk.GooglePlayView
import com.fenmetix.opensdk.domain.interactor.impl.GooglePlayInteractorImpl
import com.fenmetix.opensdk.presenter.GooglePlayPresenter
import com.fenmetix.opensdk.service.GooglePlayBilling

class GooglePlayPresenterImpl(private val executor: Executor, mainThread: MainThread, private val googlePlayBilling: GooglePlayBilling, private val googlePlayView: GooglePlayView) : AbstractPresenter(executor, mainThread), GooglePlayPresenter {

    private val googlePlayInteractor = GooglePlayInteractorImpl(executor, mainThread)

    override fun createOrder(context: Context, order: OpenSDKOrderInfo) {
        googlePlayInteractor.createOrder(order, object : Interactor.Callback<Payment> {
            // This presenter reports success to the view only from checkOrder, not when the order
            // is created.
            override fun success(payment: Payment) = googlePlayBilling.pay(context, payment, executor, mMainThread)
            override fun fail(error: ApiError) = googlePlayView.onPayFail(error)
        })
    }

    override fun checkOrder(orderId: String, purchase: Purchase, version: String) {
        // Only the first SKU of the purchase is sent, so a purchase listing several products is
        // checked by its first one.
        googlePlayInteractor.checkOrder(orderId, purchase.skus[0], purchase.purchaseToken, version, object : Interactor.Callback<Payment> {
            override fun success(t: Payment) = googlePlayView.onPaySuccess(t)
            override fun fail(error: ApiError) = googlePlayView.onPayFail(error)
        })
    }
}
