package com.jh.health2;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int colorAccent = 0x7f060029;
        public static int colorBlue = 0x7f06002a;
        public static int colorPrimary = 0x7f060032;
        public static int colorPrimaryDark = 0x7f060033;
    }
    public static final class dimen {
        private dimen() {}
        public static int widget_margin = 0x7f0700a1;
    }
    public static final class drawable {
        private drawable() {}
        public static int app_icon = 0x7f080051;
        public static int appbg = 0x7f080052;
        public static int background_btn = 0x7f080053;
        public static int background_button = 0x7f080054;
        public static int background_button_cancle = 0x7f080055;
        public static int background_button_dk = 0x7f080056;
        public static int background_button_drug = 0x7f080057;
        public static int background_button_drugs = 0x7f080058;
        public static int background_button_rectangle = 0x7f080059;
        public static int bgdrug = 0x7f08005a;
        public static int ble_connect = 0x7f08005b;
        public static int border_with_shadow = 0x7f08005c;
        public static int btn_blue_normal = 0x7f08005d;
        public static int btn_blue_pressed = 0x7f08005e;
        public static int btn_blue_selector = 0x7f08005f;
        public static int btn_wite_normal = 0x7f080068;
        public static int btn_wite_press = 0x7f080069;
        public static int btn_wite_selector = 0x7f08006a;
        public static int em_hw_sb = 0x7f08006c;
        public static int empty = 0x7f08006d;
        public static int eq_empty = 0x7f08006e;
        public static int hw_h9d20 = 0x7f080070;
        public static int hw_hd_sb = 0x7f080071;
        public static int hw_sh = 0x7f080072;
        public static int hw_sh_sb = 0x7f080073;
        public static int ic_launcher_background = 0x7f080074;
        public static int ic_launcher_foreground = 0x7f080075;
        public static int jt_right = 0x7f080076;
        public static int loading_ios = 0x7f080077;
        public static int progress_bar_circle = 0x7f080085;
        public static int push = 0x7f080087;
        public static int push_small = 0x7f080088;
        public static int refresh = 0x7f08008b;
        public static int refreshn = 0x7f08008c;
        public static int showdom = 0x7f08009a;
        public static int xzjbg = 0x7f08009d;
    }
    public static final class id {
        private id() {}
        public static int appwidget_text = 0x7f090048;
        public static int bt_refresh_w = 0x7f090057;
        public static int btn = 0x7f09005b;
        public static int btnAdd = 0x7f09005c;
        public static int btnAgree = 0x7f09005d;
        public static int btnCancel = 0x7f09005e;
        public static int btnConnect = 0x7f09005f;
        public static int btnSearch = 0x7f090060;
        public static int btn_agree = 0x7f090061;
        public static int btn_empty = 0x7f090062;
        public static int btn_reject = 0x7f090063;
        public static int dk_button = 0x7f090082;
        public static int ivBack = 0x7f0900a6;
        public static int ivClose = 0x7f0900a7;
        public static int ivDesc = 0x7f0900a8;
        public static int ivEmpty = 0x7f0900a9;
        public static int ivEmptyHw = 0x7f0900aa;
        public static int listView = 0x7f0900b3;
        public static int ll_right = 0x7f0900b6;
        public static int main = 0x7f0900b7;
        public static int pbCircle = 0x7f0900d9;
        public static int premissionRl = 0x7f0900dd;
        public static int progressBar = 0x7f0900e3;
        public static int progressBarApk = 0x7f0900e4;
        public static int progressCircular = 0x7f0900e5;
        public static int rlBar = 0x7f0900fb;
        public static int rlBg = 0x7f0900fc;
        public static int rlEqHD = 0x7f0900fd;
        public static int rlEqSH = 0x7f0900fe;
        public static int rlEqu = 0x7f0900ff;
        public static int rlTitle = 0x7f090100;
        public static int rl_empty = 0x7f090101;
        public static int shape_bacground_drug = 0x7f090116;
        public static int stack_view = 0x7f090126;
        public static int swipe_refresh = 0x7f090130;
        public static int textView1 = 0x7f090143;
        public static int tvBleMac = 0x7f090151;
        public static int tvBleName = 0x7f090152;
        public static int tvConnState = 0x7f090153;
        public static int tvDescDetail = 0x7f090154;
        public static int tvDescTitle = 0x7f090155;
        public static int tvFailDetail = 0x7f090156;
        public static int tvFailTitle = 0x7f090157;
        public static int tvName = 0x7f090158;
        public static int tvPow = 0x7f090159;
        public static int tv_content = 0x7f09015a;
        public static int tv_dosage = 0x7f09015b;
        public static int tv_item = 0x7f09015d;
        public static int tv_permission_info = 0x7f09015e;
        public static int tv_title = 0x7f09015f;
        public static int tv_title2 = 0x7f090160;
        public static int tv_titleDesc = 0x7f090161;
        public static int web_filechooser = 0x7f09016d;
        public static int widget_text = 0x7f09016e;
    }
    public static final class layout {
        private layout() {}
        public static int activity_app_enter_welcome = 0x7f0c001c;
        public static int activity_ble = 0x7f0c001d;
        public static int activity_ble_bind_list = 0x7f0c001e;
        public static int activity_ble_connect = 0x7f0c001f;
        public static int activity_ble_search = 0x7f0c0020;
        public static int activity_ble_select = 0x7f0c0021;
        public static int activity_main = 0x7f0c0022;
        public static int custom_list_item = 0x7f0c0024;
        public static int dialog_privacy = 0x7f0c0025;
        public static int item_empty = 0x7f0c0026;
        public static int item_record = 0x7f0c0027;
        public static int layout_dialog = 0x7f0c0028;
        public static int layout_listview_search_item = 0x7f0c0029;
        public static int new_app_widget = 0x7f0c002a;
        public static int widget_layout = 0x7f0c0040;
        public static int widget_layouts = 0x7f0c0041;
        public static int widget_layouttest = 0x7f0c0042;
        public static int widget_layouttest2 = 0x7f0c0043;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0d0006;
        public static int ic_launcher_mjk = 0x7f0d0008;
    }
    public static final class string {
        private string() {}
        public static int add_widget = 0x7f0e001f;
        public static int app_name_mjg = 0x7f0e0022;
        public static int appwidget_text = 0x7f0e0023;
    }
    public static final class style {
        private style() {}
        public static int AppTheme = 0x7f0f0005;
        public static int Theme_AudioDialog = 0x7f0f0116;
    }
    public static final class xml {
        private xml() {}
        public static int file_paths = 0x7f110000;
        public static int widget_info = 0x7f110001;
        public static int widget_infos = 0x7f110002;
    }
}
