package com.brivelix.common;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int commonStatusBarSpacerViewStyle = 0x7f040162;

        private attr() {
        }
    }

    public static final class bool {
        public static int common_neighborhood_ui = 0x7f050002;

        private bool() {
        }
    }

    public static final class color {
        public static int common_button_primary_gradient_end = 0x7f060059;
        public static int common_button_primary_gradient_end_disabled = 0x7f06005a;
        public static int common_button_primary_gradient_end_pressed = 0x7f06005b;
        public static int common_button_primary_gradient_start = 0x7f06005c;
        public static int common_button_primary_gradient_start_disabled = 0x7f06005d;
        public static int common_button_primary_gradient_start_pressed = 0x7f06005e;
        public static int common_code_input_item_background = 0x7f06005f;
        public static int common_code_input_text = 0x7f060060;
        public static int common_csl_button_neutral_outlined_text = 0x7f060061;
        public static int common_neighborhood_on_primary = 0x7f060062;
        public static int common_neighborhood_primary = 0x7f060063;
        public static int common_neighborhood_primary_disabled = 0x7f060064;
        public static int common_neighborhood_primary_pressed = 0x7f060065;
        public static int common_outline = 0x7f060066;
        public static int common_outline_disabled = 0x7f060067;
        public static int common_outline_pressed = 0x7f060068;
        public static int common_surface = 0x7f060069;
        public static int common_text_dark_content = 0x7f06006a;
        public static int common_text_dark_content_disabled = 0x7f06006b;
        public static int common_text_dark_high = 0x7f06006c;
        public static int common_text_dark_high_disabled = 0x7f06006d;
        public static int common_text_dark_low = 0x7f06006e;
        public static int common_text_dark_low_disabled = 0x7f06006f;
        public static int common_text_dark_medium = 0x7f060070;
        public static int common_text_dark_medium_disabled = 0x7f060071;
        public static int common_text_link = 0x7f060072;
        public static int common_text_link_disabled = 0x7f060073;
        public static int common_theme_on_primary = 0x7f060074;
        public static int common_theme_primary = 0x7f060075;
        public static int common_theme_primary_disabled = 0x7f060076;
        public static int common_theme_primary_pressed = 0x7f060077;
        public static int common_toast_background = 0x7f060078;
        public static int common_toast_content = 0x7f060079;
        public static int common_window_background = 0x7f06007a;

        private color() {
        }
    }

    public static final class dimen {
        public static int common_code_input_item_corner_radius = 0x7f070069;
        public static int common_code_input_item_height = 0x7f07006a;
        public static int common_code_input_item_width = 0x7f07006b;
        public static int common_code_input_text_size = 0x7f07006c;
        public static int common_loading_dialog_size = 0x7f07006d;
        public static int common_loading_indicator_height = 0x7f07006e;
        public static int common_loading_indicator_size = 0x7f07006f;
        public static int common_refresh_load_footer_height = 0x7f070070;
        public static int common_refresh_load_header_height = 0x7f070071;
        public static int common_scan_album_margin_bottom = 0x7f070072;
        public static int common_scan_album_min_width = 0x7f070073;
        public static int common_scan_album_padding_horizontal = 0x7f070074;
        public static int common_scan_flashlight_margin_top = 0x7f070075;
        public static int common_space_1 = 0x7f070076;
        public static int common_space_10 = 0x7f070077;
        public static int common_space_12 = 0x7f070078;
        public static int common_space_16 = 0x7f070079;
        public static int common_space_20 = 0x7f07007a;
        public static int common_space_24 = 0x7f07007b;
        public static int common_space_4 = 0x7f07007c;
        public static int common_space_8 = 0x7f07007d;
        public static int common_text_size_large = 0x7f07007e;
        public static int common_text_size_medium = 0x7f07007f;
        public static int common_text_size_normal = 0x7f070080;
        public static int common_text_size_small = 0x7f070081;
        public static int common_text_size_xlarge = 0x7f070082;
        public static int common_text_size_xxlarge = 0x7f070083;
        public static int common_toast_info_corner_radius = 0x7f070084;
        public static int common_toast_info_line_spacing_extra = 0x7f070085;
        public static int common_toast_info_min_height = 0x7f070086;
        public static int common_toast_info_padding_horizontal = 0x7f070087;
        public static int common_toast_info_padding_vertical = 0x7f070088;
        public static int common_toast_info_text_size = 0x7f070089;
        public static int common_toast_warning_content_spacing = 0x7f07008a;
        public static int common_toast_warning_corner_radius = 0x7f07008b;
        public static int common_toast_warning_icon_size = 0x7f07008c;
        public static int common_toast_warning_line_spacing_extra = 0x7f07008d;
        public static int common_toast_warning_min_height = 0x7f07008e;
        public static int common_toast_warning_min_width = 0x7f07008f;
        public static int common_toast_warning_padding = 0x7f070090;
        public static int common_toast_warning_text_size = 0x7f070091;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int common_app_brand_logo = 0x7f080107;
        public static int common_bg_button_neighborhood = 0x7f080108;
        public static int common_bg_button_neutral_outlined = 0x7f080109;
        public static int common_bg_button_neutral_outlined_rmax = 0x7f08010a;
        public static int common_bg_button_primary_filled = 0x7f08010b;
        public static int common_bg_button_primary_filled_rmax = 0x7f08010c;
        public static int common_bg_code_input_item = 0x7f08010d;
        public static int common_bg_dialog_center_surface = 0x7f08010e;
        public static int common_bg_dialog_loading_surface = 0x7f08010f;
        public static int common_bg_toast_info = 0x7f080110;
        public static int common_bg_toast_warning = 0x7f080111;
        public static int common_ic_back_white = 0x7f080112;
        public static int common_ic_loading_indicator = 0x7f080113;
        public static int common_ic_toast_warning = 0x7f080114;
        public static int common_ic_wechat_login = 0x7f080115;

        private drawable() {
        }
    }

    public static final class id {
        public static int commonAppUpdateActions = 0x7f0901d0;
        public static int commonAppUpdateCancel = 0x7f0901d1;
        public static int commonAppUpdateConfirm = 0x7f0901d2;
        public static int commonAppUpdateContent = 0x7f0901d3;
        public static int commonAppUpdateForceNotice = 0x7f0901d4;
        public static int commonAppUpdateProgress = 0x7f0901d5;
        public static int commonAppUpdateProgressGroup = 0x7f0901d6;
        public static int commonAppUpdateStatus = 0x7f0901d7;
        public static int commonAppUpdateTitle = 0x7f0901d8;
        public static int commonAppUpdateVersion = 0x7f0901d9;
        public static int common_action_dialog_actions = 0x7f0901da;
        public static int common_action_dialog_content = 0x7f0901db;
        public static int common_action_dialog_content_group = 0x7f0901dc;
        public static int common_action_dialog_negative = 0x7f0901dd;
        public static int common_action_dialog_positive = 0x7f0901de;
        public static int common_action_dialog_root = 0x7f0901df;
        public static int common_action_dialog_title = 0x7f0901e0;
        public static int common_loading_dialog_root = 0x7f0901e1;
        public static int common_loading_indicator = 0x7f0901e2;
        public static int common_message_dialog_button = 0x7f0901e3;
        public static int common_message_dialog_content = 0x7f0901e4;
        public static int common_message_dialog_content_group = 0x7f0901e5;
        public static int common_message_dialog_root = 0x7f0901e6;
        public static int common_message_dialog_title = 0x7f0901e7;
        public static int common_scan_album = 0x7f0901e8;
        public static int common_scan_back = 0x7f0901e9;
        public static int common_toast_info_message = 0x7f0901ea;
        public static int common_toast_warning_message = 0x7f0901eb;
        public static int ivFlashlight = 0x7f0903a1;
        public static int previewView = 0x7f090902;
        public static int viewfinderView = 0x7f090bd5;

        private id() {
        }
    }

    public static final class layout {
        public static int common_dialog_action = 0x7f0c0072;
        public static int common_dialog_app_update = 0x7f0c0073;
        public static int common_dialog_loading = 0x7f0c0074;
        public static int common_dialog_message = 0x7f0c0075;
        public static int common_scan_camera = 0x7f0c0076;
        public static int common_toast_info = 0x7f0c0077;
        public static int common_toast_warning = 0x7f0c0078;
        public static int common_view_refresh_load_footer = 0x7f0c0079;
        public static int common_view_refresh_load_header = 0x7f0c007a;

        private layout() {
        }
    }

    public static final class string {
        public static int common_app_update_cancel = 0x7f1200f9;
        public static int common_app_update_default_content = 0x7f1200fa;
        public static int common_app_update_download_failed = 0x7f1200fb;
        public static int common_app_update_downloading = 0x7f1200fc;
        public static int common_app_update_downloading_progress = 0x7f1200fd;
        public static int common_app_update_force_notice = 0x7f1200fe;
        public static int common_app_update_install = 0x7f1200ff;
        public static int common_app_update_install_failed = 0x7f120100;
        public static int common_app_update_install_permission = 0x7f120101;
        public static int common_app_update_install_permission_action = 0x7f120102;
        public static int common_app_update_now = 0x7f120103;
        public static int common_app_update_ready = 0x7f120104;
        public static int common_app_update_retry = 0x7f120105;
        public static int common_app_update_title = 0x7f120106;
        public static int common_app_update_url_unavailable = 0x7f120107;
        public static int common_app_update_version = 0x7f120108;
        public static int common_loading_dialog_content_description = 0x7f120109;
        public static int common_message_dialog_default_button = 0x7f12010a;
        public static int common_refresh_load_footer_loading = 0x7f12010c;
        public static int common_refresh_load_footer_pull = 0x7f12010d;
        public static int common_refresh_load_footer_release = 0x7f12010e;
        public static int common_refresh_load_header_loading = 0x7f12010f;
        public static int common_refresh_load_header_pull = 0x7f120110;
        public static int common_refresh_load_header_release = 0x7f120111;
        public static int common_scan_album = 0x7f120112;
        public static int common_scan_back = 0x7f120113;
        public static int common_scan_cancelled = 0x7f120114;
        public static int common_scan_empty_result = 0x7f120115;
        public static int common_scan_image_load_failed = 0x7f120116;
        public static int common_scan_image_missing = 0x7f120117;
        public static int common_scan_image_parse_failed = 0x7f120118;
        public static int common_scan_permission_denied = 0x7f120119;
        public static int common_scan_qr_not_found = 0x7f12011a;

        private string() {
        }
    }

    public static final class style {
        public static int CommonScanTheme = 0x7f130137;
        public static int CommonTheme_Brivelix_Common = 0x7f130138;
        public static int CommonTheme_Brivelix_Neighborhood = 0x7f130139;
        public static int CommonWidgetStatusBarSpacerView = 0x7f130144;
        public static int CommonWidgetStatusBarSpacerViewTransparent = 0x7f130145;
        public static int CommonWidget_Button = 0x7f13013a;
        public static int CommonWidget_Button_Neighborhood = 0x7f13013b;
        public static int CommonWidget_Button_NeutralOutlined = 0x7f13013c;
        public static int CommonWidget_Button_NeutralOutlined_RMax = 0x7f13013d;
        public static int CommonWidget_Button_PrimaryFilled = 0x7f13013e;
        public static int CommonWidget_Button_PrimaryFilled_RMax = 0x7f13013f;
        public static int CommonWidget_Dialog_Center = 0x7f130140;
        public static int CommonWidget_Dialog_Loading = 0x7f130141;
        public static int CommonWidget_KitCodeInputEditText = 0x7f130142;
        public static int CommonWidget_KitRefreshLoadLayout = 0x7f130143;

        private style() {
        }
    }

    public static final class xml {
        public static int common_app_update_file_paths = 0x7f150003;

        private xml() {
        }
    }
}
