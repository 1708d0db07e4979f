package com.jaldator.betterlaplogger;

public final class R {
    public static final class anim {
        public static final int lefttoright = 2130771968;
        public static final int righttoleft = 2130771969;
    }

    public static final class array {
        public static final int feedback_array = 2130837504;
    }

    public static final class attr {
        public static final int buttonSize = 2130903040;
        public static final int circleCrop = 2130903041;
        public static final int colorScheme = 2130903042;
        public static final int font = 2130903043;
        public static final int fontProviderAuthority = 2130903044;
        public static final int fontProviderCerts = 2130903045;
        public static final int fontProviderFetchStrategy = 2130903046;
        public static final int fontProviderFetchTimeout = 2130903047;
        public static final int fontProviderPackage = 2130903048;
        public static final int fontProviderQuery = 2130903049;
        public static final int fontStyle = 2130903050;
        public static final int fontWeight = 2130903051;
        public static final int imageAspectRatio = 2130903052;
        public static final int imageAspectRatioAdjust = 2130903053;
        public static final int scopeUris = 2130903054;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {
        public static final int Green = 2131034112;
        public static final int Red = 2131034113;
        public static final int common_google_signin_btn_text_dark = 2131034114;
        public static final int common_google_signin_btn_text_dark_default = 2131034115;
        public static final int common_google_signin_btn_text_dark_disabled = 2131034116;
        public static final int common_google_signin_btn_text_dark_focused = 2131034117;
        public static final int common_google_signin_btn_text_dark_pressed = 2131034118;
        public static final int common_google_signin_btn_text_light = 2131034119;
        public static final int common_google_signin_btn_text_light_default = 2131034120;
        public static final int common_google_signin_btn_text_light_disabled = 2131034121;
        public static final int common_google_signin_btn_text_light_focused = 2131034122;
        public static final int common_google_signin_btn_text_light_pressed = 2131034123;
        public static final int common_google_signin_btn_tint = 2131034124;
        public static final int notification_action_color_filter = 2131034125;
        public static final int notification_icon_bg_color = 2131034126;
        public static final int notification_material_background_media_default_color = 2131034127;
        public static final int primary_text_default_material_dark = 2131034128;
        public static final int ripple_material_light = 2131034129;
        public static final int secondary_text_default_material_dark = 2131034130;
        public static final int secondary_text_default_material_light = 2131034131;
        public static final int white = 2131034132;
    }

    public static final class dimen {
        public static final int AlertTextSize = 2131099648;
        public static final int LapsTextSize = 2131099649;
        public static final int StatusBarLocation = 2131099650;
        public static final int TenDP = 2131099651;
        public static final int TimerTextSize = 2131099652;
        public static final int TimerTextSizeLand = 2131099653;
        public static final int activity_horizontal_margin = 2131099654;
        public static final int activity_vertical_margin = 2131099655;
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
        public static final int padding_large = 2131099676;
        public static final int padding_medium = 2131099677;
        public static final int padding_small = 2131099678;
    }

    public static final class drawable {
        public static final int bl = 2131165184;
        public static final int button = 2131165185;
        public static final int cf = 2131165186;
        public static final int cf_repeat = 2131165187;
        public static final int common_full_open_on_phone = 2131165188;
        public static final int common_google_signin_btn_icon_dark = 2131165189;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165190;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165191;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131165192;
        public static final int common_google_signin_btn_icon_disabled = 2131165193;
        public static final int common_google_signin_btn_icon_light = 2131165194;
        public static final int common_google_signin_btn_icon_light_focused = 2131165195;
        public static final int common_google_signin_btn_icon_light_normal = 2131165196;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131165197;
        public static final int common_google_signin_btn_text_dark = 2131165198;
        public static final int common_google_signin_btn_text_dark_focused = 2131165199;
        public static final int common_google_signin_btn_text_dark_normal = 2131165200;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131165201;
        public static final int common_google_signin_btn_text_disabled = 2131165202;
        public static final int common_google_signin_btn_text_light = 2131165203;
        public static final int common_google_signin_btn_text_light_focused = 2131165204;
        public static final int common_google_signin_btn_text_light_normal = 2131165205;
        public static final int common_google_signin_btn_text_light_normal_background = 2131165206;
        public static final int googleg_disabled_color_18 = 2131165207;
        public static final int googleg_standard_color_18 = 2131165208;
        public static final int ic_action_search = 2131165209;
        public static final int ic_close = 2131165210;
        public static final int ic_launcher = 2131165211;
        public static final int ic_link = 2131165212;
        public static final int ic_login = 2131165213;
        public static final int ic_menu_back = 2131165214;
        public static final int ic_menu_forward = 2131165215;
        public static final int ic_record = 2131165216;
        public static final int ic_reset = 2131165217;
        public static final int ic_stop = 2131165218;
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
        public static final int red_button = 2131165231;
        public static final int rounded = 2131165232;
    }

    public static final class id {
        public static final int LogInAgain = 2131230720;
        public static final int SelectBluetooth = 2131230721;
        public static final int SelectVideoResolution = 2131230722;
        public static final int TextView01 = 2131230723;
        public static final int TextView02 = 2131230724;
        public static final int action0 = 2131230725;
        public static final int action_container = 2131230726;
        public static final int action_divider = 2131230727;
        public static final int action_image = 2131230728;
        public static final int action_settings = 2131230729;
        public static final int action_text = 2131230730;
        public static final int actions = 2131230731;
        public static final int adjust_height = 2131230732;
        public static final int adjust_width = 2131230733;
        public static final int async = 2131230734;
        public static final int auto = 2131230735;
        public static final int blocking = 2131230736;
        public static final int btnBack = 2131230737;
        public static final int btnBackToLogs = 2131230738;
        public static final int btnBrowse = 2131230739;
        public static final int btnCellVideo = 2131230740;
        public static final int btnClearLogs = 2131230741;
        public static final int btnClearVideo = 2131230742;
        public static final int btnLink = 2131230743;
        public static final int btnLogin = 2131230744;
        public static final int btnRecord = 2131230745;
        public static final int btnReset = 2131230746;
        public static final int btnSettings = 2131230747;
        public static final int btnStop = 2131230748;
        public static final int btnVideo = 2131230749;
        public static final int btnViewLogs = 2131230750;
        public static final int btnViewLogsBrowse = 2131230751;
        public static final int cancel_action = 2131230752;
        public static final int chronometer = 2131230753;
        public static final int column1 = 2131230754;
        public static final int column2 = 2131230755;
        public static final int column3 = 2131230756;
        public static final int dark = 2131230757;
        public static final int empty_list_view = 2131230758;
        public static final int end_padder = 2131230759;
        public static final int exit = 2131230760;
        public static final int forever = 2131230761;
        public static final int hasSchedule = 2131230762;
        public static final int icon = 2131230763;
        public static final int icon_group = 2131230764;
        public static final int icon_only = 2131230765;
        public static final int imageLapPopup = 2131230766;
        public static final int info = 2131230767;
        public static final int italic = 2131230768;
        public static final int lapsView = 2131230769;
        public static final int light = 2131230770;
        public static final int line1 = 2131230771;
        public static final int line3 = 2131230772;
        public static final int linearLayout1 = 2131230773;
        public static final int linearLayout2 = 2131230774;
        public static final int linearLayoutRefresh = 2131230775;
        public static final int locationId = 2131230776;
        public static final int logBestLap = 2131230777;
        public static final int logEvent = 2131230778;
        public static final int logId = 2131230779;
        public static final int logNumber = 2131230780;
        public static final int logStatus = 2131230781;
        public static final int logcolumn1 = 2131230782;
        public static final int logcolumn2 = 2131230783;
        public static final int logcolumn3 = 2131230784;
        public static final int loglocation = 2131230785;
        public static final int lvLocations = 2131230786;
        public static final int lvLogs = 2131230787;
        public static final int media_actions = 2131230788;
        public static final int none = 2131230789;
        public static final int normal = 2131230790;
        public static final int notification_background = 2131230791;
        public static final int notification_main_column = 2131230792;
        public static final int notification_main_column_container = 2131230793;
        public static final int popup_layout_root = 2131230794;
        public static final int right_icon = 2131230795;
        public static final int right_side = 2131230796;
        public static final int scroll = 2131230797;
        public static final int standard = 2131230798;
        public static final int status_bar_latest_event_content = 2131230799;
        public static final int text = 2131230800;
        public static final int text2 = 2131230801;
        public static final int textAlertPopup = 2131230802;
        public static final int textLapPopup = 2131230803;
        public static final int textMemory = 2131230804;
        public static final int textSelectBluetooth = 2131230805;
        public static final int textSelectVideoResultion = 2131230806;
        public static final int textTimes = 2131230807;
        public static final int textView1 = 2131230808;
        public static final int textView4 = 2131230809;
        public static final int textView5 = 2131230810;
        public static final int textView6 = 2131230811;
        public static final int textWaiting = 2131230812;
        public static final int texture_view = 2131230813;
        public static final int time = 2131230814;
        public static final int title = 2131230815;
        public static final int toast_layout_root = 2131230816;
        public static final int txtPassword = 2131230817;
        public static final int txtUsername = 2131230818;
        public static final int videoStatus = 2131230819;
        public static final int videoView1 = 2131230820;
        public static final int webView1 = 2131230821;
        public static final int wide = 2131230822;
        public static final int wvSchedule = 2131230823;
        public static final int youtube_player = 2131230824;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296256;
        public static final int google_play_services_version = 2131296257;
        public static final int integer_250 = 2131296258;
        public static final int integer_eight = 2131296259;
        public static final int integer_ten = 2131296260;
        public static final int status_bar_notification_info_maxnum = 2131296261;
    }

    public static final class layout {
        public static final int activity_browse = 2131361792;
        public static final int activity_log = 2131361793;
        public static final int activity_logs = 2131361794;
        public static final int activity_main = 2131361795;
        public static final int activity_record = 2131361796;
        public static final int activity_recording = 2131361797;
        public static final int activity_schedule = 2131361798;
        public static final int activity_settings = 2131361799;
        public static final int alert_popup = 2131361800;
        public static final int lap_popup = 2131361801;
        public static final int loglistrow = 2131361802;
        public static final int mylistrow = 2131361803;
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

    public static final class menu {
        public static final int record = 2131427328;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131492864;
    }

    public static final class raw {
        public static final int countdown = 2131558400;
        public static final int lapend = 2131558401;
        public static final int lapendlow = 2131558402;
    }

    public static final class string {
        public static final int Back = 2131623936;
        public static final int BrowseTitle = 2131623937;
        public static final int ClearMemory = 2131623938;
        public static final int CloseSettings = 2131623939;
        public static final int Delete = 2131623940;
        public static final int FeedbackSelectPrompt = 2131623941;
        public static final int LogIn = 2131623942;
        public static final int LogInAgain = 2131623943;
        public static final int LogTitle = 2131623944;
        public static final int LoginHint = 2131623945;
        public static final int LogsTitle = 2131623946;
        public static final int Password = 2131623947;
        public static final int PasswordHint = 2131623948;
        public static final int Record = 2131623949;
        public static final int RecordingTitle = 2131623950;
        public static final int StopRecording = 2131623951;
        public static final int Username = 2131623952;
        public static final int ViewLogs = 2131623953;
        public static final int Waiting = 2131623954;
        public static final int action_settings = 2131623955;
        public static final int app_name = 2131623956;
        public static final int common_google_play_services_enable_button = 2131623957;
        public static final int common_google_play_services_enable_text = 2131623958;
        public static final int common_google_play_services_enable_title = 2131623959;
        public static final int common_google_play_services_install_button = 2131623960;
        public static final int common_google_play_services_install_text = 2131623961;
        public static final int common_google_play_services_install_title = 2131623962;
        public static final int common_google_play_services_notification_channel_name = 2131623963;
        public static final int common_google_play_services_notification_ticker = 2131623964;
        public static final int common_google_play_services_unknown_issue = 2131623965;
        public static final int common_google_play_services_unsupported_text = 2131623966;
        public static final int common_google_play_services_update_button = 2131623967;
        public static final int common_google_play_services_update_text = 2131623968;
        public static final int common_google_play_services_update_title = 2131623969;
        public static final int common_google_play_services_updating_text = 2131623970;
        public static final int common_google_play_services_wear_update_text = 2131623971;
        public static final int common_open_on_phone = 2131623972;
        public static final int common_signin_button_text = 2131623973;
        public static final int common_signin_button_text_long = 2131623974;
        public static final int default_web_client_id = 2131623975;
        public static final int gcm_defaultSenderId = 2131623976;
        public static final int google_api_key = 2131623977;
        public static final int google_app_id = 2131623978;
        public static final int google_crash_reporting_api_key = 2131623979;
        public static final int hello_world = 2131623980;
        public static final int menu_settings = 2131623981;
        public static final int project_id = 2131623982;
        public static final int resend = 2131623983;
        public static final int status_bar_notification_info_overflow = 2131623984;
        public static final int title = 2131623985;
        public static final int title_activity_settings = 2131623986;
    }

    public static final class style {
        public static final int AppTheme = 2131689472;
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
        public static final int[] FontFamily = {2130903044, 2130903045, 2130903046, 2130903047, 2130903048, 2130903049};
        public static final int[] FontFamilyFont = {2130903043, 2130903050, 2130903051};
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] LoadingImageView = {2130903041, 2130903052, 2130903053};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = {2130903040, 2130903042, 2130903054};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
