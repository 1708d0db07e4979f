package com.google.labs.privazo.shadercamera;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int font = 2130903043;
        public static final int fontProviderAuthority = 2130903044;
        public static final int fontProviderCerts = 2130903045;
        public static final int fontProviderFetchStrategy = 2130903046;
        public static final int fontProviderFetchTimeout = 2130903047;
        public static final int fontProviderPackage = 2130903048;
        public static final int fontProviderQuery = 2130903049;
        public static final int fontStyle = 2130903050;
        public static final int fontWeight = 2130903051;
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {
        private color() {
        }

        public static final int notification_action_color_filter = 2131034125;
        public static final int notification_icon_bg_color = 2131034126;
        public static final int notification_material_background_media_default_color = 2131034127;
        public static final int primary_text_default_material_dark = 2131034128;
        public static final int ripple_material_light = 2131034129;
        public static final int secondary_text_default_material_dark = 2131034130;
        public static final int secondary_text_default_material_light = 2131034131;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131099656;
        public static final int compat_button_inset_vertical_material = 2131099657;
        public static final int compat_button_padding_horizontal_material = 2131099658;
        public static final int compat_button_padding_vertical_material = 2131099659;
        public static final int compat_control_corner_material = 2131099660;
        public static final int notification_action_icon_size = 2131099661;
        public static final int notification_action_text_size = 2131099662;
        public static final int notification_big_circle_margin = 2131099663;
        public static final int notification_content_margin_start = 2131099664;
        public static final int notification_large_icon_height = 2131099665;
        public static final int notification_large_icon_width = 2131099666;
        public static final int notification_main_column_padding_top = 2131099667;
        public static final int notification_media_narrow_margin = 2131099668;
        public static final int notification_right_icon_size = 2131099669;
        public static final int notification_right_side_padding_top = 2131099670;
        public static final int notification_small_icon_background_padding = 2131099671;
        public static final int notification_small_icon_size_as_large = 2131099672;
        public static final int notification_subtext_size = 2131099673;
        public static final int notification_top_pad = 2131099674;
        public static final int notification_top_pad_large_text = 2131099675;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int notification_action_background = 2131165219;
        public static final int notification_bg = 2131165220;
        public static final int notification_bg_low = 2131165221;
        public static final int notification_bg_low_normal = 2131165222;
        public static final int notification_bg_low_pressed = 2131165223;
        public static final int notification_bg_normal = 2131165224;
        public static final int notification_bg_normal_pressed = 2131165225;
        public static final int notification_icon_background = 2131165226;
        public static final int notification_template_icon_bg = 2131165227;
        public static final int notification_template_icon_low_bg = 2131165228;
        public static final int notification_tile_bg = 2131165229;
        public static final int notify_panel_notification_icon_bg = 2131165230;
    }

    public static final class id {
        private id() {
        }

        public static final int action0 = 2131230725;
        public static final int action_container = 2131230726;
        public static final int action_divider = 2131230727;
        public static final int action_image = 2131230728;
        public static final int action_text = 2131230730;
        public static final int actions = 2131230731;
        public static final int async = 2131230734;
        public static final int blocking = 2131230736;
        public static final int cancel_action = 2131230752;
        public static final int chronometer = 2131230753;
        public static final int end_padder = 2131230759;
        public static final int forever = 2131230761;
        public static final int icon = 2131230763;
        public static final int icon_group = 2131230764;
        public static final int info = 2131230767;
        public static final int italic = 2131230768;
        public static final int line1 = 2131230771;
        public static final int line3 = 2131230772;
        public static final int media_actions = 2131230788;
        public static final int normal = 2131230790;
        public static final int notification_background = 2131230791;
        public static final int notification_main_column = 2131230792;
        public static final int notification_main_column_container = 2131230793;
        public static final int right_icon = 2131230795;
        public static final int right_side = 2131230796;
        public static final int status_bar_latest_event_content = 2131230799;
        public static final int text = 2131230800;
        public static final int text2 = 2131230801;
        public static final int time = 2131230814;
        public static final int title = 2131230815;
    }

    public static final class integer {
        private integer() {
        }

        public static final int cancel_button_image_alpha = 2131296256;
        public static final int status_bar_notification_info_maxnum = 2131296261;
    }

    public static final class layout {
        private layout() {
        }

        public static final int notification_action = 2131361804;
        public static final int notification_action_tombstone = 2131361805;
        public static final int notification_media_action = 2131361806;
        public static final int notification_media_cancel_action = 2131361807;
        public static final int notification_template_big_media = 2131361808;
        public static final int notification_template_big_media_custom = 2131361809;
        public static final int notification_template_big_media_narrow = 2131361810;
        public static final int notification_template_big_media_narrow_custom = 2131361811;
        public static final int notification_template_custom_big = 2131361812;
        public static final int notification_template_icon_group = 2131361813;
        public static final int notification_template_lines_media = 2131361814;
        public static final int notification_template_media = 2131361815;
        public static final int notification_template_media_custom = 2131361816;
        public static final int notification_template_part_chronometer = 2131361817;
        public static final int notification_template_part_time = 2131361818;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int ic_launcher = 2131492864;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131623956;
        public static final int status_bar_notification_info_overflow = 2131623984;
    }

    public static final class style {
        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2131689473;
        public static final int TextAppearance_Compat_Notification_Info = 2131689474;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689475;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689476;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689477;
        public static final int TextAppearance_Compat_Notification_Media = 2131689478;
        public static final int TextAppearance_Compat_Notification_Time = 2131689479;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689480;
        public static final int TextAppearance_Compat_Notification_Title = 2131689481;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689482;
        public static final int Widget_Compat_NotificationActionContainer = 2131689483;
        public static final int Widget_Compat_NotificationActionText = 2131689484;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] FontFamily = {2130903044, 2130903045, 2130903046, 2130903047, 2130903048, 2130903049};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {2130903043, 2130903050, 2130903051};
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
    }
}
