package com.fenmetix.opensdk.service

import android.content.Context
import com.android.billingclient.api.Purchase
import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.model.Payment

/**
 * Google Play billing: pays for a created order and consumes the purchases it gets.
 */
interface GooglePlayBilling {
    fun queryPurchases()

    fun pay(context: Context, payment: Payment, executor: Executor, mainThread: MainThread)

    fun consume(purchase: Purchase)
}
