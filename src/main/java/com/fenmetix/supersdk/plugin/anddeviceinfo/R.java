package com.fenmetix.supersdk.plugin.anddeviceinfo;

public final class R {
    public static final class id {
        private id() {
        }

        public static final int device_glSurfaceView = 2131230886;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_glsurface = 2131427357;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131689521;
    }

    private R() {
    }
}
