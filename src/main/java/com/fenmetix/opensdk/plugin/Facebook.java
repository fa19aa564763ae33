package com.fenmetix.opensdk.plugin;

import android.app.Activity;
import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor;
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl;
import com.fenmetix.libopensdk.architecture.ui.ILoginView;
import com.fenmetix.libopensdk.bus.BusProvider;
import com.fenmetix.libopensdk.bus.Subscribe;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.event.CreateEvent;
import com.fenmetix.libopensdk.event.LoginActivityResultEvent;
import com.fenmetix.libopensdk.event.NavigatorEvent;
import com.fenmetix.libopensdk.util.ErrorUtil;
import com.fenmetix.libopensdk.util.LogUtil;
import com.fenmetix.opensdk.facebook.R;
import com.fenmetix.opensdk.presenter.FacebookLoginPresenter;
import com.fenmetix.opensdk.presenter.impl.FacebookLoginPresenterImpl;

import java.util.Collections;

/**
 * Facebook Login: Facebook's login page gives a user id and an access token, which go to the presenter.
 */
public class Facebook {

    private static final String PLATFORM_VERSION = "1.0";
    private CallbackManager callbackManager;
    private FacebookLoginPresenter presenter;
    /**
     * The page that started the running sign-in; it gets the outcome.
     */
    private ILoginView bridge;

    public Facebook() {
        BusProvider.getInstance().register(this);
    }

    @Subscribe
    public void onCreate(CreateEvent event) {
        final Context context = event.getContext();
        // The SDK starts with the app id and client token of the application meta-data; without them nothing is created.
        try {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(context);
            }
        } catch (FacebookException e) {
            LogUtil.d("FacebookLogin: " + e.getMessage());
            return;
        }
        presenter = new FacebookLoginPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                AccessToken token = result.getAccessToken();
                presenter.login(token.getUserId(), token.getToken(), PLATFORM_VERSION, bridge);
            }

            @Override
            public void onCancel() {
                bridge.onLoginFail(ErrorUtil.INSTANCE.responseError(context.getString(R.string.opensdk_facebook_login_cancel)));
            }

            @Override
            public void onError(FacebookException e) {
                LogUtil.d("FacebookLogin:failed " + e.getMessage());
                bridge.onLoginFail(ErrorUtil.INSTANCE.responseError(e.getMessage()));
            }
        });
    }

    @Subscribe
    public void login(NavigatorEvent event) {
        if (event.getPageId() == UIPageType.FACEBOOK) {
            Context context = event.getContext();
            if (context != null) {
                bridge = (ILoginView) event.getBridge();
                try {
                    // Opens Facebook's login page for a result; the SDK throws when it is not set up or has no page to open.
                    LoginManager.getInstance().logInWithReadPermissions((Activity) context, Collections.singletonList("public_profile"));
                } catch (FacebookException e) {
                    LogUtil.d("FacebookLogin:failed " + e.getMessage());
                    bridge.onLoginFail(ErrorUtil.INSTANCE.responseError(e.getMessage()));
                }
            }
        }
    }

    @Subscribe
    public void onActivityResult(LoginActivityResultEvent event) {
        // The callback manager picks out the login page's request code and ignores the rest.
        if (callbackManager != null) {
            callbackManager.onActivityResult(event.getRequestCode(), event.getResultCode(), event.getIntent());
        }
    }
}
