package com.fenmetix.supersdk.andnotchscreen;

public final class R {
    private R() {}

    public static final class string {
        public static final int NOTCH_SCREEN_URL = 2131689474;
        public static final int app_name = 2131689521;

        private string() {}
    }
}
