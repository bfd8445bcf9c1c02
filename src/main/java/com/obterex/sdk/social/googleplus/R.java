package com.obterex.sdk.social.googleplus;

public final class R {
    public static final class attr {
        public static final int buttonSize = 0x7f0100b3;
        public static final int circleCrop = 0x7f010092;
        public static final int colorScheme = 0x7f0100b4;
        public static final int imageAspectRatio = 0x7f010091;
        public static final int imageAspectRatioAdjust = 0x7f010090;
        public static final int scopeUris = 0x7f0100b5;
    }
    public static final class color {
        public static final int common_action_bar_splitter = 0x7f0d0023;
        public static final int common_google_signin_btn_text_dark = 0x7f0d00e7;
        public static final int common_google_signin_btn_text_dark_default = 0x7f0d0024;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0d0025;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0d0026;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0d0027;
        public static final int common_google_signin_btn_text_light = 0x7f0d00e8;
        public static final int common_google_signin_btn_text_light_default = 0x7f0d0028;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0d0029;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0d002a;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0d002b;
        public static final int common_plus_signin_btn_text_dark = 0x7f0d00e9;
        public static final int common_plus_signin_btn_text_dark_default = 0x7f0d002c;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0d002d;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f0d002e;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0d002f;
        public static final int common_plus_signin_btn_text_light = 0x7f0d00ea;
        public static final int common_plus_signin_btn_text_light_default = 0x7f0d0030;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f0d0031;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f0d0032;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f0d0033;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f02005b;
        public static final int common_google_signin_btn_icon_dark = 0x7f02005c;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f02005d;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f02005e;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f02005f;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f020060;
        public static final int common_google_signin_btn_icon_light = 0x7f020061;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f020062;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f020063;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f020064;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f020065;
        public static final int common_google_signin_btn_text_dark = 0x7f020066;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f020067;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f020068;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f020069;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f02006a;
        public static final int common_google_signin_btn_text_light = 0x7f02006b;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f02006c;
        public static final int common_google_signin_btn_text_light_focused = 0x7f02006d;
        public static final int common_google_signin_btn_text_light_normal = 0x7f02006e;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f02006f;
        public static final int common_ic_googleplayservices = 0x7f020070;
        public static final int common_plus_signin_btn_icon_dark = 0x7f020071;
        public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f020072;
        public static final int common_plus_signin_btn_icon_dark_focused = 0x7f020073;
        public static final int common_plus_signin_btn_icon_dark_normal = 0x7f020074;
        public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f020075;
        public static final int common_plus_signin_btn_icon_light = 0x7f020076;
        public static final int common_plus_signin_btn_icon_light_disabled = 0x7f020077;
        public static final int common_plus_signin_btn_icon_light_focused = 0x7f020078;
        public static final int common_plus_signin_btn_icon_light_normal = 0x7f020079;
        public static final int common_plus_signin_btn_icon_light_pressed = 0x7f02007a;
        public static final int common_plus_signin_btn_text_dark = 0x7f02007b;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f02007c;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f02007d;
        public static final int common_plus_signin_btn_text_dark_normal = 0x7f02007e;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f02007f;
        public static final int common_plus_signin_btn_text_light = 0x7f020080;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f020081;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f020082;
        public static final int common_plus_signin_btn_text_light_normal = 0x7f020083;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f020084;
    }
    public static final class id {
        public static final int adjust_height = 0x7f0e0032;
        public static final int adjust_width = 0x7f0e0033;
        public static final int auto = 0x7f0e003c;
        public static final int dark = 0x7f0e003d;
        public static final int icon_only = 0x7f0e0039;
        public static final int light = 0x7f0e003e;
        public static final int none = 0x7f0e0010;
        public static final int standard = 0x7f0e003a;
        public static final int wide = 0x7f0e003b;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f0c0005;
    }
    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 0x7f070168;
        public static final int auth_google_play_services_client_google_display_name = 0x7f070169;
        public static final int common_google_play_services_api_unavailable_text = 0x7f070023;
        public static final int common_google_play_services_enable_button = 0x7f070024;
        public static final int common_google_play_services_enable_text = 0x7f070025;
        public static final int common_google_play_services_enable_title = 0x7f070026;
        public static final int common_google_play_services_install_button = 0x7f070027;
        public static final int common_google_play_services_install_text_phone = 0x7f070028;
        public static final int common_google_play_services_install_text_tablet = 0x7f070029;
        public static final int common_google_play_services_install_title = 0x7f07002a;
        public static final int common_google_play_services_invalid_account_text = 0x7f07002b;
        public static final int common_google_play_services_invalid_account_title = 0x7f07002c;
        public static final int common_google_play_services_network_error_text = 0x7f07002d;
        public static final int common_google_play_services_network_error_title = 0x7f07002e;
        public static final int common_google_play_services_notification_ticker = 0x7f07002f;
        public static final int common_google_play_services_restricted_profile_text = 0x7f070030;
        public static final int common_google_play_services_restricted_profile_title = 0x7f070031;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f070032;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f070033;
        public static final int common_google_play_services_unknown_issue = 0x7f070034;
        public static final int common_google_play_services_unsupported_text = 0x7f070035;
        public static final int common_google_play_services_unsupported_title = 0x7f070036;
        public static final int common_google_play_services_update_button = 0x7f070037;
        public static final int common_google_play_services_update_text = 0x7f070038;
        public static final int common_google_play_services_update_title = 0x7f070039;
        public static final int common_google_play_services_updating_text = 0x7f07003a;
        public static final int common_google_play_services_updating_title = 0x7f07003b;
        public static final int common_google_play_services_wear_update_text = 0x7f07003c;
        public static final int common_open_on_phone = 0x7f07003d;
        public static final int common_signin_button_text = 0x7f07003e;
        public static final int common_signin_button_text_long = 0x7f07003f;
        public static final int fp__error_0 = 0x7f0700a0;
        public static final int fp__error_0100 = 0x7f0700a1;
        public static final int fp__error_0101 = 0x7f0700a2;
        public static final int fp__error_0102 = 0x7f070163;
        public static final int fp__error_0103 = 0x7f0700a3;
        public static final int fp__error_0104 = 0x7f0700a4;
        public static final int fp__error_1101 = 0x7f0700a5;
        public static final int fp__error_1102 = 0x7f0700a6;
        public static final int fp__error_1103 = 0x7f0700a7;
        public static final int fp__error_1104 = 0x7f0700a8;
        public static final int fp__error_1105 = 0x7f0700a9;
        public static final int fp__error_1106 = 0x7f0700aa;
        public static final int fp__error_1107 = 0x7f0700ab;
        public static final int fp__error_1108 = 0x7f0700ac;
        public static final int fp__error_1109 = 0x7f0700ad;
        public static final int fp__error_1110 = 0x7f0700ae;
        public static final int fp__error_1111 = 0x7f0700af;
        public static final int fp__error_1112 = 0x7f0700b0;
        public static final int fp__error_1113 = 0x7f0700b1;
        public static final int fp__error_1114 = 0x7f0700b2;
        public static final int fp__error_1115 = 0x7f0700b3;
        public static final int fp__error_1116 = 0x7f0700b4;
        public static final int fp__error_1117 = 0x7f0700b5;
        public static final int fp__error_1118 = 0x7f0700b6;
        public static final int fp__error_1119 = 0x7f0700b7;
        public static final int fp__error_1120 = 0x7f0700b8;
        public static final int fp__error_1121 = 0x7f0700b9;
        public static final int fp__error_1122 = 0x7f0700ba;
        public static final int fp__error_1123 = 0x7f0700bb;
        public static final int fp__error_1124 = 0x7f0700bc;
        public static final int fp__error_1125 = 0x7f0700bd;
        public static final int fp__error_1126 = 0x7f0700be;
        public static final int fp__error_1127 = 0x7f0700bf;
        public static final int fp__error_1128 = 0x7f0700c0;
        public static final int fp__error_1129 = 0x7f0700c1;
        public static final int fp__error_1130 = 0x7f0700c2;
        public static final int fp__error_1131 = 0x7f0700c3;
        public static final int fp__error_1132 = 0x7f0700c4;
        public static final int fp__error_1133 = 0x7f0700c5;
        public static final int fp__error_1200 = 0x7f0700c6;
        public static final int fp__error_1201 = 0x7f0700c7;
        public static final int fp__error_1202 = 0x7f0700c8;
        public static final int fp__error_1203 = 0x7f0700c9;
        public static final int fp__error_1204 = 0x7f0700ca;
        public static final int fp__error_1205 = 0x7f0700cb;
        public static final int fp__error_1206 = 0x7f0700cc;
        public static final int fp__error_1207 = 0x7f0700cd;
        public static final int fp__error_1208 = 0x7f0700ce;
        public static final int fp__error_2000 = 0x7f0700cf;
        public static final int fp__error_2001 = 0x7f0700d0;
        public static final int fp__error_2002 = 0x7f0700d1;
        public static final int fp__error_2003 = 0x7f0700d2;
        public static final int fp__error_2004 = 0x7f0700d3;
        public static final int fp__error_2005 = 0x7f0700d4;
        public static final int fp__error_2006 = 0x7f0700d5;
        public static final int fp__error_2007 = 0x7f0700d6;
        public static final int fp__error_2008 = 0x7f0700d7;
        public static final int fp__error_2100 = 0x7f0700d8;
        public static final int fp__error_2101 = 0x7f0700d9;
        public static final int fp__error_2102 = 0x7f0700da;
        public static final int fp__error_2103 = 0x7f0700db;
        public static final int fp__error_2104 = 0x7f0700dc;
        public static final int fp__error_2105 = 0x7f0700dd;
        public static final int fp__error_2106 = 0x7f0700de;
        public static final int fp__error_2107 = 0x7f0700df;
        public static final int fp__error_2108 = 0x7f0700e0;
        public static final int fp__error_2200 = 0x7f0700e1;
        public static final int fp__error_2201 = 0x7f0700e2;
        public static final int fp__error_2202 = 0x7f0700e3;
        public static final int fp__error_2203 = 0x7f0700e4;
        public static final int fp__error_2204 = 0x7f0700e5;
        public static final int fp__error_2205 = 0x7f0700e6;
        public static final int fp__error_2206 = 0x7f0700e7;
        public static final int fp__error_2207 = 0x7f0700e8;
        public static final int fp__error_2208 = 0x7f0700e9;
        public static final int fp__error_2209 = 0x7f0700ea;
        public static final int fp__error_2210 = 0x7f0700eb;
        public static final int fp__error_2211 = 0x7f0700ec;
        public static final int fp__error_2300 = 0x7f0700ed;
        public static final int fp__error_2301 = 0x7f0700ee;
        public static final int fp__error_2302 = 0x7f0700ef;
        public static final int fp__error_2303 = 0x7f0700f0;
        public static final int fp__error_3000 = 0x7f0700f1;
        public static final int fp__error_3001 = 0x7f0700f2;
        public static final int fp__error_3002 = 0x7f0700f3;
        public static final int fp__error_3003 = 0x7f0700f4;
        public static final int fp__error_3100 = 0x7f0700f5;
        public static final int fp__error_3101 = 0x7f0700f6;
        public static final int fp__error_3102 = 0x7f0700f7;
        public static final int fp__error_3103 = 0x7f0700f8;
        public static final int fp__error_3200 = 0x7f0700f9;
        public static final int fp__error_3201 = 0x7f0700fa;
        public static final int fp__error_3202 = 0x7f0700fb;
        public static final int fp__error_3203 = 0x7f0700fc;
        public static final int fp__error_9999 = 0x7f0700fd;
    }
    public static final class styleable {
        public static final int[] SignInButton = new int[]{
                0x7f0100b3,
                0x7f0100b4,
                0x7f0100b5
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] LoadingImageView = new int[]{
                0x7f010090,
                0x7f010091,
                0x7f010092
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }
}
