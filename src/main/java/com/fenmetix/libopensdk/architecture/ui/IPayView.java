package com.fenmetix.libopensdk.architecture.ui;

import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.PaymentInfo;

/**
 * Receives the result of one payment.
 */
public interface IPayView extends BaseView {

    void onPayWaiting();

    void onPaySuccess(PaymentInfo paymentInfo);

    void onPayFail(ApiError error);

    void onPayCancel();
}
