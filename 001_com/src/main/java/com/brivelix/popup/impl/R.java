package com.brivelix.popup.impl;

@SuppressWarnings("all")
public final class R {
    private R() {
    }

    public static final class drawable {
        public static int popup_bg_cover_radius = 2131231718;

        public static int popup_bg_dialog_live = 2131231719;

        public static int popup_bg_enter_live_button = 2131231720;

        public static int popup_ic_dialog_close = 2131231721;

        public static int popup_ic_live_guide = 2131231722;

        public static int popup_ic_living_placeholder = 2131231723;

        private drawable() {
        }
    }

    public static final class id {
        public static int popup_live_close = 2131298553;

        public static int popup_live_cover = 2131298554;

        public static int popup_live_enter_button = 2131298555;

        public static int popup_live_guide = 2131298556;

        public static int popup_live_title = 2131298557;

        public static int popup_living_container = 2131298558;

        private id() {
        }
    }

    public static final class layout {
        public static int popup_dialog_live = 2131493406;

        private layout() {
        }
    }

    public static final class string {
        public static int popup_live_close_content_description = 2131886767;

        public static int popup_live_enter = 2131886768;

        public static int popup_live_title = 2131886769;

        private string() {
        }
    }
}
