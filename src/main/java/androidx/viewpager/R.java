package androidx.viewpager;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int alpha = 2130968626;
        public static int font = 2130969102;
        public static int fontProviderAuthority = 2130969104;
        public static int fontProviderCerts = 2130969105;
        public static int fontProviderFetchStrategy = 2130969107;
        public static int fontProviderFetchTimeout = 2130969108;
        public static int fontProviderPackage = 2130969109;
        public static int fontProviderQuery = 2130969110;
        public static int fontStyle = 2130969112;
        public static int fontVariationSettings = 2130969113;
        public static int fontWeight = 2130969114;
        public static int ttcIndex = 2130969833;
        private attr() {
        }
    }

    public static final class color {
        public static int notification_action_color_filter = 2131100577;
        public static int notification_icon_bg_color = 2131100578;
        public static int ripple_material_light = 2131100967;
        public static int secondary_text_default_material_light = 2131100976;
        private color() {
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131165292;
        public static int compat_button_inset_vertical_material = 2131165293;
        public static int compat_button_padding_horizontal_material = 2131165294;
        public static int compat_button_padding_vertical_material = 2131165295;
        public static int compat_control_corner_material = 2131165296;
        public static int compat_notification_large_icon_max_height = 2131165297;
        public static int compat_notification_large_icon_max_width = 2131165298;
        public static int notification_action_icon_size = 2131166031;
        public static int notification_action_text_size = 2131166032;
        public static int notification_big_circle_margin = 2131166033;
        public static int notification_content_margin_start = 2131166034;
        public static int notification_large_icon_height = 2131166035;
        public static int notification_large_icon_width = 2131166036;
        public static int notification_main_column_padding_top = 2131166037;
        public static int notification_media_narrow_margin = 2131166038;
        public static int notification_right_icon_size = 2131166039;
        public static int notification_right_side_padding_top = 2131166040;
        public static int notification_small_icon_background_padding = 2131166041;
        public static int notification_small_icon_size_as_large = 2131166042;
        public static int notification_subtext_size = 2131166043;
        public static int notification_top_pad = 2131166044;
        public static int notification_top_pad_large_text = 2131166045;
        private dimen() {
        }
    }

    public static final class drawable {
        public static int notification_action_background = 2131231227;
        public static int notification_bg = 2131231228;
        public static int notification_bg_low = 2131231229;
        public static int notification_bg_low_normal = 2131231230;
        public static int notification_bg_low_pressed = 2131231231;
        public static int notification_bg_normal = 2131231232;
        public static int notification_bg_normal_pressed = 2131231233;
        public static int notification_icon_background = 2131231234;
        public static int notification_template_icon_bg = 2131231236;
        public static int notification_template_icon_low_bg = 2131231237;
        public static int notification_tile_bg = 2131231238;
        public static int notify_panel_notification_icon_bg = 2131231239;
        private drawable() {
        }
    }

    public static final class id {
        public static int action_container = 2131296330;
        public static int action_divider = 2131296334;
        public static int action_image = 2131296339;
        public static int action_text = 2131296361;
        public static int actions = 2131296364;
        public static int async = 2131296391;
        public static int blocking = 2131296413;
        public static int chronometer = 2131296482;
        public static int forever = 2131296650;
        public static int icon = 2131296686;
        public static int icon_group = 2131296687;
        public static int info = 2131296701;
        public static int italic = 2131296710;
        public static int line1 = 2131296731;
        public static int line3 = 2131296732;
        public static int normal = 2131296874;
        public static int notification_background = 2131296875;
        public static int notification_main_column = 2131296880;
        public static int notification_main_column_container = 2131296881;
        public static int right_icon = 2131297009;
        public static int right_side = 2131297010;
        public static int tag_transition_group = 2131297131;
        public static int tag_unhandled_key_event_manager = 2131297132;
        public static int tag_unhandled_key_listeners = 2131297133;
        public static int text = 2131297136;
        public static int text2 = 2131297137;
        public static int time = 2131297156;
        public static int title = 2131297158;
        private id() {
        }
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 2131361861;
        private integer() {
        }
    }

    public static final class layout {
        public static int notification_action = 2131493081;
        public static int notification_action_tombstone = 2131493082;
        public static int notification_template_custom_big = 2131493089;
        public static int notification_template_icon_group = 2131493090;
        public static int notification_template_part_chronometer = 2131493094;
        public static int notification_template_part_time = 2131493095;
        private layout() {
        }
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 2131886755;
        private string() {
        }
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2131952116;
        public static int TextAppearance_Compat_Notification_Info = 2131952117;
        public static int TextAppearance_Compat_Notification_Line2 = 2131952119;
        public static int TextAppearance_Compat_Notification_Time = 2131952122;
        public static int TextAppearance_Compat_Notification_Title = 2131952124;
        public static int Widget_Compat_NotificationActionContainer = 2131952504;
        public static int Widget_Compat_NotificationActionText = 2131952505;
        private style() {
        }
    }

    public static final class styleable {
        public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968626, 2130969206};
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_lStar = 4;
        public static int[] FontFamily = {2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109,
                2130969110, 2130969111};
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969102, 2130969112,
                2130969113, 2130969114, 2130969833};
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
                16843275, 16844048, 16844049, 16844050, 16844051};
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        public static int[] GradientColorItem = {16843173, 16844052};
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        private styleable() {
        }
    }
}
