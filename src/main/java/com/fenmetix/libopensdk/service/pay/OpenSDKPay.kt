/*
 * Starts a payment for an order and reports the outcome to one callback supplied by the caller.
 * pay chooses a path from the configured pay types: with more than one it opens PayActivity for a
 * result, with exactly one it broadcasts straight to that type's handler behind a loading dialog,
 * and with none it fails at once. Results come back either through the IPayView methods (direct
 * path) or as an ActivityResultEvent on the bus, which onPayActivityResult maps onto those same
 * methods. Each pay call overwrites the callback and context.
 */
package com.fenmetix.libopensdk.service.pay

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.fenmetix.libopensdk.architecture.network.NetError
import com.fenmetix.libopensdk.architecture.ui.IPayView
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.bus.Broadcast
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.event.ActivityResultEvent
import com.fenmetix.libopensdk.event.DestroyEvent
import com.fenmetix.libopensdk.event.ResumeEvent
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.OpenSDKPayInfo
import com.fenmetix.libopensdk.model.PayTypeInfo
import com.fenmetix.libopensdk.model.PaymentInfo
import com.fenmetix.libopensdk.repository.PayTypeInfoRepository
import com.fenmetix.libopensdk.service.pay.ui.PayActivity
import com.fenmetix.libopensdk.ui.LoadingDialog
import com.fenmetix.libopensdk.util.LogUtil

class OpenSDKPay : IPayView {

    /**
     * Holds the callback from the most recent pay call. Results that arrive before any pay call
     * reach no one.
     */
    private var openSDKCallback: ((OpenSDKPayInfo?, ResultCode, String?) -> Unit)? = null
    private var context: Context? = null
    private var mLoadingDialog: LoadingDialog? = null

    override fun onPayWaiting() {
        //empty
    }

    override fun onPaySuccess(paymentInfo: PaymentInfo?) {
        dismissLoading()
        val info = OpenSDKPayInfo(paymentInfo?.orderId,paymentInfo?.orderAmount, paymentInfo?.productId)
        // Only a payStatus of exactly SUCCESS counts as paid. Any other status, including a null
        // paymentInfo, is reported as PAY_WAIT_CHECK with the same info.
        if (paymentInfo?.payStatus == "SUCCESS") {
            openSDKCallback?.invoke(info, ResultCode.PAY_SUCCESS, "")
        } else {
            openSDKCallback?.invoke(info, ResultCode.PAY_WAIT_CHECK, "")
        }
    }

    override fun onPayFail(error: ApiError) {
        dismissLoading()
        // The context is the application context stored by pay. If pay was never called, a network
        // error gives a null message.
        val message = if (error.errorCode == NetError.NETWORK_ERROR) context?.getString(R.string.opensdk_network_timeout) else error.errorMsg
        openSDKCallback?.invoke(null, ResultCode.PAY_FAIL, message)
    }

    override fun onPayCancel() {
        dismissLoading()
        openSDKCallback?.invoke(null, ResultCode.PAY_CANCEL, "")
    }

    fun pay(activity: Activity, orderInfo: OpenSDKOrderInfo, openSDKCallback: (OpenSDKPayInfo?, ResultCode, String?) -> Unit) {
        this.openSDKCallback = openSDKCallback
        this.context = activity.applicationContext
        val payTypes = PayTypeInfoRepository.findAll()
        when {
            // For example, three configured types open the choice page, and one type pays
            // directly.
            payTypes.size > 1 -> displayPayPage(activity, orderInfo)
            payTypes.size == 1 -> singlePay(activity, orderInfo, payTypes[0])
            else -> openSDKCallback.invoke(null, ResultCode.PAY_FAIL, "支付失败，没有配置支付方式")
        }
    }

    private fun displayPayPage(activity: Activity, orderInfo: OpenSDKOrderInfo) {
        val intent = Intent(activity, PayActivity::class.java)
        intent.putExtra("order_info", orderInfo)
        // The result returns only as an ActivityResultEvent on the bus, matched against
        // REQUEST_CODE.
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    private fun singlePay(activity: Activity, orderInfo: OpenSDKOrderInfo, payTypeInfo: PayTypeInfo) {
        createLoading(activity)
        showLoading()
        // The pay type's apiId picks the handler. Passing this as the bridge routes its results
        // back through IPayView.
        Broadcast.buildEvent().apiId(payTypeInfo.apiId).context(activity).bridge(this).withAny("order_info", orderInfo).broadcast()
    }

    @Subscribe
    fun onPayActivityResult(event: ActivityResultEvent) {
        event.run {
            // Results for other request codes are ignored. A success or failure without an intent,
            // or a failure without a parcelled ApiError, produces no callback.
            if (requestCode == REQUEST_CODE) {
                if (resultCode == ResultCode.PAY_SUCCESS.code) {
                    intent?.let { onPaySuccess(it.getParcelableExtra<PaymentInfo>("payment_result")) }
                } else if (resultCode == ResultCode.PAY_FAIL.code) {
                    intent?.getParcelableExtra<ApiError>("payment_result")?.let { onPayFail(it) }
                } else if (resultCode == ResultCode.PAY_CANCEL.code) {
                    onPayCancel()
                }
            }
        }
    }

    @Subscribe
    fun onResume(event: ResumeEvent) {
        LogUtil.d("onResume")
        // Hides the loading dialog on any ResumeEvent, whether or not a result has arrived.
        dismissLoading()
    }

    @Subscribe
    fun onDestroy(event: DestroyEvent) {
        // Dropping the dialog makes later show and dismiss calls do nothing until createLoading
        // runs again.
        mLoadingDialog?.destroy()
        mLoadingDialog = null
    }

    init {
        // Registering here lets the @Subscribe methods receive bus events from construction on.
        BusProvider.getInstance().register(this)
    }

    fun createLoading(activity: Activity) {
        // Each direct payment creates a new dialog bound to the paying activity.
        mLoadingDialog = LoadingDialog(activity)
    }

    fun showLoading() {
        mLoadingDialog?.showLoading()
    }

    fun dismissLoading() {
        mLoadingDialog?.dismissLoading()
    }

    companion object {
        const val REQUEST_CODE = 12345
    }

}
