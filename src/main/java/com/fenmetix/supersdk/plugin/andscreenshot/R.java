package com.fenmetix.supersdk.plugin.andscreenshot;

public final class R {
    public static final class color {
        private color() {
        }

        public static final int colorShareBack = 2131034166;

        public static final int colorText = 2131034167;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int copy_code = 2131165335;

        public static final int save_icon = 2131165425;

        public static final int screenshot_again = 2131165426;

        public static final int screenshot_back = 2131165427;

        public static final int selector_back = 2131165428;

        public static final int super_btn_bg = 2131165433;

        public static final int super_dialog_bg = 2131165434;

        public static final int super_line = 2131165435;

        public static final int supersdk_toast_background_white = 2131165437;

        public static final int text_back = 2131165442;

        public static final int weixin_friend = 2131165462;

        public static final int weixin_moments = 2131165463;
    }

    public static final class id {
        private id() {
        }

        public static final int iv_copy_code = 2131230943;

        public static final int iv_screenshot_again = 2131230945;

        public static final int iv_screenshot_expand = 2131230946;

        public static final int iv_screenshot_save = 2131230947;

        public static final int iv_screenshot_share = 2131230948;

        public static final int iv_share_friend = 2131230949;

        public static final int iv_share_moments = 2131230950;

        public static final int ll_copy_code = 2131230962;

        public static final int ll_screenshot_again = 2131230964;

        public static final int ll_screenshot_save = 2131230965;

        public static final int ll_screenshot_share = 2131230966;

        public static final int ll_share_friend = 2131230967;

        public static final int ll_share_moments = 2131230968;

        public static final int rl_screenshot = 2131231061;

        public static final int rl_screenshot_expand = 2131231062;

        public static final int rl_screenshot_share = 2131231063;

        public static final int scroll_view = 2131231078;

        public static final int super_dialog_confirm = 2131231122;

        public static final int super_dialog_content = 2131231123;

        public static final int tv_super_toast = 2131231175;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_screenshot = 2131427358;

        public static final int activity_wx_entry = 2131427359;

        public static final int supersdk_dialog = 2131427463;

        public static final int supersdk_toast = 2131427464;
    }

    public static final class string {
        private string() {
        }

        public static final int IS_SHOW_QRCODE = 2131689472;

        public static final int QR_CODE_URL = 2131689484;

        public static final int WX_SHARE_APP_ID = 2131689493;

        public static final int app_name = 2131689521;
    }

    public static final class style {
        private style() {
        }

        public static final int super_dialog_style = 2131755737;
    }

    private R() {
    }
}
