package com.fenmetix.libsupersdk.bus;

/**
 * The one bus that MainActivity, the framework and the plugins share.
 */
public final class BusProvider {
    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
