package net.talveren.unitywebview;

public final class R {

    private R() {}

    public static final class attr {

        public static final int alpha = 2130968657;

        public static final int font = 2130968771;

        public static final int fontProviderAuthority = 2130968773;

        public static final int fontProviderCerts = 2130968774;

        public static final int fontProviderFetchStrategy = 2130968776;

        public static final int fontProviderFetchTimeout = 2130968777;

        public static final int fontProviderPackage = 2130968778;

        public static final int fontProviderQuery = 2130968779;

        public static final int fontProviderSystemFontFamily = 2130968780;

        public static final int fontStyle = 2130968781;

        public static final int fontVariationSettings = 2130968782;

        public static final int fontWeight = 2130968783;

        public static final int nestedScrollViewStyle = 2130968836;

        public static final int queryPatterns = 2130968854;

        public static final int shortcutMatchRequired = 2130968866;

        public static final int ttcIndex = 2130968930;

        private attr() {}
    }

    public static final class color {

        public static final int androidx_core_ripple_material_light = 2131099687;

        public static final int androidx_core_secondary_text_default_material_light = 2131099688;

        public static final int notification_action_color_filter = 2131099809;

        public static final int notification_icon_bg_color = 2131099810;

        private color() {}
    }

    public static final class dimen {

        public static final int compat_button_inset_horizontal_material = 2131165338;

        public static final int compat_button_inset_vertical_material = 2131165339;

        public static final int compat_button_padding_horizontal_material = 2131165340;

        public static final int compat_button_padding_vertical_material = 2131165341;

        public static final int compat_control_corner_material = 2131165342;

        public static final int compat_notification_large_icon_max_height = 2131165343;

        public static final int compat_notification_large_icon_max_width = 2131165344;

        public static final int notification_action_icon_size = 2131165397;

        public static final int notification_action_text_size = 2131165398;

        public static final int notification_big_circle_margin = 2131165399;

        public static final int notification_content_margin_start = 2131165400;

        public static final int notification_large_icon_height = 2131165401;

        public static final int notification_large_icon_width = 2131165402;

        public static final int notification_main_column_padding_top = 2131165403;

        public static final int notification_media_narrow_margin = 2131165404;

        public static final int notification_right_icon_size = 2131165405;

        public static final int notification_right_side_padding_top = 2131165406;

        public static final int notification_small_icon_background_padding = 2131165407;

        public static final int notification_small_icon_size_as_large = 2131165408;

        public static final int notification_subtext_size = 2131165409;

        public static final int notification_top_pad = 2131165410;

        public static final int notification_top_pad_large_text = 2131165411;

        private dimen() {}
    }

    public static final class drawable {

        public static final int notification_action_background = 2131231042;

        public static final int notification_bg = 2131231043;

        public static final int notification_bg_low = 2131231044;

        public static final int notification_bg_low_normal = 2131231045;

        public static final int notification_bg_low_pressed = 2131231046;

        public static final int notification_bg_normal = 2131231047;

        public static final int notification_bg_normal_pressed = 2131231048;

        public static final int notification_icon_background = 2131231049;

        public static final int notification_template_icon_bg = 2131231051;

        public static final int notification_template_icon_low_bg = 2131231052;

        public static final int notification_tile_bg = 2131231053;

        public static final int notify_panel_notification_icon_bg = 2131231054;

        private drawable() {}
    }

    public static final class id {

        public static final int accessibility_action_clickable_span = 2131361798;

        public static final int accessibility_custom_action_0 = 2131361799;

        public static final int accessibility_custom_action_1 = 2131361800;

        public static final int accessibility_custom_action_10 = 2131361801;

        public static final int accessibility_custom_action_11 = 2131361802;

        public static final int accessibility_custom_action_12 = 2131361803;

        public static final int accessibility_custom_action_13 = 2131361804;

        public static final int accessibility_custom_action_14 = 2131361805;

        public static final int accessibility_custom_action_15 = 2131361806;

        public static final int accessibility_custom_action_16 = 2131361807;

        public static final int accessibility_custom_action_17 = 2131361808;

        public static final int accessibility_custom_action_18 = 2131361809;

        public static final int accessibility_custom_action_19 = 2131361810;

        public static final int accessibility_custom_action_2 = 2131361811;

        public static final int accessibility_custom_action_20 = 2131361812;

        public static final int accessibility_custom_action_21 = 2131361813;

        public static final int accessibility_custom_action_22 = 2131361814;

        public static final int accessibility_custom_action_23 = 2131361815;

        public static final int accessibility_custom_action_24 = 2131361816;

        public static final int accessibility_custom_action_25 = 2131361817;

        public static final int accessibility_custom_action_26 = 2131361818;

        public static final int accessibility_custom_action_27 = 2131361819;

        public static final int accessibility_custom_action_28 = 2131361820;

        public static final int accessibility_custom_action_29 = 2131361821;

        public static final int accessibility_custom_action_3 = 2131361822;

        public static final int accessibility_custom_action_30 = 2131361823;

        public static final int accessibility_custom_action_31 = 2131361824;

        public static final int accessibility_custom_action_4 = 2131361825;

        public static final int accessibility_custom_action_5 = 2131361826;

        public static final int accessibility_custom_action_6 = 2131361827;

        public static final int accessibility_custom_action_7 = 2131361828;

        public static final int accessibility_custom_action_8 = 2131361829;

        public static final int accessibility_custom_action_9 = 2131361830;

        public static final int action_container = 2131361839;

        public static final int action_divider = 2131361841;

        public static final int action_image = 2131361842;

        public static final int action_text = 2131361849;

        public static final int actions = 2131361850;

        public static final int async = 2131361932;

        public static final int blocking = 2131361941;

        public static final int chronometer = 2131361958;

        public static final int dialog_button = 2131361985;

        public static final int forever = 2131362008;

        public static final int icon = 2131362055;

        public static final int icon_group = 2131362056;

        public static final int info = 2131362062;

        public static final int italic = 2131362067;

        public static final int line1 = 2131362072;

        public static final int line3 = 2131362073;

        public static final int normal = 2131362094;

        public static final int notification_background = 2131362095;

        public static final int notification_main_column = 2131362096;

        public static final int notification_main_column_container = 2131362097;

        public static final int right_icon = 2131362120;

        public static final int right_side = 2131362121;

        public static final int tag_accessibility_actions = 2131362160;

        public static final int tag_accessibility_clickable_spans = 2131362161;

        public static final int tag_accessibility_heading = 2131362162;

        public static final int tag_accessibility_pane_title = 2131362163;

        public static final int tag_on_apply_window_listener = 2131362164;

        public static final int tag_on_receive_content_listener = 2131362165;

        public static final int tag_on_receive_content_mime_types = 2131362166;

        public static final int tag_screen_reader_focusable = 2131362167;

        public static final int tag_state_description = 2131362168;

        public static final int tag_transition_group = 2131362169;

        public static final int tag_unhandled_key_event_manager = 2131362170;

        public static final int tag_unhandled_key_listeners = 2131362171;

        public static final int tag_window_insets_animation_callback = 2131362172;

        public static final int text = 2131362173;

        public static final int text2 = 2131362174;

        public static final int time = 2131362179;

        public static final int title = 2131362180;

        private id() {}
    }

    public static final class integer {

        public static final int status_bar_notification_info_maxnum = 2131427337;

        private integer() {}
    }

    public static final class layout {

        public static final int custom_dialog = 2131558454;

        public static final int notification_action = 2131558490;

        public static final int notification_action_tombstone = 2131558491;

        public static final int notification_template_custom_big = 2131558498;

        public static final int notification_template_icon_group = 2131558499;

        public static final int notification_template_part_chronometer = 2131558503;

        public static final int notification_template_part_time = 2131558504;

        private layout() {}
    }

    public static final class string {

        public static final int status_bar_notification_info_overflow = 2131886288;

        private string() {}
    }

    public static final class style {

        public static final int TextAppearance_Compat_Notification = 2131951893;

        public static final int TextAppearance_Compat_Notification_Info = 2131951894;

        public static final int TextAppearance_Compat_Notification_Line2 = 2131951896;

        public static final int TextAppearance_Compat_Notification_Time = 2131951899;

        public static final int TextAppearance_Compat_Notification_Title = 2131951901;

        public static final int Widget_Compat_NotificationActionContainer = 2131952012;

        public static final int Widget_Compat_NotificationActionText = 2131952013;

        private style() {}
    }

    public static final class styleable {

        public static final int Capability_queryPatterns = 0;

        public static final int Capability_shortcutMatchRequired = 1;

        public static final int ColorStateListItem_alpha = 3;

        public static final int ColorStateListItem_android_alpha = 1;

        public static final int ColorStateListItem_android_color = 0;

        public static final int ColorStateListItem_android_lStar = 2;

        public static final int ColorStateListItem_lStar = 4;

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

        public static final int FontFamily_fontProviderFallbackQuery = 2;

        public static final int FontFamily_fontProviderFetchStrategy = 3;

        public static final int FontFamily_fontProviderFetchTimeout = 4;

        public static final int FontFamily_fontProviderPackage = 5;

        public static final int FontFamily_fontProviderQuery = 6;

        public static final int FontFamily_fontProviderSystemFontFamily = 7;

        public static final int GradientColorItem_android_color = 0;

        public static final int GradientColorItem_android_offset = 1;

        public static final int GradientColor_android_centerColor = 7;

        public static final int GradientColor_android_centerX = 3;

        public static final int GradientColor_android_centerY = 4;

        public static final int GradientColor_android_endColor = 1;

        public static final int GradientColor_android_endX = 10;

        public static final int GradientColor_android_endY = 11;

        public static final int GradientColor_android_gradientRadius = 5;

        public static final int GradientColor_android_startColor = 0;

        public static final int GradientColor_android_startX = 8;

        public static final int GradientColor_android_startY = 9;

        public static final int GradientColor_android_tileMode = 6;

        public static final int GradientColor_android_type = 2;

        public static final int[] Capability = new int[] {2130968854, 2130968866};

        public static final int[] ColorStateListItem = new int[] {16843173, 16843551, 16844359, 2130968657, 2130968802};

        public static final int[] FontFamily = new int[] {2130968773, 2130968774, 2130968775, 2130968776, 2130968777, 2130968778, 2130968779, 2130968780};

        public static final int[] FontFamilyFont = new int[] {16844082, 16844083, 16844095, 16844143, 16844144, 2130968771, 2130968781, 2130968782, 2130968783, 2130968930};

        public static final int[] GradientColor = new int[] {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

        public static final int[] GradientColorItem = new int[] {16843173, 16844052};

        private styleable() {}
    }
}
