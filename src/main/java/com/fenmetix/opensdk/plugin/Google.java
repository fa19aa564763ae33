/*
 * Provides Google Sign-In over the event bus. A CreateEvent builds the sign-in client from the
 * app's manifest meta-data web client id, plus a login presenter; a navigation event for the
 * GOOGLE page then launches the sign-in activity with the page's action code as request code. The
 * activity result comes back as a LoginActivityResultEvent, is matched on that same code, and
 * either passes the account's id and ID token to the presenter or maps the failure status to a
 * message for onLoginFail. The CreateEvent must arrive first; without it the client stays null and
 * every login attempt fails at once.
 */
package com.fenmetix.opensdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor;
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl;
import com.fenmetix.libopensdk.architecture.ui.ILoginView;
import com.fenmetix.libopensdk.bus.BusProvider;
import com.fenmetix.libopensdk.bus.Subscribe;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.event.CreateEvent;
import com.fenmetix.libopensdk.event.LoginActivityResultEvent;
import com.fenmetix.libopensdk.event.NavigatorEvent;
import com.fenmetix.libopensdk.util.AndroidUtil;
import com.fenmetix.libopensdk.util.ErrorUtil;
import com.fenmetix.libopensdk.util.LogUtil;
import com.fenmetix.opensdk.google.R;
import com.fenmetix.opensdk.presenter.GoogleLoginPresenter;
import com.fenmetix.opensdk.presenter.impl.GoogleLoginPresenterImpl;

/**
 * Google Login
 */
public class Google {

    /**
     * Stays null until a CreateEvent finds a non-empty web client id.
     */
    private GoogleSignInClient signInClient;
    /**
     * Created alongside signInClient, so it is also null when the client id is missing.
     */
    private GoogleLoginPresenter presenter;
    /**
     * Name of the application meta-data entry holding the server (web) client id, not the id
     * itself.
     */
    private static final String GOOGLE_WEB_CLIENT_ID = "GOOGLE_WEB_CLIENT_ID";
    /**
     * Version string sent to the presenter with each login.
     */
    private static final String PLATFORM_VERSION = "1.0";

    public Google() {
        BusProvider.getInstance().register(this);
    }

    @Subscribe
    public void onCreate(CreateEvent event) {
        Context context = event.getContext();
        String appServerClientId = AndroidUtil.getAppMetaData(context, GOOGLE_WEB_CLIENT_ID);
        if (TextUtils.isEmpty(appServerClientId)) {
            LogUtil.d("server_client_id is empty");
            return;
        }

        // Requesting an ID token for the server client id is what makes getIdToken non-null later,
        // which loginCheck requires.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(appServerClientId)
                .build();
        signInClient = GoogleSignIn.getClient(context, gso);

        presenter = new GoogleLoginPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance());
    }

    @Subscribe
    public void login(NavigatorEvent event) {
        if (event.getPageId() == UIPageType.GOOGLE) {
            Context context = event.getContext();
            if (context != null) {
                // Failures in this method are reported to the bridge carried by the event.
                ILoginView bridge = (ILoginView) event.getBridge();
                // Without the web client id there is no sign-in client, which is a failed sign-in.
                // The Play services check comes next, so a device without services gets a failure
                // callback instead of an intent.
                if (signInClient == null) {
                    bridge.onLoginFail(ErrorUtil.INSTANCE.responseError(context.getString(R.string.opensdk_google_login_fail)));
                } else if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                    // The GOOGLE action code is the request code onActivityResult filters on; the
                    // context must be an Activity for the cast to work.
                    Intent signInIntent = signInClient.getSignInIntent();
                    ((Activity) context).startActivityForResult(signInIntent, UIPageType.GOOGLE.actionCode);
                } else {
                    bridge.onLoginFail(ErrorUtil.INSTANCE.responseError(context.getString(R.string.opensdk_google_service_unavailable)));
                }
            }
        }
    }

    @Subscribe
    public void onActivityResult(LoginActivityResultEvent event) {
        int requestCode = event.getRequestCode();
        Intent data = event.getIntent();
        Context context = event.getContext();
        // Results for any other request code are ignored, so other plugins' activity results pass
        // through untouched.
        if (requestCode == UIPageType.GOOGLE.actionCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(context, task);
        }
    }

    private void handleSignInResult(Context context, Task<GoogleSignInAccount> completedTask) {
        // Unlike login, the bridge here is the result event's context itself, so that context must
        // implement ILoginView.
        ILoginView bridge = (ILoginView) context;
        try {
            // getResult rethrows a failed sign-in as ApiException, whose status code the catch
            // block turns into a message.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                loginCheck(account, bridge);
            } else {
                bridge.onLoginFail(ErrorUtil.INSTANCE.responseError(context.getString(R.string.opensdk_google_login_fail)));
            }
        } catch (ApiException e) {
            String errorMsg;
            // Several codes share a message, for example NETWORK_ERROR and TIMEOUT both give the
            // network error text; any unlisted code falls back to the library's name for that
            // status.
            switch (e.getStatusCode()) {
                case GoogleSignInStatusCodes.INVALID_ACCOUNT:
                    errorMsg = context.getString(R.string.opensdk_google_invalid_account);
                    break;
                case GoogleSignInStatusCodes.NETWORK_ERROR:
                case GoogleSignInStatusCodes.TIMEOUT:
                    errorMsg = context.getString(R.string.opensdk_google_network_error);
                    break;
                case GoogleSignInStatusCodes.INTERNAL_ERROR:
                case GoogleSignInStatusCodes.DEVELOPER_ERROR:
                case GoogleSignInStatusCodes.API_NOT_CONNECTED:
                    errorMsg = context.getString(R.string.opensdk_google_internal_error);
                    break;
                case GoogleSignInStatusCodes.ERROR:
                case GoogleSignInStatusCodes.CANCELED:
                    errorMsg = context.getString(R.string.opensdk_google_login_fail);
                    break;
                case GoogleSignInStatusCodes.INTERRUPTED:
                    errorMsg = context.getString(R.string.opensdk_google_login_interrupted);
                    break;
                case GoogleSignInStatusCodes.SIGN_IN_CANCELLED:
                    //用户取消
                    errorMsg = context.getString(R.string.opensdk_google_sign_in_cancel);
                    break;
                default:
                    errorMsg = GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode());
                    break;
            }

            LogUtil.d("GoogleLogin:failed code=" + e.getStatusCode() + "; msg: " + errorMsg);
            bridge.onLoginFail(ErrorUtil.INSTANCE.responseError(errorMsg));
        }
    }

    private void loginCheck(GoogleSignInAccount signInAccount, ILoginView bridge) {
        String userId = signInAccount.getId();
        String idToken = signInAccount.getIdToken();
        // When either the id or the token is missing, nothing is sent and the bridge gets no
        // callback.
        if (userId != null && idToken != null) {
            presenter.login(userId, idToken, PLATFORM_VERSION, bridge);
        }
    }
}
