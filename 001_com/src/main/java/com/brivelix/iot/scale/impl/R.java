package com.brivelix.iot.scale.impl;

public final class R {

    private R() {
    }

    public static final class attr {

        public static int measureRippleCenterOffsetY = 0x7f03107b;
        public static int measureRippleDuration = 0x7f03107c;
        public static int measureRippleInnerRadius = 0x7f03107d;
        public static int measureRippleOuterRadius = 0x7f03107e;
        public static int rippleSurfaceBackgroundColor = 0x7f031133;
        public static int scanFailRippleCenterFromTop = 0x7f03113a;
        public static int scanFailRippleDuration = 0x7f03113b;
        public static int scanFailRippleInnerRadius = 0x7f03113c;
        public static int scanFailRippleOuterRadius = 0x7f03113d;
        public static int scanRippleDuration = 0x7f03113e;
        public static int scanRippleInnerRadius = 0x7f03113f;
        public static int scanRippleOuterRadius = 0x7f031140;

        private attr() {
        }
    }

    public static final class color {

        public static int bg_comm = 0x7f060046;
        public static int black = 0x7f060047;
        public static int comm_red = 0x7f060058;
        public static int health_input_border = 0x7f0600c8;
        public static int health_primary = 0x7f0600c9;
        public static int iot_coming_soon_badge_bg = 0x7f0600de;
        public static int iot_scan_fail_ripple = 0x7f0600df;
        public static int iot_scan_ripple_inner = 0x7f0600e0;
        public static int iot_scan_ripple_outer = 0x7f0600e1;
        public static int scale_report_bar_track = 0x7f0604bd;
        public static int scale_report_hero_muted = 0x7f0604be;
        public static int scale_report_label_blue_bg = 0x7f0604bf;
        public static int scale_report_label_blue_text = 0x7f0604c0;
        public static int scale_report_label_gray_bg = 0x7f0604c1;
        public static int scale_report_label_gray_text = 0x7f0604c2;
        public static int scale_report_label_light_blue_bg = 0x7f0604c3;
        public static int scale_report_label_light_blue_text = 0x7f0604c4;
        public static int scale_report_label_orange_bg = 0x7f0604c5;
        public static int scale_report_label_orange_text = 0x7f0604c6;
        public static int scale_report_label_yellow_bg = 0x7f0604c7;
        public static int scale_report_label_yellow_text = 0x7f0604c8;
        public static int scale_report_segment_obese = 0x7f0604c9;
        public static int scale_report_segment_overweight = 0x7f0604ca;
        public static int scale_report_segment_severe = 0x7f0604cb;
        public static int scale_report_segment_standard = 0x7f0604cc;
        public static int scale_report_segment_thin = 0x7f0604cd;
        public static int white = 0x7f060538;

        private color() {
        }
    }

    public static final class dimen {

        public static int iot_card_section_gap = 0x7f0700dd;
        public static int iot_page_padding_bottom = 0x7f0700de;
        public static int iot_page_padding_h = 0x7f0700df;
        public static int iot_page_padding_top = 0x7f0700e0;
        public static int iot_scale_toolbar_height = 0x7f0700e1;
        public static int scale_measure_card_height = 0x7f0705a4;
        public static int scale_measure_card_padding_h = 0x7f0705a5;
        public static int scale_measure_recent_divider_height = 0x7f0705a6;
        public static int scale_measure_report_metrics_card_margin_top = 0x7f0705a7;
        public static int scale_measure_setting_row_padding_h = 0x7f0705a8;
        public static int scale_measure_status_sub_text_size_wait = 0x7f0705a9;
        public static int scale_report_bar_height = 0x7f0705aa;
        public static int scale_report_bottom_btn_gap = 0x7f0705ab;
        public static int scale_report_bottom_btn_height = 0x7f0705ac;
        public static int scale_report_bottom_btn_text_size = 0x7f0705ad;
        public static int scale_report_metric_attention_height = 0x7f0705ae;
        public static int scale_report_metric_normal_height = 0x7f0705af;
        public static int scale_weighing_hero_height = 0x7f0705b0;
        public static int scale_weighing_hero_margin_top = 0x7f0705b1;
        public static int scale_weighing_hint_margin_bottom = 0x7f0705b2;
        public static int scale_weighing_title_margin_top = 0x7f0705b3;
        public static int scale_weighing_weight_margin_top = 0x7f0705b4;

        private dimen() {
        }
    }

    public static final class drawable {

        public static int iot_scale_bg_bind_step_battery = 0x7f08019b;
        public static int iot_scale_bg_bind_step_bluetooth = 0x7f08019c;
        public static int iot_scale_bg_bind_step_measure = 0x7f08019d;
        public static int iot_scale_bg_card_white_rad24 = 0x7f08019e;
        public static int iot_scale_bg_card_white_rad8_stroke = 0x7f08019f;
        public static int iot_scale_bg_connect_icon_circle = 0x7f0801a0;
        public static int iot_scale_bg_device_category_card = 0x7f0801a1;
        public static int iot_scale_bg_device_coming_soon_badge = 0x7f0801a2;
        public static int iot_scale_bg_device_icon_orange = 0x7f0801a3;
        public static int iot_scale_bg_gender_avatar_fill = 0x7f0801a4;
        public static int iot_scale_bg_gender_ring_normal = 0x7f0801a5;
        public static int iot_scale_bg_gender_ring_selected = 0x7f0801a6;
        public static int iot_scale_bg_health_scale_tag = 0x7f0801a7;
        public static int iot_scale_bg_impedance_electrode_circle = 0x7f0801a8;
        public static int iot_scale_bg_input_white_rad8_stroke = 0x7f0801a9;
        public static int iot_scale_bg_measure_start_btn = 0x7f0801aa;
        public static int iot_scale_bg_measure_weight_circle = 0x7f0801ab;
        public static int iot_scale_bg_perm_icon_bluetooth = 0x7f0801ac;
        public static int iot_scale_bg_perm_icon_location = 0x7f0801ad;
        public static int iot_scale_bg_perm_icon_location_svc = 0x7f0801ae;
        public static int iot_scale_bg_privacy_btn_cancel = 0x7f0801af;
        public static int iot_scale_bg_report_bar_track = 0x7f0801b0;
        public static int iot_scale_bg_report_label = 0x7f0801b1;
        public static int iot_scale_bg_report_label_attention_solid = 0x7f0801b2;
        public static int iot_scale_bg_report_label_blue = 0x7f0801b3;
        public static int iot_scale_bg_report_label_gray = 0x7f0801b4;
        public static int iot_scale_bg_report_label_light_blue = 0x7f0801b5;
        public static int iot_scale_bg_report_label_normal_solid = 0x7f0801b6;
        public static int iot_scale_bg_report_label_orange = 0x7f0801b7;
        public static int iot_scale_bg_report_label_yellow = 0x7f0801b8;
        public static int iot_scale_bg_report_metric_attention = 0x7f0801b9;
        public static int iot_scale_bg_report_metric_normal = 0x7f0801ba;
        public static int iot_scale_bg_report_range_high = 0x7f0801bb;
        public static int iot_scale_bg_report_range_low = 0x7f0801bc;
        public static int iot_scale_bg_report_range_normal = 0x7f0801bd;
        public static int iot_scale_bg_report_section_card = 0x7f0801be;
        public static int iot_scale_bg_report_section_card_bottom = 0x7f0801bf;
        public static int iot_scale_bg_report_section_card_middle = 0x7f0801c0;
        public static int iot_scale_bg_report_section_card_top = 0x7f0801c1;
        public static int iot_scale_bg_report_section_count = 0x7f0801c2;
        public static int iot_scale_bg_scan_fail_center = 0x7f0801c3;
        public static int iot_scale_bg_scan_green = 0x7f0801c4;
        public static int iot_scale_bg_shape_white_rad16 = 0x7f0801c5;
        public static int iot_scale_bg_shape_white_rad8 = 0x7f0801c6;
        public static int iot_scale_bg_sheet_white_top8 = 0x7f0801c7;
        public static int iot_scale_bg_unbind_btn_confirm = 0x7f0801c8;
        public static int iot_scale_bg_weight_delta_panel = 0x7f0801c9;
        public static int iot_scale_bg_weight_value_pill = 0x7f0801ca;
        public static int iot_scale_bg_wheel_selected = 0x7f0801cb;
        public static int iot_scale_btn_measure_complete_outline = 0x7f0801cc;
        public static int iot_scale_btn_measure_complete_primary = 0x7f0801cd;
        public static int iot_scale_btn_primary = 0x7f0801ce;
        public static int iot_scale_ic_bind_step_battery = 0x7f0801cf;
        public static int iot_scale_ic_bind_step_bluetooth = 0x7f0801d0;
        public static int iot_scale_ic_bind_step_measure = 0x7f0801d1;
        public static int iot_scale_ic_bind_success = 0x7f0801d2;
        public static int iot_scale_ic_bluetooth = 0x7f0801d3;
        public static int iot_scale_ic_check = 0x7f0801d4;
        public static int iot_scale_ic_chevron_right = 0x7f0801d5;
        public static int iot_scale_ic_connect_link = 0x7f0801d6;
        public static int iot_scale_ic_connect_ring_progress = 0x7f0801d7;
        public static int iot_scale_ic_connect_ring_track = 0x7f0801d8;
        public static int iot_scale_ic_dialog_close = 0x7f0801d9;
        public static int iot_scale_ic_gender_check = 0x7f0801da;
        public static int iot_scale_ic_gender_female_avatar = 0x7f0801db;
        public static int iot_scale_ic_gender_male_avatar = 0x7f0801dc;
        public static int iot_scale_ic_health_abnormal_arrow_down = 0x7f0801dd;
        public static int iot_scale_ic_health_abnormal_arrow_up = 0x7f0801de;
        public static int iot_scale_ic_health_indicator_weight = 0x7f0801df;
        public static int iot_scale_ic_health_input_method_scale = 0x7f0801e0;
        public static int iot_scale_ic_nav_back = 0x7f0801e1;
        public static int iot_scale_ic_perm_bluetooth = 0x7f0801e2;
        public static int iot_scale_ic_perm_location = 0x7f0801e3;
        public static int iot_scale_ic_perm_location_service = 0x7f0801e4;
        public static int iot_scale_ic_perm_mac = 0x7f0801e5;
        public static int iot_scale_ic_report_bar_pointer = 0x7f0801e6;
        public static int iot_scale_ic_report_section_chevron_up = 0x7f0801e7;
        public static int iot_scale_ic_scan_fail_mark = 0x7f0801e8;
        public static int iot_scale_ic_share_moments = 0x7f0801e9;
        public static int iot_scale_ic_share_wechat = 0x7f0801ea;
        public static int iot_scale_ic_voice_off = 0x7f0801eb;
        public static int iot_scale_ic_voice_on = 0x7f0801ec;
        public static int iot_scale_ic_weight_delta_warning = 0x7f0801ed;
        public static int iot_scale_ic_xiaoyue_loading_spinner = 0x7f0801ee;
        public static int iot_scale_ic_xiaoyue_title_sparkle = 0x7f0801ef;
        public static int iot_scale_img_connect_step_scale = 0x7f0801f0;
        public static int iot_scale_img_impedance_guide = 0x7f0801f1;
        public static int iot_scale_img_measure_home_feet = 0x7f0801f2;
        public static int iot_scale_img_measure_wait_feet = 0x7f0801f3;
        public static int iot_scale_img_mine_device_scale = 0x7f0801f4;
        public static int iot_scale_img_report_body_figure = 0x7f0801f5;
        public static int iot_scale_img_weigh_measuring = 0x7f0801f6;
        public static int iot_scale_img_weigh_report_generating = 0x7f0801f7;
        public static int iot_scale_img_weigh_wait = 0x7f0801f8;

        private drawable() {
        }
    }

    public static final class id {

        public static int birth_year_wheel = 0x7f090170;
        public static int bottom_bar = 0x7f090174;
        public static int btn_agree = 0x7f09017d;
        public static int btn_bind = 0x7f09017e;
        public static int btn_cancel = 0x7f09017f;
        public static int btn_close = 0x7f090180;
        public static int btn_confirm = 0x7f090182;
        public static int btn_discard = 0x7f090183;
        public static int btn_female = 0x7f090184;
        public static int btn_male = 0x7f090185;
        public static int btn_rescan_primary = 0x7f090186;
        public static int btn_retry = 0x7f090187;
        public static int btn_save = 0x7f090188;
        public static int btn_save_image = 0x7f090189;
        public static int btn_start = 0x7f09018a;
        public static int btn_start_scan = 0x7f09018b;
        public static int btn_start_weigh = 0x7f09018c;
        public static int btn_step_confirm = 0x7f09018d;
        public static int btn_unbind = 0x7f090193;
        public static int btn_wechat_share = 0x7f090194;
        public static int btn_weight_only = 0x7f090195;
        public static int card_body_summary = 0x7f0901a8;
        public static int card_measure = 0x7f0901a9;
        public static int card_measure_history = 0x7f0901aa;
        public static int card_other_settings = 0x7f0901ab;
        public static int card_recent_measure = 0x7f0901ac;
        public static int card_weight_bar = 0x7f0901ae;
        public static int content = 0x7f090208;
        public static int et_device_name = 0x7f09031a;
        public static int height_ruler = 0x7f09034c;
        public static int history_item_1 = 0x7f090350;
        public static int history_item_2 = 0x7f090351;
        public static int history_item_3 = 0x7f090352;
        public static int icon_container = 0x7f09038a;
        public static int iv_body_figure = 0x7f0903a5;
        public static int iv_connect_ring_progress = 0x7f0903a8;
        public static int iv_female_avatar = 0x7f0903a9;
        public static int iv_female_check = 0x7f0903aa;
        public static int iv_icon = 0x7f0903ab;
        public static int iv_label_direction = 0x7f0903ad;
        public static int iv_male_avatar = 0x7f0903af;
        public static int iv_male_check = 0x7f0903b0;
        public static int iv_measuring = 0x7f0903b2;
        public static int iv_range_pointer = 0x7f0903b7;
        public static int iv_report_generating = 0x7f0903b8;
        public static int iv_scale_illustration = 0x7f0903b9;
        public static int iv_section_toggle = 0x7f0903ba;
        public static int iv_status_check = 0x7f0903bc;
        public static int iv_success = 0x7f0903bd;
        public static int iv_voice = 0x7f0903be;
        public static int iv_wait = 0x7f0903bf;
        public static int iv_wait_hero = 0x7f0903c0;
        public static int layout_bar_area = 0x7f090698;
        public static int layout_bar_track = 0x7f090699;
        public static int layout_hero = 0x7f09069a;
        public static int layout_metric_content = 0x7f09069b;
        public static int layout_range_bar = 0x7f0906a3;
        public static int layout_scan_failed = 0x7f0906a6;
        public static int layout_scan_hero_scanning = 0x7f0906a7;
        public static int layout_scanning = 0x7f0906a8;
        public static int layout_section_header = 0x7f0906a9;
        public static int layout_segments = 0x7f0906aa;
        public static int layout_voice = 0x7f0906ab;
        public static int layout_weight = 0x7f0906ac;
        public static int metric_row_root = 0x7f09072f;
        public static int permission_card = 0x7f0908f5;
        public static int row_device_help = 0x7f09093e;
        public static int row_device_name = 0x7f09093f;
        public static int row_setting_age = 0x7f090941;
        public static int row_setting_device = 0x7f090942;
        public static int row_setting_gender = 0x7f090943;
        public static int row_setting_height = 0x7f090944;
        public static int row_unbind_device = 0x7f090945;
        public static int rv_devices = 0x7f090946;
        public static int rv_history = 0x7f090947;
        public static int rv_metrics = 0x7f090948;
        public static int rv_permissions = 0x7f090949;
        public static int scale_card = 0x7f09094f;
        public static int sheet_container = 0x7f090970;
        public static int toolbar = 0x7f090a35;
        public static int tv_action = 0x7f090a63;
        public static int tv_content = 0x7f090a67;
        public static int tv_current_weight = 0x7f090a6a;
        public static int tv_date = 0x7f090a6c;
        public static int tv_delta = 0x7f090a6d;
        public static int tv_device_name = 0x7f090a70;
        public static int tv_discovered_title = 0x7f090a71;
        public static int tv_fail_hint = 0x7f090a73;
        public static int tv_fail_status = 0x7f090a74;
        public static int tv_female_label = 0x7f090a75;
        public static int tv_height_value = 0x7f090a77;
        public static int tv_hero_bmi_label = 0x7f090a78;
        public static int tv_hero_bmi_range = 0x7f090a79;
        public static int tv_hero_bmi_value = 0x7f090a7a;
        public static int tv_hero_body_fat_label = 0x7f090a7b;
        public static int tv_hero_body_fat_range = 0x7f090a7c;
        public static int tv_hero_body_fat_unit = 0x7f090a7d;
        public static int tv_hero_body_fat_value = 0x7f090a7e;
        public static int tv_hero_health_score = 0x7f090a7f;
        public static int tv_hint = 0x7f090a80;
        public static int tv_label = 0x7f090a81;
        public static int tv_last_weight = 0x7f090a82;
        public static int tv_location_notice = 0x7f090a83;
        public static int tv_mac = 0x7f090a85;
        public static int tv_male_label = 0x7f090a86;
        public static int tv_message = 0x7f090a89;
        public static int tv_more_history = 0x7f090a8a;
        public static int tv_name = 0x7f090a8b;
        public static int tv_normal_range = 0x7f090a8c;
        public static int tv_prepare_subtitle = 0x7f090a8d;
        public static int tv_prepare_title = 0x7f090a8e;
        public static int tv_range_left = 0x7f090a8f;
        public static int tv_range_right = 0x7f090a90;
        public static int tv_recent_bmi_value = 0x7f090a91;
        public static int tv_recent_body_fat_unit = 0x7f090a92;
        public static int tv_recent_body_fat_value = 0x7f090a93;
        public static int tv_recent_time = 0x7f090a94;
        public static int tv_recent_weight_unit = 0x7f090a95;
        public static int tv_recent_weight_value = 0x7f090a96;
        public static int tv_scan_hint = 0x7f090a97;
        public static int tv_scan_status = 0x7f090a98;
        public static int tv_section_count = 0x7f090a99;
        public static int tv_section_title = 0x7f090a9a;
        public static int tv_section_toggle = 0x7f090a9b;
        public static int tv_state_title = 0x7f090a9e;
        public static int tv_status_subtitle = 0x7f090a9f;
        public static int tv_status_title = 0x7f090aa0;
        public static int tv_subtitle = 0x7f090aa2;
        public static int tv_summary = 0x7f090aa3;
        public static int tv_title = 0x7f090aa5;
        public static int tv_value = 0x7f090aa7;
        public static int tv_view_report = 0x7f090aa8;
        public static int tv_voice_state = 0x7f090aa9;
        public static int tv_weight_unit = 0x7f090aaa;
        public static int tv_weight_value = 0x7f090aab;
        public static int view_divider = 0x7f090bc4;
        public static int view_female_ring = 0x7f090bc5;
        public static int view_male_ring = 0x7f090bc6;
        public static int view_pointer = 0x7f090bc9;
        public static int view_scan_fail_ripple = 0x7f090bca;
        public static int view_scan_ripple = 0x7f090bcb;
        public static int weight_bar = 0x7f090be3;
        public static int xiaoyue_overlay = 0x7f090bf1;

        private id() {
        }
    }

    public static final class layout {

        public static int iot_scale_act_bind_success = 0x7f0c00b3;
        public static int iot_scale_act_connect_prep = 0x7f0c00b4;
        public static int iot_scale_act_device_manage = 0x7f0c00b5;
        public static int iot_scale_act_device_rename = 0x7f0c00b6;
        public static int iot_scale_act_device_scan = 0x7f0c00b7;
        public static int iot_scale_act_measure = 0x7f0c00b8;
        public static int iot_scale_act_measure_history = 0x7f0c00b9;
        public static int iot_scale_act_measure_report = 0x7f0c00ba;
        public static int iot_scale_act_permission_prep = 0x7f0c00bb;
        public static int iot_scale_act_user_profile = 0x7f0c00bc;
        public static int iot_scale_act_weighing = 0x7f0c00bd;
        public static int iot_scale_dialog_bind_notice = 0x7f0c00be;
        public static int iot_scale_dialog_connect_loading = 0x7f0c00bf;
        public static int iot_scale_dialog_impedance_guide = 0x7f0c00c0;
        public static int iot_scale_dialog_privacy_auth = 0x7f0c00c1;
        public static int iot_scale_dialog_report_delete_confirm = 0x7f0c00c2;
        public static int iot_scale_dialog_unbind_confirm = 0x7f0c00c3;
        public static int iot_scale_dialog_weight_delta_confirm = 0x7f0c00c4;
        public static int iot_scale_item_bind_help_step_battery = 0x7f0c00c5;
        public static int iot_scale_item_bind_help_step_bluetooth = 0x7f0c00c6;
        public static int iot_scale_item_bind_help_step_measure = 0x7f0c00c7;
        public static int iot_scale_item_device_manage_row = 0x7f0c00c8;
        public static int iot_scale_item_measure_history = 0x7f0c00c9;
        public static int iot_scale_item_measure_history_record = 0x7f0c00ca;
        public static int iot_scale_item_measure_report_metric = 0x7f0c00cb;
        public static int iot_scale_item_measure_setting_row = 0x7f0c00cc;
        public static int iot_scale_item_permission_row = 0x7f0c00cd;
        public static int iot_scale_item_scan_device = 0x7f0c00ce;
        public static int iot_scale_layout_measure_history_card = 0x7f0c00cf;
        public static int iot_scale_layout_measure_other_card = 0x7f0c00d0;
        public static int iot_scale_layout_measure_recent_card = 0x7f0c00d1;
        public static int iot_scale_layout_measure_report_bottom_bar = 0x7f0c00d2;
        public static int iot_scale_layout_measure_report_disclaimer = 0x7f0c00d3;
        public static int iot_scale_layout_measure_report_header = 0x7f0c00d4;
        public static int iot_scale_layout_report_weight_bar = 0x7f0c00d5;
        public static int iot_scale_layout_scan_failed = 0x7f0c00d6;

        private layout() {
        }
    }

    public static final class raw {

        public static int iot_scale_voice_bind_connecting = 0x7f110001;
        public static int iot_scale_voice_bind_fail = 0x7f110002;
        public static int iot_scale_voice_bind_found = 0x7f110003;
        public static int iot_scale_voice_bind_prepare = 0x7f110004;
        public static int iot_scale_voice_bind_scanning = 0x7f110005;
        public static int iot_scale_voice_bind_success = 0x7f110006;
        public static int iot_scale_voice_complete = 0x7f110007;
        public static int iot_scale_voice_electrode = 0x7f110008;
        public static int iot_scale_voice_measuring = 0x7f110009;
        public static int iot_scale_voice_step_on = 0x7f11000a;

        private raw() {
        }
    }

    public static final class string {

        public static int common_permission_confirm = 0x7f12010b;
        public static int health_cancel = 0x7f120177;
        public static int iot_bind_failed_toast = 0x7f1201b0;
        public static int iot_bind_pending_lost_toast = 0x7f1201b1;
        public static int iot_bind_submitting_toast = 0x7f1201b2;
        public static int iot_connect_loading_hint = 0x7f1201b3;
        public static int iot_connect_loading_title = 0x7f1201b4;
        public static int iot_connect_prep_confirm = 0x7f1201b5;
        public static int iot_connect_prep_hint = 0x7f1201b6;
        public static int iot_connect_prep_nav_title = 0x7f1201b7;
        public static int iot_connect_prep_title = 0x7f1201b8;
        public static int iot_device_manage_default_name = 0x7f1201b9;
        public static int iot_device_manage_help_label = 0x7f1201ba;
        public static int iot_device_manage_name_label = 0x7f1201bb;
        public static int iot_device_manage_title = 0x7f1201bc;
        public static int iot_device_manage_unbind = 0x7f1201bd;
        public static int iot_device_manage_unbind_action = 0x7f1201be;
        public static int iot_device_manage_unbind_confirm_message = 0x7f1201bf;
        public static int iot_device_manage_unbind_confirm_title = 0x7f1201c0;
        public static int iot_device_manage_unbind_no_device = 0x7f1201c1;
        public static int iot_device_rename_empty_toast = 0x7f1201c2;
        public static int iot_device_rename_failed_toast = 0x7f1201c3;
        public static int iot_device_rename_saved_toast = 0x7f1201c4;
        public static int iot_device_unbind_failed_toast = 0x7f1201c5;
        public static int iot_device_unbind_success_toast = 0x7f1201c6;
        public static int iot_permission_bluetooth_subtitle_legacy = 0x7f1201c7;
        public static int iot_permission_bluetooth_subtitle_s = 0x7f1201c8;
        public static int iot_permission_bluetooth_title = 0x7f1201c9;
        public static int iot_permission_denied_toast = 0x7f1201ca;
        public static int iot_permission_granted_toast = 0x7f1201cb;
        public static int iot_permission_location_service_subtitle = 0x7f1201cc;
        public static int iot_permission_location_service_title = 0x7f1201cd;
        public static int iot_permission_location_subtitle = 0x7f1201ce;
        public static int iot_permission_location_title = 0x7f1201cf;
        public static int iot_permission_mac_subtitle = 0x7f1201d0;
        public static int iot_permission_mac_title = 0x7f1201d1;
        public static int iot_permission_prep_title = 0x7f1201d2;
        public static int iot_permission_request_bluetooth_toast = 0x7f1201d3;
        public static int iot_permission_request_location_toast = 0x7f1201d4;
        public static int iot_permission_request_permission_toast = 0x7f1201d5;
        public static int iot_privacy_auth_agree = 0x7f1201d6;
        public static int iot_privacy_auth_content = 0x7f1201d7;
        public static int iot_privacy_auth_title = 0x7f1201d8;
        public static int iot_save = 0x7f1201d9;
        public static int iot_save_success = 0x7f1201da;
        public static int iot_scale_nav_back_desc = 0x7f1201db;
        public static int iot_scan_bluetooth_off_toast = 0x7f1201dc;
        public static int iot_scan_discovered_title = 0x7f1201dd;
        public static int iot_scan_fail_bluetooth_off_hint = 0x7f1201de;
        public static int iot_scan_fail_bluetooth_off_title = 0x7f1201df;
        public static int iot_scan_fail_hint = 0x7f1201e0;
        public static int iot_scan_fail_title = 0x7f1201e1;
        public static int iot_scan_failed_code_toast = 0x7f1201e2;
        public static int iot_scan_hint_near_device = 0x7f1201e3;
        public static int iot_scan_rescan = 0x7f1201e4;
        public static int iot_scan_status_scanning = 0x7f1201e5;
        public static int scale_bind_success_nav_title = 0x7f1202fe;
        public static int scale_bind_success_start = 0x7f1202ff;
        public static int scale_bind_success_title = 0x7f120300;
        public static int scale_impedance_dialog_message = 0x7f120301;
        public static int scale_impedance_dialog_retry = 0x7f120302;
        public static int scale_impedance_dialog_subtitle = 0x7f120303;
        public static int scale_impedance_dialog_title = 0x7f120304;
        public static int scale_impedance_dialog_weight_only = 0x7f120305;
        public static int scale_measure_age_format = 0x7f120306;
        public static int scale_measure_gender_female = 0x7f120307;
        public static int scale_measure_gender_male = 0x7f120308;
        public static int scale_measure_height_format = 0x7f120309;
        public static int scale_measure_history_load_failed = 0x7f12030a;
        public static int scale_measure_history_title = 0x7f12030b;
        public static int scale_measure_label_bmi = 0x7f12030c;
        public static int scale_measure_label_body_fat = 0x7f12030d;
        public static int scale_measure_label_weight = 0x7f12030e;
        public static int scale_measure_metric_placeholder = 0x7f12030f;
        public static int scale_measure_more_history = 0x7f120310;
        public static int scale_measure_nav_title = 0x7f120311;
        public static int scale_measure_no_bound_device = 0x7f120312;
        public static int scale_measure_recent_title = 0x7f120313;
        public static int scale_measure_section_other = 0x7f120314;
        public static int scale_measure_setting_age = 0x7f120315;
        public static int scale_measure_setting_device = 0x7f120316;
        public static int scale_measure_setting_gender = 0x7f120317;
        public static int scale_measure_setting_height = 0x7f120318;
        public static int scale_measure_start_weigh = 0x7f120319;
        public static int scale_measure_status_wait = 0x7f12031a;
        public static int scale_measure_status_wait_sub = 0x7f12031b;
        public static int scale_measure_tutorial = 0x7f12031c;
        public static int scale_measure_tutorial_unavailable = 0x7f12031d;
        public static int scale_measure_unit_percent = 0x7f12031e;
        public static int scale_measure_upload_failed = 0x7f12031f;
        public static int scale_measure_view_report = 0x7f120320;
        public static int scale_measure_voice_off = 0x7f120321;
        public static int scale_measure_voice_on = 0x7f120322;
        public static int scale_measure_voice_status_desc = 0x7f120323;
        public static int scale_measure_voice_toggle_desc = 0x7f120324;
        public static int scale_profile_birth_year_invalid = 0x7f120325;
        public static int scale_profile_height_invalid = 0x7f120326;
        public static int scale_profile_title_bind = 0x7f120327;
        public static int scale_profile_title_edit = 0x7f120328;
        public static int scale_report_data_disclaimer = 0x7f120329;
        public static int scale_report_delete = 0x7f12032a;
        public static int scale_report_delete_confirm_action = 0x7f12032b;
        public static int scale_report_delete_confirm_message = 0x7f12032c;
        public static int scale_report_delete_confirm_title = 0x7f12032d;
        public static int scale_report_delete_fail = 0x7f12032e;
        public static int scale_report_delete_success = 0x7f12032f;
        public static int scale_report_export_fail = 0x7f120330;
        public static int scale_report_export_saved = 0x7f120331;
        public static int scale_report_export_success = 0x7f1207a0;
        public static int scale_report_health_score = 0x7f120332;
        public static int scale_report_health_score_format = 0x7f120333;
        public static int scale_report_image_name_format = 0x7f120334;
        public static int scale_report_no_data = 0x7f120335;
        public static int scale_report_save_image = 0x7f120336;
        public static int scale_report_section_collapse = 0x7f120337;
        public static int scale_report_section_expand = 0x7f120338;
        public static int scale_report_segment_obese = 0x7f120339;
        public static int scale_report_segment_overweight = 0x7f12033a;
        public static int scale_report_segment_severe = 0x7f12033b;
        public static int scale_report_segment_standard = 0x7f12033c;
        public static int scale_report_segment_thin = 0x7f12033d;
        public static int scale_report_share_fail = 0x7f12033e;
        public static int scale_report_share_title = 0x7f12033f;
        public static int scale_report_share_wechat_session = 0x7f120340;
        public static int scale_report_share_wechat_timeline = 0x7f120341;
        public static int scale_report_title = 0x7f120342;
        public static int scale_report_unit_kg = 0x7f120343;
        public static int scale_report_wechat_share = 0x7f120344;
        public static int scale_weighing_bluetooth_off_exit = 0x7f120345;
        public static int scale_weighing_bluetooth_off_message = 0x7f120346;
        public static int scale_weighing_bluetooth_off_open = 0x7f120347;
        public static int scale_weighing_bluetooth_off_title = 0x7f120348;
        public static int scale_weighing_complete_hint = 0x7f120349;
        public static int scale_weighing_complete_title = 0x7f12034a;
        public static int scale_weighing_connect_failed = 0x7f12034b;
        public static int scale_weighing_listen_failed = 0x7f12034c;
        public static int scale_weighing_measuring_hint = 0x7f12034d;
        public static int scale_weighing_measuring_title = 0x7f12034e;
        public static int scale_weighing_nav_title = 0x7f12034f;
        public static int scale_weighing_timeout = 0x7f120350;
        public static int scale_weighing_unavailable_device = 0x7f120351;
        public static int scale_weighing_wait_hint = 0x7f120352;
        public static int scale_weighing_wait_title = 0x7f120353;
        public static int scale_weighing_wait_weight = 0x7f120354;
        public static int scale_weight_delta_dialog_confirm = 0x7f120355;
        public static int scale_weight_delta_dialog_current_label = 0x7f120356;
        public static int scale_weight_delta_dialog_delta_label = 0x7f120357;
        public static int scale_weight_delta_dialog_discard = 0x7f120358;
        public static int scale_weight_delta_dialog_last_label = 0x7f120359;
        public static int scale_weight_delta_dialog_message = 0x7f12035a;
        public static int scale_weight_delta_dialog_title = 0x7f12035b;
        public static int scale_xiaoyue_open_failed = 0x7f12035c;
        public static int xiaoyue_loading = 0x7f1204e7;

        private string() {
        }
    }

    public static final class style {

        public static int Theme_Brivelix_IotScale_ConnectPrep = 0x7f1302ef;

        private style() {
        }
    }

    public static final class styleable {

        public static int BaseScaleDualRingRippleSurfaceView_rippleSurfaceBackgroundColor = 0x00000000;
        public static int ScaleMeasureRippleView_measureRippleCenterOffsetY = 0;
        public static int ScaleMeasureRippleView_measureRippleDuration = 1;
        public static int ScaleMeasureRippleView_measureRippleInnerRadius = 2;
        public static int ScaleMeasureRippleView_measureRippleOuterRadius = 3;
        public static int ScaleMeasureRippleView_rippleSurfaceBackgroundColor = 4;
        public static int ScaleScanFailRippleView_rippleSurfaceBackgroundColor = 0;
        public static int ScaleScanFailRippleView_scanFailRippleCenterFromTop = 1;
        public static int ScaleScanFailRippleView_scanFailRippleDuration = 2;
        public static int ScaleScanFailRippleView_scanFailRippleInnerRadius = 3;
        public static int ScaleScanFailRippleView_scanFailRippleOuterRadius = 4;
        public static int ScaleScanRippleView_rippleSurfaceBackgroundColor = 0;
        public static int ScaleScanRippleView_scanRippleDuration = 1;
        public static int ScaleScanRippleView_scanRippleInnerRadius = 2;
        public static int ScaleScanRippleView_scanRippleOuterRadius = 3;
        public static int[] BaseScaleDualRingRippleSurfaceView = { 0x7f031133 };
        public static int[] ScaleMeasureRippleView = {
                0x7f03107b,
                0x7f03107c,
                0x7f03107d,
                0x7f03107e,
                0x7f031133
        };
        public static int[] ScaleScanFailRippleView = {
                0x7f031133,
                0x7f03113a,
                0x7f03113b,
                0x7f03113c,
                0x7f03113d
        };
        public static int[] ScaleScanRippleView = {
                0x7f031133,
                0x7f03113e,
                0x7f03113f,
                0x7f031140
        };

        private styleable() {
        }
    }
}
