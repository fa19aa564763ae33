/*
 * Creates payment orders and verifies them through the "open/payments" endpoints, turning each
 * response into success or failure on a Callback<Payment>. Subclasses call postOrder to create an
 * order, then verifyOrder with its id. Both post through the shared ResponseRepository with a
 * PaymentHandler. Both treat only a status of exactly "ok" as success.
 */
package com.fenmetix.libopensdk.architecture.domain.interactors.base

import com.fenmetix.libopensdk.OpenSDKInst
import com.fenmetix.libopensdk.api.PaymentHandler
import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.network.ConnectApi
import com.fenmetix.libopensdk.architecture.network.ResponseRepository
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.Payment
import com.fenmetix.libopensdk.util.ErrorUtil

/**
 * 支付基类
 */
abstract class AbstractPayInteractor(
  executor: Executor,
  mainThread: MainThread,
  private val responseRepository: ResponseRepository
) :
  AbstractInteractor(executor, mainThread) {
  protected fun postOrder(
    platform: String,
    order: OpenSDKOrderInfo,
    callback: Callback<Payment>,
    extra: Map<String, String> = emptyMap(),
  ) {
    // Fields from the order, plus the device id, the given platform and a fixed platform_version
    // of "1.0".
    val data = mutableMapOf(
      "uid" to order.uid,
      "product_amount" to order.orderAmount,
      "product_id" to order.productId,
      "product_name" to order.productName,
      "notify_url" to order.notifyUrl,
      "app_data" to order.cpOrderId,
      "currency" to order.currency,
      "device_id" to OpenSDKInst.deviceId(),
      "platform" to platform,
      "platform_version" to "1.0",
    )
    // Extra entries go in after the defaults, so a clashing key replaces its default value; for
    // example, extra "platform_version" to "2.0" overrides "1.0".
    data.putAll(extra)
    responseRepository.doPost("open/payments", data.toMap(),
      object : ConnectApi.Callback<Payment> {
        override fun onSuccess(result: Payment) {
          // Any other status, null included, goes to fail with the server's errorMsg.
          if ("ok" == result.status) { // 订单请求成功
            callback.success(result)
          } else {
            callback.fail(ErrorUtil.responseError(result.errorMsg))
          }
        }

        // Request-level errors are forwarded unchanged.
        override fun onFail(error: ApiError) {
          callback.fail(error)
        }
      },
      PaymentHandler()
    )
  }

  protected fun verifyOrder(
    orderId: String,
    data: Map<String, Any> = mapOf(),
    callback: Callback<Payment>
  ) {
    responseRepository.doPost("open/payments/$orderId", data,
      object : ConnectApi.Callback<Payment> {
        override fun onSuccess(result: Payment?) {
          // The result may be null here; the safe call sends a null result down the fail branch
          // with a null message.
          if ("ok" == result?.status) { // 验证成功
            callback.success(result)
          } else {
            callback.fail(ErrorUtil.responseError(result?.errorMsg))
          }
        }

        override fun onFail(error: ApiError) {
          callback.fail(error)
        }
      }, PaymentHandler()
    )
  }

  /**
   * Left empty; work starts only through postOrder or verifyOrder.
   */
  override fun run() {
  }
}
