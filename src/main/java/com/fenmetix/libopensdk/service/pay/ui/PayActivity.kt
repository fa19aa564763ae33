/*
 * Lists one clickable row for each stored pay type, with its name and icon. A click broadcasts a
 * pay event that carries the order and uses this activity as the bridge. The plugin answers
 * through one of the IPayView methods. Each method sets a ResultCode result and finishes the page.
 * The close button and back both count as a cancel.
 */
package com.fenmetix.libopensdk.service.pay.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.fenmetix.libopensdk.architecture.ui.IPayView
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.bus.Broadcast
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.PayTypeInfo
import com.fenmetix.libopensdk.model.PaymentInfo
import com.fenmetix.libopensdk.repository.PayTypeInfoRepository

/**
 * Pay type page: one entry a pay type of the init config; the chosen type pays the "order_info" order and its
 * outcome goes back as this activity's result ("payment_result").
 */
class PayActivity : Activity(), IPayView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opensdk_pay_activity)
        // May be null when the caller passed no order; the rows still show, but a click then does
        // nothing.
        val orderInfo = intent.getParcelableExtra<OpenSDKOrderInfo>("order_info")
        findViewById<View>(R.id.close).setOnClickListener { onPayCancel() }
        val listView = findViewById<LinearLayout>(R.id.pay_type_list)
        PayTypeInfoRepository.findAll().forEach { payType ->
            val item = layoutInflater.inflate(R.layout.opensdk_pay_type_item, listView, false) as TextView
            item.setText(payType.name)
            item.setCompoundDrawablesWithIntrinsicBounds(payType.icon, 0, 0, 0)
            item.setOnClickListener { pay(payType, orderInfo) }
            listView.addView(item)
        }
    }

    private fun pay(payType: PayTypeInfo, orderInfo: OpenSDKOrderInfo?) {
        // Without an order no event is sent; the click is ignored and the page stays open.
        orderInfo ?: return
        // The pay type's plugin answers through this page's IPayView.
        Broadcast.buildEvent().apiId(payType.apiId).context(this).bridge(this).withAny("order_info", orderInfo).broadcast()
    }

    /**
     * Waiting leaves the page open and the result unchanged.
     */
    override fun onPayWaiting() {
    }

    override fun onPaySuccess(paymentInfo: PaymentInfo?) {
        setResult(ResultCode.PAY_SUCCESS.code, Intent().putExtra("payment_result", paymentInfo))
        finish()
    }

    /**
     * Here payment_result carries an ApiError, while on success it carries a PaymentInfo, so the
     * receiver must choose the type by the result code.
     */
    override fun onPayFail(error: ApiError) {
        setResult(ResultCode.PAY_FAIL.code, Intent().putExtra("payment_result", error))
        finish()
    }

    override fun onPayCancel() {
        setResult(ResultCode.PAY_CANCEL.code)
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        onPayCancel()
    }
}
