/*
 * Starts Twitter login when a navigation event for the TWITTER page arrives on the bus. Each event
 * builds a fresh presenter that requests a token, using the event's context as FragmentBridge;
 * when the returned token is non-null, it is routed to TwitterLoginFragment under the "url" key.
 */
package com.fenmetix.opensdk.plugin;

import android.content.Context;

import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor;
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl;
import com.fenmetix.libopensdk.bus.BusProvider;
import com.fenmetix.libopensdk.bus.Subscribe;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.event.NavigatorEvent;
import com.fenmetix.libopensdk.event.SignalTowerJava;
import com.fenmetix.libopensdk.isdk.FragmentBridge;
import com.fenmetix.opensdk.presenter.impl.TwitterLoginPresenterImpl;
import com.fenmetix.opensdk.ui.TwitterLoginFragment;

public class Twitter extends SignalTowerJava {
    public static final String PLATFORM_VERSION = "1.0";

    public Twitter() {
        BusProvider.getInstance().register(this);
    }

    @Subscribe
    public void login(NavigatorEvent event) {
        Context context = event.getContext();
        if (context != null && event.getPageId() == UIPageType.TWITTER) {
            // The event's context must implement FragmentBridge for this cast to work.
            FragmentBridge bridge = (FragmentBridge) context;
            TwitterLoginPresenterImpl presenter = new TwitterLoginPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance());
            presenter.requestToken(PLATFORM_VERSION, bridge, twitterToken -> {
                // A null token ends the flow without routing, and no error is reported from this
                // method.
                if (twitterToken.getToken() != null) {
                    NavigatorEvent urlEvent = new NavigatorEvent.Builder().withStr("url", twitterToken.getToken()).build();
                    // Inside the lambda, super.route calls SignalTowerJava's route on this Twitter
                    // instance.
                    super.route(urlEvent, TwitterLoginFragment.class);
                }
            });
        }
    }

}
