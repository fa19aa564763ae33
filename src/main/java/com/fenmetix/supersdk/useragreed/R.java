package com.fenmetix.supersdk.useragreed;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int super_btn_bg = 2131165433;

        public static final int super_dialog_bg = 2131165434;

        public static final int super_line = 2131165435;
        public static final int supersdk_toast_background_white = 2131165437;

        public static final int user_agree_dialog_bg = 2131165446;
        public static final int user_agree_dialog_rect_bg = 2131165447;
        public static final int user_agree_logo = 2131165448;
        public static final int user_agreed_bg = 2131165449;
        public static final int user_refused_bg = 2131165450;
        public static final int useragree_title_back = 2131165451;
    }

    public static final class id {
        private id() {
        }

        public static final int btn_user_agree = 2131230811;

        public static final int btn_user_refuse = 2131230812;

        public static final int iv_agree_back = 2131230942;

        public static final int super_dialog_confirm = 2131231122;

        public static final int super_dialog_content = 2131231123;

        public static final int super_dialog_title = 2131231124;

        public static final int tv_agree_title = 2131231174;

        public static final int tv_super_toast = 2131231175;

        public static final int user_agreed_full_webview = 2131231183;

        public static final int user_agreed_webview = 2131231184;
        public static final int user_guide_banner = 2131231185;
        public static final int user_guide_title = 2131231186;
    }

    public static final class layout {
        private layout() {
        }

        public static final int supersdk_dialog = 2131427463;
        public static final int supersdk_toast = 2131427464;

        public static final int dialog_full_user_agree = 2131427384;
        public static final int dialog_user_agree = 2131427386;
    }

    public static final class string {
        private string() {
        }

        public static final int supersdk_loading = 2131689767;

        public static final int supersdk_network_error = 2131689768;

        public static final int app_name = 2131689521;

        public static final int USER_AGREE = 2131689490;
        public static final int PRIVACY_GUIDE = 2131689482;
        public static final int PRIVACY_POLICY = 2131689483;
    }

    public static final class style {
        private style() {
        }

        public static final int super_dialog_style = 2131755737;
    }
}
