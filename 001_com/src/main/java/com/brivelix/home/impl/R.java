package com.brivelix.home.impl;

public final class R {
    private R() {
    }

    public static final class string {
        public static int home_error = 2131886458;
        public static int home_retry = 2131886501;
        public static int home_banner_pending = 2131886457;
        public static int home_live_title = 2131886473;
        public static int home_live_living = 2131886469;
        public static int home_live_watch_now = 2131886474;
        public static int home_live_pending_desc = 2131886471;
        public static int home_live_soon = 2131886472;
        public static int home_welfare_one = 2131886504;
        public static int home_welfare_one_desc = 2131886505;
        public static int home_welfare_two = 2131886508;
        public static int home_welfare_two_desc = 2131886509;
        public static int home_welfare_three = 2131886506;
        public static int home_welfare_three_desc = 2131886507;
        public static int home_welfare_four = 2131886502;
        public static int home_welfare_four_desc = 2131886503;
        public static int home_goods_title = 2131886468;
        public static int home_goods_subtitle = 2131886467;
        public static int home_goods_login = 2131886465;
        public static int home_goods_selection = 2131886466;
        public static int home_refresh = 2131886498;
        public static int home_go = 2131886464;
        public static int home_live_open_failed = 2131886470;
        public static int home_product_detail_failed = 2131886497;
        public static int home_notification = 2131886494;
        public static int home_feed_load_failed = 2131886462;
        public static int home_feed_loading = 2131886463;
        public static int home_feed_empty = 2131886461;
        public static int home_refreshing = 2131886500;
        public static int home_refresh_failed = 2131886499;
        public static int home_ops_route_failed = 2131886495;
        public static int home_ops_route_unavailable = 2131886496;
        public static int home_feed_detail_failed = 2131886459;
        public static int home_feed_detail_unavailable = 2131886460;
        public static int home_neighborhood_live = 2131886488;
        public static int home_neighborhood_live_pending = 2131886491;
        public static int home_neighborhood_live_desc = 2131886490;
        public static int home_neighborhood_live_action = 2131886489;
        public static int home_neighborhood_today_tools = 2131886493;
        public static int home_neighborhood_checklist = 2131886478;
        public static int home_neighborhood_checklist_complete = 2131886479;
        public static int home_neighborhood_checklist_remaining = 2131886485;
        public static int home_neighborhood_checklist_progress = 2131886484;
        public static int home_neighborhood_checklist_empty = 2131886480;
        public static int home_neighborhood_checklist_loading = 2131886483;
        public static int home_neighborhood_checklist_error = 2131886481;
        public static int home_neighborhood_checklist_gone = 2131886482;
        public static int home_neighborhood_calendar = 2131886476;
        public static int home_neighborhood_calendar_desc = 2131886477;
        public static int home_neighborhood_conversion = 2131886486;
        public static int home_neighborhood_conversion_desc = 2131886487;
        public static int home_neighborhood_retry = 2131886492;
        public static int home_neighborhood_assistant = 2131886475;

        private string() {
        }
    }

    public static final class color {
        public static int home_primary = 2131099858;
        public static int home_primary_dark = 2131099859;
        public static int home_soft_pink = 2131099862;
        public static int home_soft_blue = 2131099860;
        public static int home_soft_green = 2131099861;
        public static int home_soft_red = 2131099863;
        public static int home_background = 2131099852;
        public static int home_surface = 2131099864;
        public static int home_divider = 2131099853;
        public static int home_text_primary = 2131099868;
        public static int home_text_secondary = 2131099869;
        public static int home_neighborhood_secondary = 2131099856;
        public static int home_neighborhood_text = 2131099857;
        public static int home_tab_text_unselected = 2131099867;
        public static int home_tab_text_selected = 2131099866;
        public static int home_tab_text = 2131099865;
        public static int home_empty_icon_background = 2131099854;
        public static int home_empty_icon_foreground = 2131099855;

        private color() {
        }
    }

    public static final class dimen {
        public static int home_tab_list_horizontal_padding = 2131165404;
        public static int home_tab_item_width = 2131165403;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int home_goods_skin = 2131231088;
        public static int home_neighborhood_skin = 2131231107;
        public static int home_neighborhood_canvas = 2131231095;
        public static int home_neighborhood_home_canvas = 2131231099;
        public static int home_neighborhood_card = 2131231096;
        public static int home_neighborhood_banner = 2131231093;
        public static int home_neighborhood_live_card = 2131231102;
        public static int home_neighborhood_product_card = 2131231105;
        public static int home_neighborhood_live_badge = 2131231101;
        public static int home_neighborhood_live_pending_badge = 2131231104;
        public static int home_neighborhood_live_action = 2131231100;
        public static int home_neighborhood_live_dot = 2131231103;
        public static int home_neighborhood_checklist = 2131231097;
        public static int home_neighborhood_progress = 2131231106;
        public static int home_neighborhood_conversion = 2131231098;
        public static int home_neighborhood_calendar = 2131231094;
        public static int home_bg_search = 2131231080;
        public static int home_bg_banner = 2131231059;
        public static int home_bg_live = 2131231072;
        public static int home_bg_welfare = 2131231083;
        public static int home_bg_tab = 2131231081;
        public static int home_bg_root = 2131231079;
        public static int home_bg_top = 2131231082;
        public static int home_bg_feed_item = 2131231065;
        public static int home_bg_live_outline = 2131231076;
        public static int home_bg_welfare_pink = 2131231085;
        public static int home_bg_welfare_purple = 2131231086;
        public static int home_bg_welfare_yellow = 2131231087;
        public static int home_bg_welfare_green = 2131231084;
        public static int home_bg_live_notice = 2131231075;
        public static int home_bg_live_living_badge = 2131231074;
        public static int home_bg_live_watch_button = 2131231078;
        public static int home_bg_live_panel = 2131231077;
        public static int home_bg_live_bottom_scrim = 2131231073;
        public static int home_bg_function_panel = 2131231068;
        public static int home_bg_function_pink = 2131231069;
        public static int home_bg_function_purple = 2131231070;
        public static int home_bg_function_yellow = 2131231071;
        public static int home_bg_function_green = 2131231066;
        public static int home_bg_feature_floor_panel = 2131231061;
        public static int home_bg_feature_floor_entry = 2131231060;
        public static int home_bg_function_icon = 2131231067;
        public static int home_bg_feed_image = 2131231062;
        public static int home_bg_feed_image_bottom = 2131231063;
        public static int home_bg_feed_image_plain = 2131231064;
        public static int home_bg_avatar_placeholder = 2131231058;
        public static int home_ic_live_tv = 2131231091;
        public static int home_ic_header_welcome = 2131231090;
        public static int home_ic_tab_selected_indicator = 2131231092;
        public static int home_ic_feed_empty = 2131231089;

        private drawable() {
        }
    }

    public static final class id {
        public static int home_status_bar_background = 2131297149;
        public static int home_app_bar = 2131297109;
        public static int home_top_background = 2131297155;
        public static int home_header_list = 2131297127;
        public static int home_banner_list = 2131297111;
        public static int home_banner_image = 2131297110;
        public static int home_feature_floor_list = 2131297119;
        public static int home_feature_floor_entry_list = 2131297116;
        public static int home_feature_floor_entry_icon = 2131297115;
        public static int home_feature_floor_entry_bg = 2131297114;
        public static int home_feature_floor_entry_title = 2131297118;
        public static int home_feature_floor_entry_subtitle = 2131297117;
        public static int home_tab_pager = 2131297153;
        public static int home_tab_list = 2131297152;
        public static int home_tab_indicator = 2131297151;
        public static int home_tab_title = 2131297154;
        public static int home_tab_feed_list = 2131297150;
        public static int home_refresh_layout = 2131297147;
        public static int home_content_container = 2131297113;
        public static int home_blocking_error = 2131297112;
        public static int home_retry_action = 2131297148;
        public static int home_live_container = 2131297131;
        public static int home_live_cover = 2131297132;
        public static int home_live_living_badge = 2131297133;
        public static int home_live_living_card = 2131297134;
        public static int home_live_name = 2131297135;
        public static int home_live_pending_card = 2131297136;
        public static int home_live_pending_name = 2131297137;
        public static int home_live_watch_action = 2131297138;
        public static int assistant = 2131296392;
        public static int home_welcome_text = 2131297157;
        public static int home_user_avatar = 2131297156;
        public static int home_king_kong_list = 2131297129;
        public static int home_king_kong_icon = 2131297128;
        public static int home_king_kong_title = 2131297130;
        public static int home_feed_state_icon = 2131297123;
        public static int home_feed_state_progress = 2131297124;
        public static int home_feed_state_text = 2131297126;
        public static int home_feed_state_retry = 2131297125;
        public static int home_feed_load_progress = 2131297120;
        public static int home_feed_load_text = 2131297122;
        public static int home_feed_load_retry = 2131297121;
        public static int home_recommend_double = 2131297140;
        public static int home_recommend_double_top = 2131297142;
        public static int home_recommend_double_bottom = 2131297141;
        public static int home_recommend_triple = 2131297143;
        public static int home_recommend_triple_first = 2131297144;
        public static int home_recommend_triple_second = 2131297145;
        public static int home_recommend_triple_third = 2131297146;
        public static int home_recommend_carousel = 2131297139;
        public static int king_kongs = 2131297219;
        public static int content = 2131296776;
        public static int refresh = 2131298591;
        public static int retry = 2131298595;
        public static int scroll = 2131298647;
        public static int list = 2131298002;
        public static int login = 2131298022;
        public static int banner = 2131296470;
        public static int calendar = 2131296677;
        public static int date = 2131296958;
        public static int conversion = 2131296949;
        public static int checklist = 2131296699;
        public static int checklist_title = 2131296706;
        public static int checklist_status = 2131296705;
        public static int checklist_progress = 2131296703;
        public static int checklist_remaining = 2131296704;
        public static int checklist_item_1 = 2131296700;
        public static int checklist_item_2 = 2131296701;
        public static int checklist_item_3 = 2131296702;
        public static int image = 2131297167;
        public static int title = 2131298847;
        public static int subtitle = 2131298804;
        public static int price = 2131298564;
        public static int live_card = 2131298007;
        public static int live_card_shadow = 2131298008;
        public static int live_cover_container = 2131298011;
        public static int live_cover = 2131298010;
        public static int live_title = 2131298015;
        public static int live_subtitle = 2131298014;
        public static int live_badge = 2131298006;
        public static int live_action = 2131298005;
        public static int live_pending_badge = 2131298012;

        private id() {
        }
    }

    public static final class layout {
        public static int home_fragment = 2131493022;
        public static int home_goods_fragment = 2131493024;
        public static int home_goods_item = 2131493025;
        public static int home_neighborhood_fragment = 2131493039;
        public static int home_neighborhood_banner = 2131493038;
        public static int home_neighborhood_item_king_kong = 2131493040;
        public static int home_header = 2131493026;
        public static int home_fragment_tab_feed = 2131493023;
        public static int home_item_tab = 2131493037;
        public static int home_item_feature_floor = 2131493028;
        public static int home_item_feature_floor_entry = 2131493029;
        public static int home_item_banner = 2131493027;
        public static int home_item_king_kong = 2131493036;
        public static int home_item_feed_empty = 2131493030;
        public static int home_item_feed_load_state = 2131493031;
        public static int home_item_feed_recommend = 2131493032;
        public static int home_item_feed_recommend_carousel = 2131493033;
        public static int home_item_feed_recommend_double = 2131493034;
        public static int home_item_feed_recommend_triple = 2131493035;

        private layout() {
        }
    }

    public static final class style {
        public static int HomeFunctionCard = 2131951965;
        public static int HomeFunctionIcon = 2131951967;
        public static int HomeFunctionTextGroup = 2131951968;
        public static int HomeFunctionTitle = 2131951969;
        public static int HomeFunctionDesc = 2131951966;
        public static int HomeWelfareCard = 2131951971;
        public static int HomeNeighborhood_Text = 2131951970;
        public static int HomeFeedImageShape = 2131951964;
        public static int HomeFeedImageBottomShape = 2131951963;
        public static int HomeFeatureFloorEntryImageShape = 2131951962;

        private style() {
        }
    }
}
