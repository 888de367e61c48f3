package com.galsarel.finditouthiddenfish;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static final int slide_in_up = 0x7f01002a;
        public static final int slide_out_up = 0x7f01002b;
    }

    public static final class color {
        private color() {}

        public static final int black = 0x7f050021;
        public static final int border_color = 0x7f050022;
        public static final int colorAccent = 0x7f050033;
        public static final int colorPrimaryDark = 0x7f050034;
        public static final int maincolor = 0x7f050216;
        public static final int purple_200 = 0x7f0502f4;
        public static final int purple_500 = 0x7f0502f5;
        public static final int purple_700 = 0x7f0502f6;
        public static final int teal_200 = 0x7f050303;
        public static final int teal_700 = 0x7f050304;
        public static final int white = 0x7f050307;
    }

    public static final class drawable {
        private drawable() {}

        public static final int b1 = 0x7f07007d;
        public static final int b10 = 0x7f07007e;
        public static final int b11 = 0x7f07007f;
        public static final int b12 = 0x7f070080;
        public static final int b13 = 0x7f070081;
        public static final int b14 = 0x7f070082;
        public static final int b15 = 0x7f070083;
        public static final int b16 = 0x7f070084;
        public static final int b17 = 0x7f070085;
        public static final int b18 = 0x7f070086;
        public static final int b19 = 0x7f070087;
        public static final int b2 = 0x7f070088;
        public static final int b20 = 0x7f070089;
        public static final int b3 = 0x7f07008a;
        public static final int b4 = 0x7f07008b;
        public static final int b5 = 0x7f07008c;
        public static final int b6 = 0x7f07008d;
        public static final int b7 = 0x7f07008e;
        public static final int b8 = 0x7f07008f;
        public static final int b9 = 0x7f070090;
        public static final int backgrounds_t = 0x7f070091;
        public static final int baglnn = 0x7f070092;
        public static final int bo1 = 0x7f070093;
        public static final int bo10 = 0x7f070094;
        public static final int bo100 = 0x7f070095;
        public static final int bo11 = 0x7f070096;
        public static final int bo12 = 0x7f070097;
        public static final int bo13 = 0x7f070098;
        public static final int bo14 = 0x7f070099;
        public static final int bo15 = 0x7f07009a;
        public static final int bo16 = 0x7f07009b;
        public static final int bo17 = 0x7f07009c;
        public static final int bo18 = 0x7f07009d;
        public static final int bo19 = 0x7f07009e;
        public static final int bo2 = 0x7f07009f;
        public static final int bo20 = 0x7f0700a0;
        public static final int bo21 = 0x7f0700a1;
        public static final int bo22 = 0x7f0700a2;
        public static final int bo23 = 0x7f0700a3;
        public static final int bo24 = 0x7f0700a4;
        public static final int bo25 = 0x7f0700a5;
        public static final int bo26 = 0x7f0700a6;
        public static final int bo27 = 0x7f0700a7;
        public static final int bo28 = 0x7f0700a8;
        public static final int bo29 = 0x7f0700a9;
        public static final int bo3 = 0x7f0700aa;
        public static final int bo30 = 0x7f0700ab;
        public static final int bo31 = 0x7f0700ac;
        public static final int bo32 = 0x7f0700ad;
        public static final int bo33 = 0x7f0700ae;
        public static final int bo34 = 0x7f0700af;
        public static final int bo35 = 0x7f0700b0;
        public static final int bo36 = 0x7f0700b1;
        public static final int bo37 = 0x7f0700b2;
        public static final int bo38 = 0x7f0700b3;
        public static final int bo39 = 0x7f0700b4;
        public static final int bo4 = 0x7f0700b5;
        public static final int bo40 = 0x7f0700b6;
        public static final int bo41 = 0x7f0700b7;
        public static final int bo42 = 0x7f0700b8;
        public static final int bo43 = 0x7f0700b9;
        public static final int bo44 = 0x7f0700ba;
        public static final int bo45 = 0x7f0700bb;
        public static final int bo46 = 0x7f0700bc;
        public static final int bo47 = 0x7f0700bd;
        public static final int bo48 = 0x7f0700be;
        public static final int bo49 = 0x7f0700bf;
        public static final int bo5 = 0x7f0700c0;
        public static final int bo50 = 0x7f0700c1;
        public static final int bo51 = 0x7f0700c2;
        public static final int bo52 = 0x7f0700c3;
        public static final int bo53 = 0x7f0700c4;
        public static final int bo54 = 0x7f0700c5;
        public static final int bo55 = 0x7f0700c6;
        public static final int bo56 = 0x7f0700c7;
        public static final int bo57 = 0x7f0700c8;
        public static final int bo58 = 0x7f0700c9;
        public static final int bo59 = 0x7f0700ca;
        public static final int bo6 = 0x7f0700cb;
        public static final int bo60 = 0x7f0700cc;
        public static final int bo61 = 0x7f0700cd;
        public static final int bo62 = 0x7f0700ce;
        public static final int bo63 = 0x7f0700cf;
        public static final int bo64 = 0x7f0700d0;
        public static final int bo65 = 0x7f0700d1;
        public static final int bo66 = 0x7f0700d2;
        public static final int bo67 = 0x7f0700d3;
        public static final int bo68 = 0x7f0700d4;
        public static final int bo69 = 0x7f0700d5;
        public static final int bo7 = 0x7f0700d6;
        public static final int bo70 = 0x7f0700d7;
        public static final int bo71 = 0x7f0700d8;
        public static final int bo72 = 0x7f0700d9;
        public static final int bo73 = 0x7f0700da;
        public static final int bo74 = 0x7f0700db;
        public static final int bo75 = 0x7f0700dc;
        public static final int bo76 = 0x7f0700dd;
        public static final int bo77 = 0x7f0700de;
        public static final int bo78 = 0x7f0700df;
        public static final int bo79 = 0x7f0700e0;
        public static final int bo8 = 0x7f0700e1;
        public static final int bo80 = 0x7f0700e2;
        public static final int bo81 = 0x7f0700e3;
        public static final int bo82 = 0x7f0700e4;
        public static final int bo83 = 0x7f0700e5;
        public static final int bo84 = 0x7f0700e6;
        public static final int bo85 = 0x7f0700e7;
        public static final int bo86 = 0x7f0700e8;
        public static final int bo87 = 0x7f0700e9;
        public static final int bo88 = 0x7f0700ea;
        public static final int bo89 = 0x7f0700eb;
        public static final int bo9 = 0x7f0700ec;
        public static final int bo90 = 0x7f0700ed;
        public static final int bo91 = 0x7f0700ee;
        public static final int bo92 = 0x7f0700ef;
        public static final int bo93 = 0x7f0700f0;
        public static final int bo94 = 0x7f0700f1;
        public static final int bo95 = 0x7f0700f2;
        public static final int bo96 = 0x7f0700f3;
        public static final int bo97 = 0x7f0700f4;
        public static final int bo98 = 0x7f0700f5;
        public static final int bo99 = 0x7f0700f6;
        public static final int border_circle = 0x7f0700f7;
        public static final int border_rect = 0x7f0700f8;
        public static final int bottom_bg = 0x7f0700f9;
        public static final int bottom_strip = 0x7f0700fa;
        public static final int congrats_animation = 0x7f070116;
        public static final int dialog_btn_blue = 0x7f07011c;
        public static final int dialog_btn_red = 0x7f07011d;
        public static final int editn = 0x7f07011e;
        public static final int finalround = 0x7f07011f;
        public static final int ic_back = 0x7f070125;
        public static final int ic_baseline_error_24 = 0x7f070126;
        public static final int ic_launcher_background = 0x7f07012a;
        public static final int ic_launcher_foreground = 0x7f07012b;
        public static final int ic_start = 0x7f070134;
        public static final int ic_times_up = 0x7f070135;
        public static final int icbackn = 0x7f070136;
        public static final int icokn = 0x7f070137;
        public static final int lastpageshare = 0x7f070138;
        public static final int priv = 0x7f070182;
        public static final int rates = 0x7f070183;
        public static final int top_bg = 0x7f070187;
    }

    public static final class font {
        private font() {}

        public static final int commando = 0x7f080000;
        public static final int micross = 0x7f080001;
        public static final int style = 0x7f080002;
    }

    public static final class id {
        private id() {}

        public static final int ad_advertiser = 0x7f090046;
        public static final int ad_app_icon = 0x7f090047;
        public static final int ad_body = 0x7f090048;
        public static final int ad_call_to_action = 0x7f090049;
        public static final int ad_headline = 0x7f09004a;
        public static final int ad_media = 0x7f09004b;
        public static final int ad_price = 0x7f09004d;
        public static final int ad_stars = 0x7f09004e;
        public static final int ad_store = 0x7f09004f;
        public static final int ad_view = 0x7f090050;
        public static final int add_fragment = 0x7f090052;
        public static final int back_btn = 0x7f090065;
        public static final int bbr = 0x7f090069;
        public static final int bottom = 0x7f09006f;
        public static final int btn1 = 0x7f090079;
        public static final int container = 0x7f090094;
        public static final int final_score = 0x7f0900d5;
        public static final int fl_adplaceholderexit = 0x7f0900dc;
        public static final int heighest_score = 0x7f0900ee;
        public static final int hint_image = 0x7f0900f0;
        public static final int imageView2 = 0x7f0900fc;
        public static final int imgBack = 0x7f0900fd;
        public static final int imgOk = 0x7f0900fe;
        public static final int item_sticker = 0x7f090106;
        public static final int linear1 = 0x7f090113;
        public static final int next_btn = 0x7f09015e;
        public static final int no_btn = 0x7f090161;
        public static final int ontouch_id = 0x7f090170;
        public static final int privacy_policy = 0x7f090184;
        public static final int progress = 0x7f090185;
        public static final int progressBar3 = 0x7f090186;
        public static final int rate_us = 0x7f09018a;
        public static final int recycler_view = 0x7f09018e;
        public static final int retry = 0x7f09018f;
        public static final int score_h = 0x7f09019c;
        public static final int score_highest = 0x7f09019d;
        public static final int score_hint = 0x7f09019e;
        public static final int score_top = 0x7f09019f;
        public static final int score_total = 0x7f0901a0;
        public static final int share = 0x7f0901c3;
        public static final int start = 0x7f0901df;
        public static final int textView = 0x7f0901ff;
        public static final int time_remaining = 0x7f09020b;
        public static final int timer_hint = 0x7f09020c;
        public static final int top_border = 0x7f090213;
        public static final int yes_btn = 0x7f090235;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_game = 0x7f0c001c;
        public static final int activity_offbg = 0x7f0c001d;
        public static final int activity_splash = 0x7f0c001e;
        public static final int activity_start = 0x7f0c001f;
        public static final int ad_unified = 0x7f0c0020;
        public static final int congrats = 0x7f0c0024;
        public static final int exit_dialog = 0x7f0c0035;
        public static final int fragment_game = 0x7f0c0036;
        public static final int gallery = 0x7f0c0037;
        public static final int native_exit = 0x7f0c006d;
        public static final int retry_layout = 0x7f0c0075;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 0x7f0d0000;
        public static final int ic_launcher_round = 0x7f0d0001;
        public static final int icon = 0x7f0d0002;
    }

    public static final class raw {
        private raw() {}

        public static final int congrat_voice = 0x7f0f0000;
        public static final int good_one = 0x7f0f0001;
    }

    public static final class string {
        private string() {}

        public static final int admob_app_id = 0x7f10001b;
        public static final int app_name = 0x7f10001d;
        public static final int interstial = 0x7f100046;
        public static final int nativeid = 0x7f1000ae;
        public static final int openad = 0x7f1000b9;
    }

    public static final class style {
        private style() {}

        public static final int AppTheme = 0x7f110009;
        public static final int AppTheme_AdAttribution = 0x7f11000a;
        public static final int Theme_AppCompat_Light_NoActionBar_FullScreen = 0x7f110219;
        public static final int Theme_FindItOutHidden = 0x7f110221;
    }

    public static final class xml {
        private xml() {}

        public static final int backup_rules = 0x7f130000;
        public static final int data_extraction_rules = 0x7f130001;
    }
}
