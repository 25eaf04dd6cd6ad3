package com.fenverix.android.filemanager;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        public static final int backgroundColor = 0x7f010000;
        public static final int primaryTextColor = 0x7f010001;
        public static final int secondaryTextColor = 0x7f010002;
        public static final int keywords = 0x7f010003;
        public static final int refreshInterval = 0x7f010004;
    }
    public static final class color {
        public static final int blue=0x7f050003;
        public static final int class_green=0x7f050001;
        public static final int class_red=0x7f050002;
        public static final int text_color=0x7f050004;
        public static final int white=0x7f050000;
    }
    public static final class drawable {
        public static final int btn=0x7f020000;
        public static final int btn_down=0x7f020001;
        public static final int btn_focused=0x7f020002;
        public static final int btn_top=0x7f020003;
        public static final int btn_top_focused=0x7f020004;
        public static final int btn_top_up=0x7f020005;
        public static final int btn_up=0x7f020006;
        public static final int close=0x7f020007;
        public static final int file=0x7f020008;
        public static final int folder=0x7f020009;
        public static final int icon=0x7f02000a;
        public static final int img=0x7f02000b;
        public static final int menu_operation=0x7f02000c;
        public static final int menu_rate_app=0x7f02000d;
        public static final int menu_settings=0x7f02000e;
        public static final int music=0x7f02000f;
        public static final int pdf=0x7f020010;
        public static final int row_selector=0x7f020011;
        public static final int title=0x7f020012;
        public static final int txt=0x7f020013;
        public static final int video=0x7f020014;
        public static final int zip=0x7f020015;
    }
    public static final class id {
        public static final int back=0x7f080023;
        public static final int bookmark=0x7f080027;
        public static final int bookmark_list=0x7f080002;
        public static final int close=0x7f080021;
        public static final int details_item_panel=0x7f080005;
        public static final int file_details_list=0x7f08000d;
        public static final int file_grid=0x7f08000b;
        public static final int file_list=0x7f08000c;
        public static final int frame=0x7f08000a;
        public static final int grid_item_panel=0x7f080004;
        public static final int help=0x7f08002a;
        public static final int icon=0x7f080000;
        public static final int id_hold=0x7f08000f;
        public static final int info_label=0x7f08000e;
        public static final int list_item_panel=0x7f080009;
        public static final int menu_operation=0x7f08002c;
        public static final int menu_rate_app=0x7f08002e;
        public static final int menu_settings=0x7f08002d;
        public static final int modified_at=0x7f080006;
        public static final int multi_select=0x7f080024;
        public static final int name=0x7f080001;
        public static final int navigate_bar=0x7f080020;
        public static final int new_folder=0x7f080026;
        public static final int newfilename=0x7f080019;
        public static final int no_bookmarks_label=0x7f080003;
        public static final int operation=0x7f080025;
        public static final int props1_name=0x7f080010;
        public static final int props1_value=0x7f080011;
        public static final int props2_name=0x7f080012;
        public static final int props2_value=0x7f080013;
        public static final int props3_name=0x7f080014;
        public static final int props3_value=0x7f080015;
        public static final int props4_name=0x7f080016;
        public static final int props4_value=0x7f080017;
        public static final int sdcard_available=0x7f08001d;
        public static final int sdcard_total=0x7f08001b;
        public static final int sdcard_usage_bar=0x7f08001a;
        public static final int sdcard_usage_btn=0x7f08002b;
        public static final int sdcard_used=0x7f08001c;
        public static final int size=0x7f080007;
        public static final int sort=0x7f080029;
        public static final int text=0x7f080018;
        public static final int title_scroller=0x7f08001f;
        public static final int titler_bar=0x7f08001e;
        public static final int type=0x7f080008;
        public static final int up=0x7f080022;
        public static final int view=0x7f080028;
    }
    public static final class layout {
        public static final int bookmark_row_item=0x7f030000;
        public static final int bookmarks=0x7f030001;
        public static final int file_grid_item=0x7f030002;
        public static final int file_list_details_item=0x7f030003;
        public static final int file_list_item=0x7f030004;
        public static final int main=0x7f030005;
        public static final int properties=0x7f030006;
        public static final int rename_panel=0x7f030007;
        public static final int sdcard_usage=0x7f030008;
        public static final int title_bar=0x7f030009;
        public static final int tool_bar=0x7f03000a;
    }
    public static final class menu {
        public static final int menu=0x7f070000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    public static final class anim {
        public static final int fade=0x7f040000;
        public static final int layout_top_to_bottom_slide=0x7f040001;
        public static final int slide_top_to_bottom=0x7f040002;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
    };
}
