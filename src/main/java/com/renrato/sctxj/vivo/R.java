package com.renrato.sctxj.vivo;

public final class R {

    public static final class bool {
        public static final int admob_test = 0x7f010000;
        public static final int connect_games = 0x7f010001;
        public static final int show_admob = 0x7f010002;
    }


    public static final class drawable {
        public static final int bg = 0x7f020000;
        public static final int bg_close_btn = 0x7f020001;
        public static final int bg_detail_btn = 0x7f020002;
        public static final int bg_install_btn = 0x7f020003;
        public static final int ic_launcher = 0x7f020004;
        public static final int tiaoguo = 0x7f020005;
        public static final int tiaoguo_1 = 0x7f020006;
    }           

    public static final class id {
        public static final int admob = 0x7f030000;
        public static final int app = 0x7f030001;
        public static final int app_ad_logo = 0x7f030002;
        public static final int app_bg = 0x7f030003;
        public static final int app_desc_view = 0x7f030004;
        public static final int app_icon_view = 0x7f030005;
        public static final int app_layout = 0x7f030006;
        public static final int app_title_view = 0x7f030007;
        public static final int img_poster = 0x7f030008;
        public static final int install_btn = 0x7f030009;
        public static final int root = 0x7f03000a;
        public static final int website_ad_layout = 0x7f03000b;
        public static final int website_ad_logo = 0x7f03000c;
    }

    public static final class layout {
        public static final int activity_native_ad = 0x7f040000;
        public static final int main = 0x7f040001;
    }

    public static final class mipmap {
        public static final int ad_logo_img = 0x7f050000;
        public static final int ic_launcher = 0x7f050001;
        public static final int ic_launcher_round = 0x7f050002;
        public static final int install_bn_normal_bg_img = 0x7f050003;
        public static final int install_bn_pressed_bg_img = 0x7f050004;
        public static final int vivo_module_biz_ui_interstitial_detail_bn_normal = 0x7f050005;
        public static final int vivo_module_biz_ui_interstitial_detail_bn_pressed = 0x7f050006;
    }

    public static final class string {
        public static final int adMob_banner = 0x7f060000;
        public static final int adMob_interstitial = 0x7f060001;
        public static final int app_id = 0x7f060002;
        public static final int app_name = 0x7f060003;
        public static final int leaderboard = 0x7f060004;
    }

    public static final class style {
        public static final int GdxTheme = 0x7f070000;
    }

    public static final class xml {
        public static final int bd_file_paths = 0x7f080000;
        public static final int gdt_file_path = 0x7f080001;
    }

}
