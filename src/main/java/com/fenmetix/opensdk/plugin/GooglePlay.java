/*
 * Handles Google Play payments over the event bus and reports each outcome to the view that asked
 * for it. A CreateEvent creates the billing service once, with a purchase callback, and builds a
 * presenter around it; a GOOGLE_PAY api event then stores that event's bridge and asks the
 * presenter to create an order. A billing success goes to presenter.checkOrder, whose result comes
 * back through onPaySuccess or onPayFail; cancel, failure and toast callbacks finish directly.
 * Every final outcome clears the stored bridge, so each payment request gets at most one result,
 * and a pay event before any CreateEvent finds no presenter.
 */
package com.fenmetix.opensdk.plugin;

import android.content.Context;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor;
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl;
import com.fenmetix.libopensdk.architecture.ui.IPayView;
import com.fenmetix.libopensdk.bus.BusProvider;
import com.fenmetix.libopensdk.bus.Subscribe;
import com.fenmetix.libopensdk.constant.ApiType;
import com.fenmetix.libopensdk.event.ApiEvent;
import com.fenmetix.libopensdk.event.CreateEvent;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo;
import com.fenmetix.libopensdk.model.Payment;
import com.fenmetix.libopensdk.util.ErrorUtil;
import com.fenmetix.libopensdk.util.LogUtil;
import com.fenmetix.opensdk.GooglePlayView;
import com.fenmetix.opensdk.presenter.GooglePlayPresenter;
import com.fenmetix.opensdk.presenter.impl.GooglePlayPresenterImpl;
import com.fenmetix.opensdk.service.GooglePlayBilling;
import com.fenmetix.opensdk.service.PurchaseCallback;
import com.fenmetix.opensdk.service.impl.GoogleBillingImpl;

public class GooglePlay implements GooglePlayView {
    private static final String PLATFORM_VERSION = "1.0";
    /**
     * Bridge of the payment in progress; callbacks that arrive while it is null are dropped
     * without notifying anyone.
     */
    private IPayView bridge;
    private GooglePlayPresenter presenter;
    private GooglePlayBilling googlePlayBilling;

    public GooglePlay() {
        BusProvider.getInstance().register(this);
    }

    @Subscribe
    public void onCreate(final CreateEvent event) {
        final Context context = event.getContext();
        if (context == null)
            return;

        // The billing service is created only once, so later CreateEvents reuse it and its
        // callbacks keep the first event's context for string lookups.
        if (googlePlayBilling == null) {
            googlePlayBilling = new GoogleBillingImpl(context, new PurchaseCallback() {
                @Override
                public void onCancel() {
                    LogUtil.d("google pay cancel");
                    if (bridge != null) {
                        bridge.onPayCancel();
                        clear();
                    }
                }

                @Override
                public void onFail(int strId) {
                    String msg = context.getString(strId);
                    LogUtil.d("google pay fail: " + msg);
                    if (bridge != null) {
                        bridge.onPayFail(ErrorUtil.INSTANCE.responseError(msg));
                        clear();
                    }
                }

                @Override
                public void onSuccess(String orderId, Purchase purchase) {
                    LogUtil.d("google pay success");
                    if (presenter != null) {
                        presenter.checkOrder(orderId, purchase, PLATFORM_VERSION);
                    }
                }

                @Override
                public void onShowToast(int strId) {
                    LogUtil.d("google pay success");
                    if (bridge != null) {
                        String msg = context.getString(strId);
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        clear();
                    }
                }
            });
        }

        // Unlike the billing service, the presenter is rebuilt on every CreateEvent, always with
        // this object as its view.
        presenter = new GooglePlayPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance(), googlePlayBilling, this);

    }

    @Subscribe
    public void pay(ApiEvent event) {
        Context context = event.getContext();
        if (event.getApiId() == ApiType.GOOGLE_PAY && context != null) {
            // A new request replaces any bridge left by an unfinished earlier payment, which then
            // receives no result.
            bridge = (IPayView) event.getBridge();
            OpenSDKOrderInfo item = (OpenSDKOrderInfo) event.getObj("order_info");
            presenter.createOrder(context, item);
        }
    }

    @Override
    public void onPaySuccess(Payment item) {
        if (bridge != null) {
            // Only the payment info is handed to the bridge before the request is closed.
            bridge.onPaySuccess(item.getPaymentInfo());
            clear();
        }
    }

    @Override
    public void onPayFail(ApiError apiError) {
        if (bridge != null) {
            bridge.onPayFail(apiError);
            clear();
        }
    }

    private void clear() {
        if (bridge != null) {
            bridge = null;
        }
    }
}
