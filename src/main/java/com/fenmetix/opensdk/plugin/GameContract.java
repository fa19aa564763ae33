/*
 * Opens the game's user agreement or privacy policy in a web view when a navigation event for
 * either page arrives on the bus. open picks the matching URL from InitConfigRepository's
 * ContractConfig, copies the incoming event with that URL added under "url", and routes it to
 * WebViewFragment under the original page id.
 */
package com.fenmetix.opensdk.plugin;

import com.fenmetix.libopensdk.base.WebViewFragment;
import com.fenmetix.libopensdk.bus.BusProvider;
import com.fenmetix.libopensdk.bus.Subscribe;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.event.NavigatorEvent;
import com.fenmetix.libopensdk.event.SignalTowerJava;
import com.fenmetix.libopensdk.repository.ContractConfig;
import com.fenmetix.libopensdk.repository.InitConfigRepository;

public class GameContract extends SignalTowerJava {

    public GameContract() {
        // Subscribing at construction means events are received for as long as this instance stays
        // registered.
        BusProvider.getInstance().register(this);
    }

    @Subscribe
    public void open(NavigatorEvent event) {
        if (event.getPageId() == UIPageType.GAME_CONTRACT || event.getPageId() == UIPageType.GAME_PRIVACY) {
            ContractConfig contractConfig = InitConfigRepository.INSTANCE.getContractConfig();
            // With no contract configuration loaded, the event is ignored and no page opens.
            if (contractConfig != null) {
                String url = "";
                if (event.getPageId() == UIPageType.GAME_CONTRACT) {
                    url = contractConfig.getContractUrl();
                } else if (event.getPageId() == UIPageType.GAME_PRIVACY) {
                    url = contractConfig.getPrivacyUrl();
                }

                // The builder starts from the incoming event, so its existing data travels on with
                // the added url.
                NavigatorEvent urlEvent = new NavigatorEvent.Builder(event)
                        .withStr("url", url)
                        .build();

                super.route(urlEvent, event.getPageId(), WebViewFragment.class);
            }
        }
    }
}
