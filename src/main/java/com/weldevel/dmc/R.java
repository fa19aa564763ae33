package com.weldevel.dmc;

public final class R {

    private R() {}

    public static final class attr {

        private attr() {}

        public static final int font = 2130903353;

        public static final int fontProviderAuthority = 2130903355;

        public static final int fontProviderCerts = 2130903356;

        public static final int fontProviderFetchStrategy = 2130903357;

        public static final int fontProviderFetchTimeout = 2130903358;

        public static final int fontProviderPackage = 2130903359;

        public static final int fontProviderQuery = 2130903360;

        public static final int fontStyle = 2130903361;

        public static final int fontWeight = 2130903363;
    }

    public static final class bool {

        private bool() {}

        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {

        private color() {}

        public static final int notification_action_color_filter = 2131034329;

        public static final int notification_icon_bg_color = 2131034330;

        public static final int notification_material_background_media_default_color = 2131034331;

        public static final int primary_text_default_material_dark = 2131034359;

        public static final int ripple_material_light = 2131034365;

        public static final int secondary_text_default_material_dark = 2131034366;

        public static final int secondary_text_default_material_light = 2131034367;
    }

    public static final class dimen {

        private dimen() {}

        public static final int compat_button_inset_horizontal_material = 2131099752;

        public static final int compat_button_inset_vertical_material = 2131099753;

        public static final int compat_button_padding_horizontal_material = 2131099754;

        public static final int compat_button_padding_vertical_material = 2131099755;

        public static final int compat_control_corner_material = 2131099756;

        public static final int notification_action_icon_size = 2131100023;

        public static final int notification_action_text_size = 2131100024;

        public static final int notification_big_circle_margin = 2131100025;

        public static final int notification_content_margin_start = 2131100026;

        public static final int notification_large_icon_height = 2131100027;

        public static final int notification_large_icon_width = 2131100028;

        public static final int notification_main_column_padding_top = 2131100029;

        public static final int notification_media_narrow_margin = 2131100030;

        public static final int notification_right_icon_size = 2131100031;

        public static final int notification_right_side_padding_top = 2131100032;

        public static final int notification_small_icon_background_padding = 2131100033;

        public static final int notification_small_icon_size_as_large = 2131100034;

        public static final int notification_subtext_size = 2131100035;

        public static final int notification_top_pad = 2131100036;

        public static final int notification_top_pad_large_text = 2131100037;
    }

    public static final class drawable {

        private drawable() {}

        public static final int app_banner = 2131165277;

        public static final int notification_action_background = 2131165375;

        public static final int notification_bg = 2131165376;

        public static final int notification_bg_low = 2131165377;

        public static final int notification_bg_low_normal = 2131165378;

        public static final int notification_bg_low_pressed = 2131165379;

        public static final int notification_bg_normal = 2131165380;

        public static final int notification_bg_normal_pressed = 2131165381;

        public static final int notification_icon_background = 2131165382;

        public static final int notification_template_icon_bg = 2131165383;

        public static final int notification_template_icon_low_bg = 2131165384;

        public static final int notification_tile_bg = 2131165385;

        public static final int notify_panel_notification_icon_bg = 2131165386;

        public static final int unity_static_splash = 2131165445;
    }

    public static final class id {

        private id() {}

        public static final int action0 = 2131230768;

        public static final int action_container = 2131230776;

        public static final int action_divider = 2131230778;

        public static final int action_image = 2131230779;

        public static final int action_text = 2131230785;

        public static final int actions = 2131230786;

        public static final int async = 2131230797;

        public static final int blocking = 2131230803;

        public static final int cancel_action = 2131230817;

        public static final int chronometer = 2131230837;

        public static final int end_padder = 2131230900;

        public static final int forever = 2131230914;

        public static final int icon = 2131230928;

        public static final int icon_group = 2131230929;

        public static final int info = 2131230935;

        public static final int italic = 2131230938;

        public static final int line1 = 2131230957;

        public static final int line3 = 2131230958;

        public static final int media_actions = 2131230974;

        public static final int normal = 2131231021;

        public static final int notification_background = 2131231022;

        public static final int notification_main_column = 2131231023;

        public static final int notification_main_column_container = 2131231024;

        public static final int right_icon = 2131231059;

        public static final int right_side = 2131231060;

        public static final int status_bar_latest_event_content = 2131231118;

        public static final int text = 2131231141;

        public static final int text2 = 2131231142;

        public static final int time = 2131231158;

        public static final int title = 2131231161;

        public static final int unitySurfaceView = 2131231178;
    }

    public static final class integer {

        private integer() {}

        public static final int cancel_button_image_alpha = 2131296260;

        public static final int status_bar_notification_info_maxnum = 2131296280;
    }

    public static final class layout {

        private layout() {}

        public static final int notification_action = 2131427418;

        public static final int notification_action_tombstone = 2131427419;

        public static final int notification_media_action = 2131427420;

        public static final int notification_media_cancel_action = 2131427421;

        public static final int notification_template_big_media = 2131427422;

        public static final int notification_template_big_media_custom = 2131427423;

        public static final int notification_template_big_media_narrow = 2131427424;

        public static final int notification_template_big_media_narrow_custom = 2131427425;

        public static final int notification_template_custom_big = 2131427426;

        public static final int notification_template_icon_group = 2131427427;

        public static final int notification_template_lines_media = 2131427428;

        public static final int notification_template_media = 2131427429;

        public static final int notification_template_media_custom = 2131427430;

        public static final int notification_template_part_chronometer = 2131427431;

        public static final int notification_template_part_time = 2131427432;
    }

    public static final class mipmap {

        private mipmap() {}

        public static final int app_icon = 2131558400;

        public static final int app_icon_round = 2131558401;
    }

    public static final class string {

        private string() {}

        public static final int app_name = 2131689521;

        public static final int game_view_content_description = 2131689586;

        public static final int status_bar_notification_info_overflow = 2131689766;
    }

    public static final class style {

        private style() {}

        public static final int BaseUnityTheme = 2131755236;

        public static final int TextAppearance_Compat_Notification = 2131755369;

        public static final int TextAppearance_Compat_Notification_Info = 2131755370;

        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755371;

        public static final int TextAppearance_Compat_Notification_Line2 = 2131755372;

        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755373;

        public static final int TextAppearance_Compat_Notification_Media = 2131755374;

        public static final int TextAppearance_Compat_Notification_Time = 2131755375;

        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755376;

        public static final int TextAppearance_Compat_Notification_Title = 2131755377;

        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755378;

        public static final int UnityThemeSelector = 2131755534;

        public static final int UnityThemeSelector_Translucent = 2131755535;

        public static final int Widget_Compat_NotificationActionContainer = 2131755609;

        public static final int Widget_Compat_NotificationActionText = 2131755610;
    }

    public static final class styleable {

        private styleable() {}

        public static final int[] FontFamily = {
            2130903355, 2130903356, 2130903357, 2130903358,
            2130903359, 2130903360
        };

        public static final int[] FontFamilyFont = {
            16844082, 16844083, 16844095, 16844143,
            16844144, 2130903353, 2130903361, 2130903362,
            2130903363, 2130903759
        };

        public static final int FontFamilyFont_android_font = 0;

        public static final int FontFamilyFont_android_fontStyle = 2;

        public static final int FontFamilyFont_android_fontVariationSettings = 4;

        public static final int FontFamilyFont_android_fontWeight = 1;

        public static final int FontFamilyFont_android_ttcIndex = 3;

        public static final int FontFamilyFont_font = 5;

        public static final int FontFamilyFont_fontStyle = 6;

        public static final int FontFamilyFont_fontVariationSettings = 7;

        public static final int FontFamilyFont_fontWeight = 8;

        public static final int FontFamilyFont_ttcIndex = 9;

        public static final int FontFamily_fontProviderAuthority = 0;

        public static final int FontFamily_fontProviderCerts = 1;

        public static final int FontFamily_fontProviderFetchStrategy = 2;

        public static final int FontFamily_fontProviderFetchTimeout = 3;

        public static final int FontFamily_fontProviderPackage = 4;

        public static final int FontFamily_fontProviderQuery = 5;
    }
}
