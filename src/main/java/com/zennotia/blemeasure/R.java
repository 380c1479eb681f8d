package com.zennotia.blemeasure;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha = 2130903086;
        public static final int font = 2130903205;
        public static final int fontProviderAuthority = 2130903207;
        public static final int fontProviderCerts = 2130903208;
        public static final int fontProviderFetchStrategy = 2130903209;
        public static final int fontProviderFetchTimeout = 2130903210;
        public static final int fontProviderPackage = 2130903211;
        public static final int fontProviderQuery = 2130903212;
        public static final int fontStyle = 2130903213;
        public static final int fontWeight = 2130903214;
        public static final int keylines = 2130903244;
        public static final int layout_anchor = 2130903247;
        public static final int layout_anchorGravity = 2130903248;
        public static final int layout_behavior = 2130903249;
        public static final int layout_dodgeInsetEdges = 2130903293;
        public static final int layout_insetEdge = 2130903302;
        public static final int layout_keyline = 2130903303;
        public static final int statusBarBackground = 2130903430;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034193;
        public static final int notification_icon_bg_color = 2131034194;
        public static final int notification_material_background_media_default_color = 2131034195;
        public static final int primary_text_default_material_dark = 2131034200;
        public static final int ripple_material_light = 2131034205;
        public static final int secondary_text_default_material_dark = 2131034206;
        public static final int secondary_text_default_material_light = 2131034207;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099722;
        public static final int compat_button_inset_vertical_material = 2131099723;
        public static final int compat_button_padding_horizontal_material = 2131099724;
        public static final int compat_button_padding_vertical_material = 2131099725;
        public static final int compat_control_corner_material = 2131099726;
        public static final int notification_action_icon_size = 2131099788;
        public static final int notification_action_text_size = 2131099789;
        public static final int notification_big_circle_margin = 2131099790;
        public static final int notification_content_margin_start = 2131099791;
        public static final int notification_large_icon_height = 2131099792;
        public static final int notification_large_icon_width = 2131099793;
        public static final int notification_main_column_padding_top = 2131099794;
        public static final int notification_media_narrow_margin = 2131099795;
        public static final int notification_right_icon_size = 2131099796;
        public static final int notification_right_side_padding_top = 2131099797;
        public static final int notification_small_icon_background_padding = 2131099798;
        public static final int notification_small_icon_size_as_large = 2131099799;
        public static final int notification_subtext_size = 2131099800;
        public static final int notification_top_pad = 2131099801;
        public static final int notification_top_pad_large_text = 2131099802;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165353;
        public static final int notification_bg = 2131165354;
        public static final int notification_bg_low = 2131165355;
        public static final int notification_bg_low_normal = 2131165356;
        public static final int notification_bg_low_pressed = 2131165357;
        public static final int notification_bg_normal = 2131165358;
        public static final int notification_bg_normal_pressed = 2131165359;
        public static final int notification_icon_background = 2131165360;
        public static final int notification_template_icon_bg = 2131165361;
        public static final int notification_template_icon_low_bg = 2131165362;
        public static final int notification_tile_bg = 2131165363;
        public static final int notify_panel_notification_icon_bg = 2131165364;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131230727;
        public static final int action_container = 2131230735;
        public static final int action_divider = 2131230737;
        public static final int action_image = 2131230738;
        public static final int action_text = 2131230744;
        public static final int actions = 2131230745;
        public static final int async = 2131230765;
        public static final int blocking = 2131230772;
        public static final int bottom = 2131230773;
        public static final int cancel_action = 2131230781;
        public static final int chronometer = 2131230794;
        public static final int end = 2131230855;
        public static final int end_padder = 2131230856;
        public static final int forever = 2131230877;
        public static final int icon = 2131230944;
        public static final int icon_group = 2131230945;
        public static final int info = 2131230953;
        public static final int italic = 2131230955;
        public static final int left = 2131230976;
        public static final int line1 = 2131230978;
        public static final int line3 = 2131230979;
        public static final int media_actions = 2131230987;
        public static final int none = 2131231001;
        public static final int normal = 2131231002;
        public static final int notification_background = 2131231003;
        public static final int notification_main_column = 2131231004;
        public static final int notification_main_column_container = 2131231005;
        public static final int right = 2131231041;
        public static final int right_icon = 2131231044;
        public static final int right_side = 2131231045;
        public static final int start = 2131231099;
        public static final int status_bar_latest_event_content = 2131231101;
        public static final int text = 2131231114;
        public static final int text2 = 2131231115;
        public static final int time = 2131231127;
        public static final int title = 2131231128;
        public static final int top = 2131231132;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296260;
        public static final int status_bar_notification_info_maxnum = 2131296265;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131361882;
        public static final int notification_action_tombstone = 2131361883;
        public static final int notification_media_action = 2131361884;
        public static final int notification_media_cancel_action = 2131361885;
        public static final int notification_template_big_media = 2131361886;
        public static final int notification_template_big_media_custom = 2131361887;
        public static final int notification_template_big_media_narrow = 2131361888;
        public static final int notification_template_big_media_narrow_custom = 2131361889;
        public static final int notification_template_custom_big = 2131361890;
        public static final int notification_template_icon_group = 2131361891;
        public static final int notification_template_lines_media = 2131361892;
        public static final int notification_template_media = 2131361893;
        public static final int notification_template_media_custom = 2131361894;
        public static final int notification_template_part_chronometer = 2131361895;
        public static final int notification_template_part_time = 2131361896;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131492896;
        public static final int status_bar_notification_info_overflow = 2131492964;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131558667;
        public static final int TextAppearance_Compat_Notification_Info = 2131558668;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131558669;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558670;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558671;
        public static final int TextAppearance_Compat_Notification_Media = 2131558672;
        public static final int TextAppearance_Compat_Notification_Time = 2131558673;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131558674;
        public static final int TextAppearance_Compat_Notification_Title = 2131558675;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131558676;
        public static final int Widget_Compat_NotificationActionContainer = 2131558798;
        public static final int Widget_Compat_NotificationActionText = 2131558799;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] ColorStateListItem = {
                16843173, 16843551, 2130903086
        };
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_alpha = 2;
        public static final int[] CoordinatorLayout = {
                2130903244, 2130903430
        };
        public static final int[] CoordinatorLayout_Layout = {
                16842931, 2130903247, 2130903248, 2130903249, 2130903293,
                2130903302, 2130903303
        };
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] FontFamilyFont = {
                2130903205, 2130903213, 2130903214
        };
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int[] FontFamily = {
                2130903207, 2130903208, 2130903209, 2130903210, 2130903211,
                2130903212
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        private styleable() {
        }
    }
}
