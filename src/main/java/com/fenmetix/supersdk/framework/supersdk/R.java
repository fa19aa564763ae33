package com.fenmetix.supersdk.framework.supersdk;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int super_btn_bg = 2131165433;
        public static final int super_dialog_bg = 2131165434;
        public static final int super_line = 2131165435;
        public static final int supersdk_toast_background_white = 2131165437;

        private drawable() {
        }
    }

    public static final class id {
        public static final int super_dialog_confirm = 2131231122;
        public static final int super_dialog_content = 2131231123;
        public static final int super_dialog_title = 2131231124;
        public static final int tv_super_toast = 2131231175;

        private id() {
        }
    }

    public static final class layout {
        public static final int supersdk_dialog = 2131427463;
        public static final int supersdk_toast = 2131427464;

        private layout() {
        }
    }

    public static final class style {
        public static final int super_dialog_style = 2131755737;

        private style() {
        }
    }

    public static final class string {
        public static final int supersdk_loading = 2131689767;
        public static final int supersdk_network_error = 2131689768;

        private string() {
        }
    }
}
