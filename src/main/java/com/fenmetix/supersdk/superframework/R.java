package com.fenmetix.supersdk.superframework;

public final class R {
    public static final class drawable {
        private drawable() {
        }

        public static final int super_btn_bg = 2131165433;

        public static final int super_dialog_bg = 2131165434;

        public static final int super_line = 2131165435;

        public static final int supersdk_toast_background_white = 2131165437;
    }

    public static final class id {
        private id() {
        }

        public static final int super_dialog_confirm = 2131231122;

        public static final int super_dialog_content = 2131231123;

        public static final int super_dialog_title = 2131231124;

        public static final int tv_super_toast = 2131231175;
    }

    public static final class layout {
        private layout() {
        }

        public static final int supersdk_dialog = 2131427463;

        public static final int supersdk_toast = 2131427464;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131689521;

        public static final int supersdk_loading = 2131689767;

        public static final int supersdk_network_error = 2131689768;
    }

    public static final class style {
        private style() {
        }

        public static final int super_dialog_style = 2131755737;
    }

    private R() {
    }
}
