package com.brivelix.auth.impl;

/** Auth impl UI 资源 R。 */
public final class R {
    private R() {
    }

    public static final class color {
        public static int auth_login_button_outline       = 0x7f060033;
        public static int auth_login_button_outline_disabled = 0x7f060034;
        public static int auth_login_button_outline_pressed  = 0x7f060035;
        public static int auth_login_divider              = 0x7f060037;
        public static int auth_login_input_divider        = 0x7f060038;
        public static int auth_login_text_link            = 0x7f060039;
        public static int auth_login_text_placeholder     = 0x7f06003a;
        public static int auth_login_text_primary         = 0x7f06003b;
        public static int auth_login_text_secondary       = 0x7f06003c;
        public static int auth_login_wechat_background    = 0x7f06003d;
        public static int auth_login_wechat_background_disabled = 0x7f06003e;
        public static int auth_login_wechat_background_pressed  = 0x7f06003f;
        public static int auth_login_code_mobile          = 0x7f060036;
        public static int auth_sms_login_background       = 0x7f060040;

        private color() {}
    }

    public static final class dimen {
        public static int auth_text_size_agreement_dialog_title = 0x7f070063;

        private dimen() {}
    }

    public static final class drawable {
        public static int auth_bg_button_one_click       = 0x7f0800af;
        public static int auth_bg_sms_input              = 0x7f0800b0;
        public static int auth_bg_sms_login_input        = 0x7f0800b1;
        public static int auth_bg_sms_wechat             = 0x7f0800b2;
        public static int auth_cb_agreement              = 0x7f0800b3;
        public static int auth_ic_back                   = 0x7f0800b4;
        public static int auth_ic_one_click_phone        = 0x7f0800b5;
        public static int auth_ic_phone                  = 0x7f0800b6;
        public static int auth_ic_privacy_checked        = 0x7f0800b7;
        public static int auth_ic_privacy_unchecked      = 0x7f0800b8;
        public static int auth_ic_sms_login               = 0x7f0800b9;
        public static int auth_ic_sms_phone              = 0x7f0800ba;
        public static int auth_ic_wechat_primary         = 0x7f0800bb;
        public static int auth_login_background          = 0x7f0800bc;
        public static int auth_login_header              = 0x7f0800bd;
        public static int auth_sms_login_background      = 0x7f0800be;

        private drawable() {}
    }

    public static final class id {
        public static int auth_bind_mobile_back            = 0x7f0900a8;
        public static int auth_bind_mobile_code            = 0x7f0900a9;
        public static int auth_bind_mobile_code_group      = 0x7f0900aa;
        public static int auth_bind_mobile_input_group     = 0x7f0900ab;
        public static int auth_bind_mobile_logo            = 0x7f0900ac;
        public static int auth_bind_mobile_mobile          = 0x7f0900ad;
        public static int auth_bind_mobile_nav_title       = 0x7f0900ae;
        public static int auth_bind_mobile_phone_icon      = 0x7f0900af;
        public static int auth_bind_mobile_root            = 0x7f0900b0;
        public static int auth_bind_mobile_send_code       = 0x7f0900b1;
        public static int auth_bind_mobile_status_bar_spacer = 0x7f0900b2;
        public static int auth_bind_mobile_submit          = 0x7f0900b3;
        public static int auth_bind_mobile_tip             = 0x7f0900b4;
        public static int auth_jverify_other_login        = 0x7f0900b5;
        public static int auth_jverify_register_tip       = 0x7f0900b6;
        public static int auth_jverify_sms_login         = 0x7f0900b7;
        public static int auth_jverify_wechat_login      = 0x7f0900b8;
        public static int auth_sms_login_activity_root     = 0x7f0900b9;
        public static int auth_sms_login_agreement         = 0x7f0900ba;
        public static int auth_sms_login_back              = 0x7f0900bb;
        public static int auth_sms_login_background         = 0x7f0900bc;
        public static int auth_sms_login_code               = 0x7f0900bd;
        public static int auth_sms_login_code_group        = 0x7f0900be;
        public static int auth_sms_login_code_subtitle     = 0x7f0900bf;
        public static int auth_sms_login_code_title        = 0x7f0900c0;
        public static int auth_sms_login_container        = 0x7f0900c1;
        public static int auth_sms_login_logo             = 0x7f0900c2;
        public static int auth_sms_login_mobile           = 0x7f0900c3;
        public static int auth_sms_login_mobile_group     = 0x7f0900c4;
        public static int auth_sms_login_mobile_icon      = 0x7f0900c5;
        public static int auth_sms_login_mobile_input_group  = 0x7f0900c6;
        public static int auth_sms_login_nav_title        = 0x7f0900c7;
        public static int auth_sms_login_resend           = 0x7f0900c8;
        public static int auth_sms_login_root              = 0x7f0900c9;
        public static int auth_sms_login_send_code       = 0x7f0900ca;
        public static int auth_sms_login_status_bar_spacer = 0x7f0900cb;
        public static int auth_sms_login_wechat          = 0x7f0900cc;

        private id() {}
    }

    public static final class layout {
        public static int auth_activity_bind_mobile  = 0x7f0c004e;
        public static int auth_activity_sms_login    = 0x7f0c004f;
        public static int auth_fragment_sms_login    = 0x7f0c0050;
        public static int auth_jverify_background   = 0x7f0c0051;
        public static int auth_jverify_custom_content = 0x7f0c0052;
        public static int auth_jverify_login_background = 0x7f0c0053;
        public static int auth_jverify_login_content    = 0x7f0c0054;

        private layout() {}
    }

    public static final class string {
        public static int auth_bind_mobile_code_hint     = 0x7f1200b3;
        public static int auth_bind_mobile_failed        = 0x7f1200b4;
        public static int auth_bind_mobile_input_invalid = 0x7f1200b5;
        public static int auth_bind_mobile_nav_title     = 0x7f1200b6;
        public static int auth_bind_mobile_one_click     = 0x7f1200b7;
        public static int auth_bind_mobile_other_mobile  = 0x7f1200b8;
        public static int auth_bind_mobile_required      = 0x7f1200b9;
        public static int auth_bind_mobile_session_expired = 0x7f1200ba;
        public static int auth_bind_mobile_submit        = 0x7f1200bb;
        public static int auth_bind_mobile_success       = 0x7f1200bc;
        public static int auth_bind_mobile_tip           = 0x7f1200bd;
        public static int auth_bind_mobile_title         = 0x7f1200be;
        public static int auth_login_agreement_dialog_negative = 0x7f1200bf;
        public static int auth_login_agreement_dialog_positive = 0x7f1200c0;
        public static int auth_login_agreement_dialog_prefix   = 0x7f1200c1;
        public static int auth_login_agreement_dialog_title    = 0x7f1200c2;
        public static int auth_login_back                = 0x7f1200c3;
        public static int auth_login_nav_title           = 0x7f1200c4;
        public static int auth_login_one_click           = 0x7f1200c5;
        public static int auth_login_other_methods       = 0x7f1200c6;
        public static int auth_login_privacy_and         = 0x7f1200c7;
        public static int auth_login_privacy_policy_name = 0x7f1200c8;
        public static int auth_login_privacy_prefix      = 0x7f1200c9;
        public static int auth_login_user_agreement_name = 0x7f1200ca;
        public static int auth_login_wechat_primary      = 0x7f1200cb;
        public static int auth_one_click_center_login_failed = 0x7f1200cc;
        public static int auth_one_click_login_success    = 0x7f1200cd;
        public static int auth_sms_login_agreement_required  = 0x7f1200ce;
        public static int auth_sms_login_code_input_hint    = 0x7f1200cf;
        public static int auth_sms_login_code_mobile        = 0x7f1200d0;
        public static int auth_sms_login_code_subtitle_prefix = 0x7f1200d1;
        public static int auth_sms_login_code_title         = 0x7f1200d2;
        public static int auth_sms_login_mobile_hint        = 0x7f1200d3;
        public static int auth_sms_login_mobile_invalid      = 0x7f1200d4;
        public static int auth_sms_login_resend             = 0x7f1200d5;
        public static int auth_sms_login_send_code        = 0x7f1200d6;
        public static int auth_sms_login_send_code_retry  = 0x7f1200d7;
        public static int auth_sms_login_send_code_success = 0x7f1200d8;
        public static int auth_sms_login_success          = 0x7f1200d9;
        public static int auth_sms_login_title            = 0x7f1200da;
        public static int auth_sms_login_wechat           = 0x7f1200db;
        public static int auth_sms_login_wechat_auth_failed = 0x7f1200dc;
        public static int auth_sms_login_wechat_cancelled  = 0x7f1200dd;
        public static int auth_sms_login_wechat_launch_failed = 0x7f1200de;
        public static int auth_sms_login_wechat_not_installed = 0x7f1200df;
        public static int auth_sms_login_wechat_unavailable   = 0x7f1200e0;

        private string() {}
    }
}
