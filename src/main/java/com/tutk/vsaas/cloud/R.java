package com.tutk.vsaas.cloud;

public final class R {
    public static final class anim {
        public static final int vsaas_bottombar_slide_hide=0x7f040006;
        public static final int vsaas_bottombar_slide_show=0x7f040007;
        public static final int vsaas_fade_in=0x7f040008;
        public static final int vsaas_fade_out=0x7f040009;
        public static final int vsaas_loading=0x7f04000a;
        public static final int vsaas_settingswindow_in_anim=0x7f04000b;
        public static final int vsaas_settingswindow_out_anim=0x7f04000c;
        public static final int vsaas_topbar_slide_hide=0x7f04000d;
        public static final int vsaas_topbar_slide_show=0x7f04000e;
    }
    public static final class array {
        public static final int vsaas_event_type=0x7f0b0000;
    }
    public static final class attr {
        public static final int layoutManager=0x7f010014;
        public static final int spanCount=0x7f010015;
        public static final int reverseLayout=0x7f010016;
        public static final int stackFromEnd=0x7f010017;
        public static final int mode=0x7f010066;
        public static final int viewAbove=0x7f010067;
        public static final int viewBehind=0x7f010068;
        public static final int behindOffset=0x7f010069;
        public static final int behindWidth=0x7f01006a;
        public static final int behindScrollScale=0x7f01006b;
        public static final int touchModeAbove=0x7f01006c;
        public static final int touchModeBehind=0x7f01006d;
        public static final int shadowDrawable=0x7f01006e;
        public static final int shadowWidth=0x7f01006f;
        public static final int fadeEnabled=0x7f010070;
        public static final int fadeDegree=0x7f010071;
        public static final int selectorEnabled=0x7f010072;
        public static final int selectorDrawable=0x7f010073;
        public static final int scale_space=0x7f010074;
        public static final int timetext_size=0x7f010075;
        public static final int timetext_offset=0x7f010076;
        public static final int timetext_color=0x7f010079;
        public static final int pointer_color=0x7f010078;
        public static final int background_color=0x7f010077;
        public static final int fulltime_block_color=0x7f01007a;
        public static final int motion_block_color=0x7f01007b;
        public static final int left_arrow=0x7f01007c;
        public static final int right_arrow=0x7f01007d;
        public static final int text_size=0x7f01007e;
        public static final int highlight_text_size=0x7f01007f;
        public static final int text_color=0x7f010080;
        public static final int highlight_text_color=0x7f010081;
        public static final int select_txt_color=0x7f010096;
        public static final int un_select_txt_color=0x7f010097;
        public static final int select_item_color=0x7f010098;
        public static final int un_select_item_color=0x7f010099;
        public static final int select_text_size=0x7f01009a;
        public static final int un_select_text_size=0x7f01009b;
    }
    public static final class color {
        public static final int bg_hightlight=0x7f0c0016;
        public static final int bg_tip=0x7f0c0019;
        public static final int bg_toolbar=0x7f0c001c;
        public static final int black=0x7f0c0026;
        public static final int colorAccent=0x7f0c002f;
        public static final int colorPrimary=0x7f0c0030;
        public static final int colorPrimaryDark=0x7f0c0031;
        public static final int color_actionbar=0x7f0c0032;
        public static final int color_bg=0x7f0c0033;
        public static final int color_dialog=0x7f0c0036;
        public static final int color_dialog_ok_cancel=0x7f0c0037;
        public static final int color_gray=0x7f0c0039;
        public static final int color_hint_white=0x7f0c003a;
        public static final int color_mask=0x7f0c003b;
        public static final int color_orange=0x7f0c003c;
        public static final int color_text_add=0x7f0c003e;
        public static final int qrcode_color_possible_result_points=0x7f0c005b;
        public static final int qrcode_color_result_view=0x7f0c005c;
        public static final int qrcode_color_viewfinder_frame=0x7f0c005d;
        public static final int qrcode_color_viewfinder_laser=0x7f0c005e;
        public static final int qrcode_color_viewfinder_mask=0x7f0c005f;
        public static final int qrcode_color_white=0x7f0c0060;
        public static final int red=0x7f0c0062;
        public static final int transparent=0x7f0c006a;
        public static final int white=0x7f0c007b;
    }
    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame=0x7f07002f;
        public static final int item_touch_helper_swipe_escape_max_velocity=0x7f070030;
        public static final int item_touch_helper_swipe_escape_velocity=0x7f070031;
        public static final int select_text_size=0x7f070032;
        public static final int timeline_pointer_thick=0x7f070036;
        public static final int timeline_scale_space=0x7f070037;
        public static final int timeline_time_offset=0x7f070038;
        public static final int timeline_timetext_size=0x7f070039;
        public static final int timelinepicker_text_size=0x7f07003a;
        public static final int un_select_text_size=0x7f07003f;
    }
    public static final class drawable {
        public static final int vsaas_animation=0x7f020159;
        public static final int vsaas_bg_actionbar=0x7f02015a;
        public static final int vsaas_bg_devicelist_footer=0x7f02015b;
        public static final int vsaas_bg_dialog_gray=0x7f02015c;
        public static final int vsaas_bg_dialog_ok_cancel=0x7f02015d;
        public static final int vsaas_bg_dialog_white=0x7f02015e;
        public static final int vsaas_bg_eventlist_h=0x7f02015f;
        public static final int vsaas_bg_eventlist_n=0x7f020160;
        public static final int vsaas_bg_oval_panel=0x7f020161;
        public static final int vsaas_bg_playback_seekbar=0x7f020162;
        public static final int vsaas_bg_seekbar=0x7f020163;
        public static final int vsaas_bg_seekbar_progress=0x7f020164;
        public static final int vsaas_bg_seekbar_thumb=0x7f020165;
        public static final int vsaas_btn_account_h=0x7f020166;
        public static final int vsaas_btn_account_n=0x7f020167;
        public static final int vsaas_btn_account_selector=0x7f020168;
        public static final int vsaas_btn_add_device_switch=0x7f020169;
        public static final int vsaas_btn_add_h=0x7f02016a;
        public static final int vsaas_btn_add_n=0x7f02016b;
        public static final int vsaas_btn_archive_h=0x7f02016c;
        public static final int vsaas_btn_archive_n=0x7f02016d;
        public static final int vsaas_btn_archive_selector=0x7f02016e;
        public static final int vsaas_btn_defaultvideo_selector=0x7f02016f;
        public static final int vsaas_btn_download_h=0x7f020170;
        public static final int vsaas_btn_download_n=0x7f020171;
        public static final int vsaas_btn_download_selector=0x7f020172;
        public static final int vsaas_btn_event_h=0x7f020173;
        public static final int vsaas_btn_event_n=0x7f020174;
        public static final int vsaas_btn_event_play_h=0x7f020175;
        public static final int vsaas_btn_event_play_n=0x7f020176;
        public static final int vsaas_btn_event_selector=0x7f020177;
        public static final int vsaas_btn_eventlist_selector=0x7f020178;
        public static final int vsaas_btn_fullscreen_h=0x7f020179;
        public static final int vsaas_btn_fullscreen_n=0x7f02017a;
        public static final int vsaas_btn_fullscreen_selector=0x7f02017b;
        public static final int vsaas_btn_gonext_h=0x7f02017c;
        public static final int vsaas_btn_gonext_n=0x7f02017d;
        public static final int vsaas_btn_gonext_selector=0x7f02017e;
        public static final int vsaas_btn_manual_h=0x7f02017f;
        public static final int vsaas_btn_manual_n=0x7f020180;
        public static final int vsaas_btn_manual_selector=0x7f020181;
        public static final int vsaas_btn_pause_selector=0x7f020182;
        public static final int vsaas_btn_play_selector=0x7f020183;
        public static final int vsaas_btn_qrcode_h=0x7f020184;
        public static final int vsaas_btn_qrcode_n=0x7f020185;
        public static final int vsaas_btn_qrcode_selector=0x7f020186;
        public static final int vsaas_btn_refresh_h=0x7f020187;
        public static final int vsaas_btn_refresh_n=0x7f020188;
        public static final int vsaas_btn_refresh_selector=0x7f020189;
        public static final int vsaas_btn_return_h=0x7f02018a;
        public static final int vsaas_btn_return_n=0x7f02018b;
        public static final int vsaas_btn_return_selector=0x7f02018c;
        public static final int vsaas_btn_save_d=0x7f02018d;
        public static final int vsaas_btn_save_h=0x7f02018e;
        public static final int vsaas_btn_save_n=0x7f02018f;
        public static final int vsaas_btn_save_selector=0x7f020190;
        public static final int vsaas_btn_search_d=0x7f020191;
        public static final int vsaas_btn_search_h=0x7f020192;
        public static final int vsaas_btn_search_n=0x7f020193;
        public static final int vsaas_btn_search_selector=0x7f020194;
        public static final int vsaas_btn_see_h=0x7f020195;
        public static final int vsaas_btn_see_n=0x7f020196;
        public static final int vsaas_btn_selcet_d=0x7f020197;
        public static final int vsaas_btn_selcet_n=0x7f020198;
        public static final int vsaas_btn_setting_d=0x7f020199;
        public static final int vsaas_btn_setting_h=0x7f02019a;
        public static final int vsaas_btn_setting_n=0x7f02019b;
        public static final int vsaas_btn_setting_selector=0x7f02019c;
        public static final int vsaas_btn_settings_item=0x7f02019d;
        public static final int vsaas_btn_trash_h=0x7f02019e;
        public static final int vsaas_btn_trash_n=0x7f02019f;
        public static final int vsaas_btn_trash_selector=0x7f0201a0;
        public static final int vsaas_btn_videodelete_h=0x7f0201a1;
        public static final int vsaas_btn_videodelete_n=0x7f0201a2;
        public static final int vsaas_btn_videodelete_selector=0x7f0201a3;
        public static final int vsaas_btn_videodown_h=0x7f0201a4;
        public static final int vsaas_btn_videodown_n=0x7f0201a5;
        public static final int vsaas_btn_videodown_selector=0x7f0201a6;
        public static final int vsaas_btn_videoplay_h=0x7f0201a7;
        public static final int vsaas_btn_videoplay_n=0x7f0201a8;
        public static final int vsaas_btn_videoplay_selector=0x7f0201a9;
        public static final int vsaas_btn_videostop_h=0x7f0201aa;
        public static final int vsaas_btn_videostop_n=0x7f0201ab;
        public static final int vsaas_btn_videostop_selector=0x7f0201ac;
        public static final int vsaas_ic_add_cloud=0x7f0201ad;
        public static final int vsaas_ic_connectionfailed=0x7f0201ae;
        public static final int vsaas_ic_defaultvideo_h=0x7f0201af;
        public static final int vsaas_ic_defaultvideo_n=0x7f0201b0;
        public static final int vsaas_ic_event_alarm=0x7f0201b1;
        public static final int vsaas_ic_fulltime_n=0x7f0201b2;
        public static final int vsaas_ic_loading_1=0x7f0201b3;
        public static final int vsaas_ic_loading_10=0x7f0201b4;
        public static final int vsaas_ic_loading_2=0x7f0201b5;
        public static final int vsaas_ic_loading_3=0x7f0201b6;
        public static final int vsaas_ic_loading_4=0x7f0201b7;
        public static final int vsaas_ic_loading_5=0x7f0201b8;
        public static final int vsaas_ic_loading_6=0x7f0201b9;
        public static final int vsaas_ic_loading_7=0x7f0201ba;
        public static final int vsaas_ic_loading_8=0x7f0201bb;
        public static final int vsaas_ic_loading_9=0x7f0201bc;
        public static final int vsaas_ic_lv_left_n=0x7f0201bd;
        public static final int vsaas_ic_lv_right_n=0x7f0201be;
        public static final int vsaas_ic_motiondetect_n=0x7f0201bf;
        public static final int vsaas_ic_noplayback=0x7f0201c0;
        public static final int vsaas_ic_noresult=0x7f0201c1;
        public static final int vsaas_ic_timer=0x7f0201c2;
        public static final int vsaas_playback_btn_pause_h=0x7f0201c3;
        public static final int vsaas_playback_btn_pause_n=0x7f0201c4;
        public static final int vsaas_timeline_scale_large=0x7f0201c5;
        public static final int vsaas_timeline_scale_small=0x7f0201c6;
        public static final int vsaas_timelinepicker_default_arrow=0x7f0201c7;
        public static final int vsaas_timelinepicker_highlight=0x7f0201c8;
    }
    public static final class id {
        public static final int bar_image=0x7f0d01a0;
        public static final int bar_left_btn=0x7f0d0199;
        public static final int bar_left_btn_image=0x7f0d019f;
        public static final int bar_right_btn=0x7f0d012f;
        public static final int bar_right_btn_image=0x7f0d019e;
        public static final int bar_text=0x7f0d012e;
        public static final int btnCancel=0x7f0d0073;
        public static final int btnOK=0x7f0d0074;
        public static final int btnPos0=0x7f0d0205;
        public static final int btnPos1=0x7f0d0207;
        public static final int btnPos10=0x7f0d0219;
        public static final int btnPos11=0x7f0d021b;
        public static final int btnPos12=0x7f0d021d;
        public static final int btnPos13=0x7f0d021f;
        public static final int btnPos14=0x7f0d0221;
        public static final int btnPos15=0x7f0d0223;
        public static final int btnPos16=0x7f0d0225;
        public static final int btnPos17=0x7f0d0227;
        public static final int btnPos18=0x7f0d0229;
        public static final int btnPos19=0x7f0d022b;
        public static final int btnPos2=0x7f0d0209;
        public static final int btnPos20=0x7f0d022d;
        public static final int btnPos21=0x7f0d022f;
        public static final int btnPos22=0x7f0d0231;
        public static final int btnPos23=0x7f0d0233;
        public static final int btnPos24=0x7f0d0235;
        public static final int btnPos25=0x7f0d0237;
        public static final int btnPos26=0x7f0d0239;
        public static final int btnPos27=0x7f0d023b;
        public static final int btnPos28=0x7f0d023d;
        public static final int btnPos29=0x7f0d023f;
        public static final int btnPos3=0x7f0d020b;
        public static final int btnPos30=0x7f0d0241;
        public static final int btnPos31=0x7f0d0243;
        public static final int btnPos32=0x7f0d0245;
        public static final int btnPos33=0x7f0d0247;
        public static final int btnPos34=0x7f0d0249;
        public static final int btnPos35=0x7f0d024b;
        public static final int btnPos36=0x7f0d024d;
        public static final int btnPos37=0x7f0d024f;
        public static final int btnPos38=0x7f0d0251;
        public static final int btnPos39=0x7f0d0253;
        public static final int btnPos4=0x7f0d020d;
        public static final int btnPos40=0x7f0d0255;
        public static final int btnPos41=0x7f0d0257;
        public static final int btnPos5=0x7f0d020f;
        public static final int btnPos6=0x7f0d0211;
        public static final int btnPos7=0x7f0d0213;
        public static final int btnPos8=0x7f0d0215;
        public static final int btnPos9=0x7f0d0217;
        public static final int btnStartDate=0x7f0d0183;
        public static final int btnStartTime=0x7f0d0184;
        public static final int btnStopDate=0x7f0d0185;
        public static final int btnStopTime=0x7f0d0186;
        public static final int btn_add_device=0x7f0d01d1;
        public static final int btn_archive=0x7f0d01ef;
        public static final int btn_back=0x7f0d00dc;
        public static final int btn_delete=0x7f0d01db;
        public static final int btn_download=0x7f0d01d9;
        public static final int btn_event=0x7f0d01ee;
        public static final int btn_fullscreen=0x7f0d01c5;
        public static final int btn_left=0x7f0d00cb;
        public static final int btn_manual=0x7f0d00e0;
        public static final int btn_play_ctrl=0x7f0d01da;
        public static final int btn_qrcode=0x7f0d01b6;
        public static final int btn_right=0x7f0d01ea;
        public static final int btn_see=0x7f0d01a7;
        public static final int btn_serach=0x7f0d01c8;
        public static final int btn_setting=0x7f0d01ba;
        public static final int btn_single=0x7f0d01ed;
        public static final int btn_wheelSearch_cancel=0x7f0d01b3;
        public static final int btn_wheelSearch_ok=0x7f0d01b4;
        public static final int calendarView=0x7f0d01e0;
        public static final int customWheelView=0x7f0d01b5;
        public static final int edit_change_name=0x7f0d01e2;
        public static final int edt_confirm_password=0x7f0d01ac;
        public static final int edt_new_password=0x7f0d01ab;
        public static final int edt_nick_name=0x7f0d01a8;
        public static final int edt_old_password=0x7f0d01aa;
        public static final int edt_password=0x7f0d01a6;
        public static final int edt_uid=0x7f0d01a5;
        public static final int fullscreen=0x7f0d0035;
        public static final int image_btn_tips=0x7f0d01cd;
        public static final int image_loading=0x7f0d01be;
        public static final int image_no_video=0x7f0d01c3;
        public static final int image_retry=0x7f0d01b0;
        public static final int image_view=0x7f0d01fe;
        public static final int imgPlay=0x7f0d01f9;
        public static final int imgThumb=0x7f0d01f8;
        public static final int imgType=0x7f0d01f6;
        public static final int item_touch_helper_previous_elevation=0x7f0d000c;
        public static final int layout=0x7f0d0136;
        public static final int layoutDate=0x7f0d01f1;
        public static final int layoutEvent=0x7f0d0080;
        public static final int layoutThumb=0x7f0d01f7;
        public static final int layoutType=0x7f0d01f4;
        public static final int layout_add=0x7f0d0200;
        public static final int layout_add_local_device=0x7f0d0201;
        public static final int layout_add_new_device=0x7f0d0202;
        public static final int layout_bottombar=0x7f0d01d0;
        public static final int layout_bottom_bar=0x7f0d01d4;
        public static final int layout_cancel=0x7f0d0203;
        public static final int layout_change_name=0x7f0d01e1;
        public static final int layout_change_password=0x7f0d01a3;
        public static final int layout_cloud=0x7f0d01dd;
        public static final int layout_connect_fail=0x7f0d01af;
        public static final int layout_event_setting=0x7f0d01e5;
        public static final int layout_info=0x7f0d01e6;
        public static final int layout_loading=0x7f0d005a;
        public static final int layout_log_out=0x7f0d01a4;
        public static final int layout_mask=0x7f0d01b2;
        public static final int layout_movetime=0x7f0d01c0;
        public static final int layout_no_record=0x7f0d01c2;
        public static final int layout_no_result=0x7f0d01ae;
        public static final int layout_play=0x7f0d01d5;
        public static final int layout_planning=0x7f0d01a1;
        public static final int layout_recording_mode=0x7f0d01e3;
        public static final int layout_remove=0x7f0d01e7;
        public static final int layout_search=0x7f0d01c6;
        public static final int layout_time=0x7f0d01c9;
        public static final int layout_tips=0x7f0d01cc;
        public static final int layout_tool=0x7f0d01d8;
        public static final int layout_top_bar=0x7f0d01b8;
        public static final int layout_video=0x7f0d01bb;
        public static final int layout_wheelSearch=0x7f0d01b1;
        public static final int left=0x7f0d0033;
        public static final int llayout_webview=0x7f0d01ce;
        public static final int loadingImageView=0x7f0d01eb;
        public static final int margin=0x7f0d0036;
        public static final int none=0x7f0d0022;
        public static final int pbar_cloud=0x7f0d01de;
        public static final int pbar_loading=0x7f0d01bd;
        public static final int picker=0x7f0d01ca;
        public static final int preview_view=0x7f0d017a;
        public static final int qrcode_id_auto_focus=0x7f0d000e;
        public static final int qrcode_id_decode=0x7f0d000f;
        public static final int qrcode_id_decode_failed=0x7f0d0010;
        public static final int qrcode_id_decode_succeeded=0x7f0d0011;
        public static final int qrcode_id_encode_failed=0x7f0d0012;
        public static final int qrcode_id_encode_succeeded=0x7f0d0013;
        public static final int qrcode_id_launch_product_query=0x7f0d0014;
        public static final int qrcode_id_quit=0x7f0d0015;
        public static final int qrcode_id_restart_preview=0x7f0d0016;
        public static final int qrcode_id_return_scan_result=0x7f0d0017;
        public static final int qrcode_id_search_book_contents_failed=0x7f0d0018;
        public static final int qrcode_id_search_book_contents_succeeded=0x7f0d0019;
        public static final int recycler_view=0x7f0d01b7;
        public static final int recyclerview=0x7f0d01ad;
        public static final int right=0x7f0d0034;
        public static final int seekBar=0x7f0d01dc;
        public static final int selected_view=0x7f0d001f;
        public static final int slidingmenumain=0x7f0d0196;
        public static final int swipeRefreshLayout=0x7f0d01d2;
        public static final int textView=0x7f0d01a9;
        public static final int timeline=0x7f0d01cb;
        public static final int title_bar_layout=0x7f0d0198;
        public static final int touch_layout=0x7f0d005e;
        public static final int tv=0x7f0d01ff;
        public static final int tvDate=0x7f0d01f3;
        public static final int tvPos0=0x7f0d0204;
        public static final int tvPos1=0x7f0d0206;
        public static final int tvPos10=0x7f0d0218;
        public static final int tvPos11=0x7f0d021a;
        public static final int tvPos12=0x7f0d021c;
        public static final int tvPos13=0x7f0d021e;
        public static final int tvPos14=0x7f0d0220;
        public static final int tvPos15=0x7f0d0222;
        public static final int tvPos16=0x7f0d0224;
        public static final int tvPos17=0x7f0d0226;
        public static final int tvPos18=0x7f0d0228;
        public static final int tvPos19=0x7f0d022a;
        public static final int tvPos2=0x7f0d0208;
        public static final int tvPos20=0x7f0d022c;
        public static final int tvPos21=0x7f0d022e;
        public static final int tvPos22=0x7f0d0230;
        public static final int tvPos23=0x7f0d0232;
        public static final int tvPos24=0x7f0d0234;
        public static final int tvPos25=0x7f0d0236;
        public static final int tvPos26=0x7f0d0238;
        public static final int tvPos27=0x7f0d023a;
        public static final int tvPos28=0x7f0d023c;
        public static final int tvPos29=0x7f0d023e;
        public static final int tvPos3=0x7f0d020a;
        public static final int tvPos30=0x7f0d0240;
        public static final int tvPos31=0x7f0d0242;
        public static final int tvPos32=0x7f0d0244;
        public static final int tvPos33=0x7f0d0246;
        public static final int tvPos34=0x7f0d0248;
        public static final int tvPos35=0x7f0d024a;
        public static final int tvPos36=0x7f0d024c;
        public static final int tvPos37=0x7f0d024e;
        public static final int tvPos38=0x7f0d0250;
        public static final int tvPos39=0x7f0d0252;
        public static final int tvPos4=0x7f0d020c;
        public static final int tvPos40=0x7f0d0254;
        public static final int tvPos41=0x7f0d0256;
        public static final int tvPos5=0x7f0d020e;
        public static final int tvPos6=0x7f0d0210;
        public static final int tvPos7=0x7f0d0212;
        public static final int tvPos8=0x7f0d0214;
        public static final int tvPos9=0x7f0d0216;
        public static final int tvTime=0x7f0d01fa;
        public static final int tvType=0x7f0d01fb;
        public static final int tv_album=0x7f0d017c;
        public static final int tv_cloud_msg=0x7f0d01df;
        public static final int tv_current_time=0x7f0d01d6;
        public static final int tv_email=0x7f0d01a2;
        public static final int tv_end_time=0x7f0d01d7;
        public static final int tv_ip=0x7f0d01fd;
        public static final int tv_movetime=0x7f0d01c1;
        public static final int tv_msg=0x7f0d01ec;
        public static final int tv_nick_name=0x7f0d01f0;
        public static final int tv_no_video=0x7f0d01c4;
        public static final int tv_playback_time=0x7f0d01c7;
        public static final int tv_recording_mode=0x7f0d01e4;
        public static final int tv_time=0x7f0d01d3;
        public static final int tv_tips=0x7f0d01bf;
        public static final int tv_title=0x7f0d01b9;
        public static final int tv_uid=0x7f0d01fc;
        public static final int txt_content=0x7f0d01e9;
        public static final int txt_title=0x7f0d01e8;
        public static final int videoView=0x7f0d01bc;
        public static final int viewBottomLine=0x7f0d01f5;
        public static final int viewTopLine=0x7f0d01f2;
        public static final int viewfinder_view=0x7f0d017b;
        public static final int web_view=0x7f0d01cf;
    }
    public static final class layout {
        public static final int slidingmenumain=0x7f03006c;
        public static final int vsaas_actionbar=0x7f030071;
        public static final int vsaas_activity_account=0x7f030072;
        public static final int vsaas_activity_add_device=0x7f030073;
        public static final int vsaas_activity_changepassword=0x7f030074;
        public static final int vsaas_activity_event_list=0x7f030075;
        public static final int vsaas_activity_lansearch_device=0x7f030076;
        public static final int vsaas_activity_liveview=0x7f030077;
        public static final int vsaas_activity_local_device=0x7f030078;
        public static final int vsaas_activity_login=0x7f030079;
        public static final int vsaas_activity_main=0x7f03007a;
        public static final int vsaas_activity_playback=0x7f03007b;
        public static final int vsaas_activity_qr_code=0x7f03007c;
        public static final int vsaas_activity_search_date=0x7f03007d;
        public static final int vsaas_activity_setting=0x7f03007e;
        public static final int vsaas_dialog_ok_cancel=0x7f03007f;
        public static final int vsaas_dialog_progress=0x7f030080;
        public static final int vsaas_dialog_progress_vertical=0x7f030081;
        public static final int vsaas_dialog_single=0x7f030082;
        public static final int vsaas_item_device_list=0x7f030083;
        public static final int vsaas_item_event_list=0x7f030084;
        public static final int vsaas_item_lansearch_list=0x7f030085;
        public static final int vsaas_item_local_list=0x7f030086;
        public static final int vsaas_item_wheel=0x7f030087;
        public static final int vsaas_layout_add=0x7f030088;
        public static final int vsaas_layout_calendar_view=0x7f030089;
        public static final int vsaas_layout_search_custom=0x7f03008a;
        public static final int vsaas_layout_search_myspinner=0x7f03008b;
    }
    public static final class raw {
        public static final int beep=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f06011c;
        public static final int vsaas_digits=0x7f06011e;
        public static final int vsaas_dialog_Archive=0x7f0600b8;
        public static final int vsaas_dialog_Playback=0x7f0600b9;
        public static final int vsaas_dialog_SearchDate=0x7f0600ba;
        public static final int vsaas_evttype_expt_reboot=0x7f0600bb;
        public static final int vsaas_evttype_io_alarm=0x7f0600bc;
        public static final int vsaas_evttype_motion_detection=0x7f0600bd;
        public static final int vsaas_evttype_sd_fault=0x7f0600be;
        public static final int vsaas_evttype_video_lost=0x7f0600bf;
        public static final int vsaas_evttype_video_resume=0x7f0600c0;
        public static final int vsaas_tips_all_field_can_not_empty=0x7f0600c1;
        public static final int vsaas_tips_change_password=0x7f0600c2;
        public static final int vsaas_tips_dev_uid_character=0x7f0600c3;
        public static final int vsaas_tips_edit_camera_fail=0x7f0600c4;
        public static final int vsaas_tips_edit_camera_success=0x7f0600c5;
        public static final int vsaas_tips_event_search=0x7f0600c6;
        public static final int vsaas_tips_log_out=0x7f0600c7;
        public static final int vsaas_tips_logout_successful=0x7f0600c8;
        public static final int vsaas_tips_no_qrcode=0x7f0600c9;
        public static final int vsaas_tips_old_password_is_same_new=0x7f0600ca;
        public static final int vsaas_tips_old_password_is_wrong=0x7f0600cb;
        public static final int vsaas_tips_passwords_not_match=0x7f0600cc;
        public static final int vsaas_tips_play_record_end=0x7f0600cd;
        public static final int vsaas_tips_play_record_failed=0x7f0600ce;
        public static final int vsaas_tips_play_record_timeout=0x7f0600cf;
        public static final int vsaas_tips_remove_camera_confirm=0x7f0600d0;
        public static final int vsaas_tips_remove_camera_ok=0x7f0600d1;
        public static final int vsaas_tips_search_custom=0x7f0600d2;
        public static final int vsaas_tips_search_within_a_day=0x7f0600d3;
        public static final int vsaas_tips_search_within_half_a_day=0x7f0600d4;
        public static final int vsaas_tips_uid_illegal=0x7f0600d5;
        public static final int vsaas_tips_wrong_password=0x7f0600d6;
        public static final int vsaas_txtDeleteVideo=0x7f0600d7;
        public static final int vsaas_txtDeleteVideoFail=0x7f0600d8;
        public static final int vsaas_txtDeleteVideoSuccessful=0x7f0600d9;
        public static final int vsaas_txtDownloadFinish=0x7f0600da;
        public static final int vsaas_txtDownloadStart=0x7f0600db;
        public static final int vsaas_txtDownloadVideo=0x7f0600dc;
        public static final int vsaas_txtDownloadWrong=0x7f0600dd;
        public static final int vsaas_txtFullTimeRecording=0x7f0600de;
        public static final int vsaas_txtNoResultFound=0x7f0600df;
        public static final int vsaas_txtSearchEventFrom=0x7f0600e0;
        public static final int vsaas_txtSearchEventTo=0x7f0600e1;
        public static final int vsaas_txt_account=0x7f0600e2;
        public static final int vsaas_txt_account_information=0x7f0600e3;
        public static final int vsaas_txt_add_camera_duplicated=0x7f0600e4;
        public static final int vsaas_txt_add_camera_fail=0x7f0600e5;
        public static final int vsaas_txt_add_device=0x7f0600e6;
        public static final int vsaas_txt_add_local=0x7f0600e7;
        public static final int vsaas_txt_add_new=0x7f0600e8;
        public static final int vsaas_txt_cancel=0x7f0600e9;
        public static final int vsaas_txt_change_password=0x7f0600ea;
        public static final int vsaas_txt_cloud_no_video=0x7f0600eb;
        public static final int vsaas_txt_confirm=0x7f0600ec;
        public static final int vsaas_txt_connect_server_fail=0x7f0600ed;
        public static final int vsaas_txt_connstus_connecting=0x7f0600ee;
        public static final int vsaas_txt_default_name=0x7f0600ef;
        public static final int vsaas_txt_deleting=0x7f0600f0;
        public static final int vsaas_txt_device_information=0x7f0600f1;
        public static final int vsaas_txt_device_name=0x7f0600f2;
        public static final int vsaas_txt_device_password=0x7f0600f3;
        public static final int vsaas_txt_done=0x7f0600f4;
        public static final int vsaas_txt_event=0x7f0600f5;
        public static final int vsaas_txt_event_settings=0x7f0600f6;
        public static final int vsaas_txt_failed_login=0x7f0600f7;
        public static final int vsaas_txt_hint_confirm=0x7f0600f8;
        public static final int vsaas_txt_hint_new=0x7f0600f9;
        public static final int vsaas_txt_hint_old=0x7f0600fa;
        public static final int vsaas_txt_lan_search=0x7f0600fb;
        public static final int vsaas_txt_loading=0x7f0600fc;
        public static final int vsaas_txt_log_out=0x7f0600fd;
        public static final int vsaas_txt_new=0x7f0600fe;
        public static final int vsaas_txt_no=0x7f0600ff;
        public static final int vsaas_txt_no_device=0x7f060100;
        public static final int vsaas_txt_ok=0x7f060101;
        public static final int vsaas_txt_old=0x7f060102;
        public static final int vsaas_txt_plan_management=0x7f060103;
        public static final int vsaas_txt_planning=0x7f060104;
        public static final int vsaas_txt_recording_mode=0x7f060105;
        public static final int vsaas_txt_remove_device=0x7f060106;
        public static final int vsaas_txt_save=0x7f060107;
        public static final int vsaas_txt_saving=0x7f060108;
        public static final int vsaas_txt_select_qrcode=0x7f060109;
        public static final int vsaas_txt_server_no_response=0x7f06010a;
        public static final int vsaas_txt_setting=0x7f06010b;
        public static final int vsaas_txt_uid=0x7f06010c;
        public static final int vsaas_txt_upload_cloud_success=0x7f06010d;
        public static final int vsaas_txt_user=0x7f06010e;
        public static final int vsaas_txt_vsaas=0x7f06010f;
        public static final int vsaas_txt_wrong=0x7f060110;
        public static final int vsaas_txt_yes=0x7f060111;
    }
    public static final class style {
        public static final int ActivityTheme_Light=0x7f0a0038;
        public static final int CustomDialog=0x7f0a003a;
        public static final int CustomProgressDialog=0x7f0a003b;
        public static final int ThemeDialogCustomFullScreen=0x7f0a005c;
        public static final int actionbar_def_style=0x7f0a006a;
        public static final int setting_dailog_animstyle=0x7f0a0074;
    }
    public static final class styleable {
        /** Attributes that can be used with a RecyclerView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #RecyclerView_android_orientation com.tutk.vsaas.cloud:android_orientation}</code></td><td></td></tr>
           <tr><td><code>{@link #RecyclerView_layoutManager com.tutk.vsaas.cloud:layoutManager}</code></td><td></td></tr>
           <tr><td><code>{@link #RecyclerView_reverseLayout com.tutk.vsaas.cloud:reverseLayout}</code></td><td></td></tr>
           <tr><td><code>{@link #RecyclerView_spanCount com.tutk.vsaas.cloud:spanCount}</code></td><td></td></tr>
           <tr><td><code>{@link #RecyclerView_stackFromEnd com.tutk.vsaas.cloud:stackFromEnd}</code></td><td></td></tr>
           </table>
           @see #RecyclerView_android_orientation
           @see #RecyclerView_layoutManager
           @see #RecyclerView_reverseLayout
           @see #RecyclerView_spanCount
           @see #RecyclerView_stackFromEnd
         */
        public static final int[] RecyclerView = {
            0x010100c4, 0x7f010014, 0x7f010015, 0x7f010016,
            0x7f010017
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#orientation}
          attribute's value can be found in the {@link #RecyclerView} array.

          @attr name android:orientation
        */
        public static final int RecyclerView_android_orientation = 0;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#layoutManager}
          attribute's value can be found in the {@link #RecyclerView} array.
        */
        public static final int RecyclerView_layoutManager = 1;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#reverseLayout}
          attribute's value can be found in the {@link #RecyclerView} array.
        */
        public static final int RecyclerView_reverseLayout = 3;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#spanCount}
          attribute's value can be found in the {@link #RecyclerView} array.
        */
        public static final int RecyclerView_spanCount = 2;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#stackFromEnd}
          attribute's value can be found in the {@link #RecyclerView} array.
        */
        public static final int RecyclerView_stackFromEnd = 4;
        /** Attributes that can be used with a SlidingMenu.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #SlidingMenu_behindOffset com.tutk.vsaas.cloud:behindOffset}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_behindScrollScale com.tutk.vsaas.cloud:behindScrollScale}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_behindWidth com.tutk.vsaas.cloud:behindWidth}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_fadeDegree com.tutk.vsaas.cloud:fadeDegree}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_fadeEnabled com.tutk.vsaas.cloud:fadeEnabled}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_mode com.tutk.vsaas.cloud:mode}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_selectorDrawable com.tutk.vsaas.cloud:selectorDrawable}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_selectorEnabled com.tutk.vsaas.cloud:selectorEnabled}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_shadowDrawable com.tutk.vsaas.cloud:shadowDrawable}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_shadowWidth com.tutk.vsaas.cloud:shadowWidth}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_touchModeAbove com.tutk.vsaas.cloud:touchModeAbove}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_touchModeBehind com.tutk.vsaas.cloud:touchModeBehind}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_viewAbove com.tutk.vsaas.cloud:viewAbove}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_viewBehind com.tutk.vsaas.cloud:viewBehind}</code></td><td></td></tr>
           </table>
           @see #SlidingMenu_behindOffset
           @see #SlidingMenu_behindScrollScale
           @see #SlidingMenu_behindWidth
           @see #SlidingMenu_fadeDegree
           @see #SlidingMenu_fadeEnabled
           @see #SlidingMenu_mode
           @see #SlidingMenu_selectorDrawable
           @see #SlidingMenu_selectorEnabled
           @see #SlidingMenu_shadowDrawable
           @see #SlidingMenu_shadowWidth
           @see #SlidingMenu_touchModeAbove
           @see #SlidingMenu_touchModeBehind
           @see #SlidingMenu_viewAbove
           @see #SlidingMenu_viewBehind
         */
        public static final int[] SlidingMenu = {
            0x7f010066, 0x7f010067, 0x7f010068, 0x7f010069,
            0x7f01006a, 0x7f01006b, 0x7f01006c, 0x7f01006d,
            0x7f01006e, 0x7f01006f, 0x7f010070, 0x7f010071,
            0x7f010072, 0x7f010073
        };
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#behindOffset}
          attribute's value can be found in the {@link #SlidingMenu} array.
        */
        public static final int SlidingMenu_behindOffset = 3;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#behindScrollScale}
          attribute's value can be found in the {@link #SlidingMenu} array.
        */
        public static final int SlidingMenu_behindScrollScale = 5;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#behindWidth}
          attribute's value can be found in the {@link #SlidingMenu} array.
        */
        public static final int SlidingMenu_behindWidth = 4;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#fadeDegree}
          attribute's value can be found in the {@link #SlidingMenu} array.
        */
        public static final int SlidingMenu_fadeDegree = 11;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#fadeEnabled}
          attribute's value can be found in the {@link #SlidingMenu} array.
        */
        public static final int SlidingMenu_fadeEnabled = 10;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#mode}
          attribute's value can be found in the {@link #SlidingMenu} array.
        */
        public static final int SlidingMenu_mode = 0;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#selectorDrawable}
          attribute's value can be found in the {@link #SlidingMenu} array.
        */
        public static final int SlidingMenu_selectorDrawable = 13;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#selectorEnabled}
          attribute's value can be found in the {@link #SlidingMenu} array.
        */
        public static final int SlidingMenu_selectorEnabled = 12;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#shadowDrawable}
          attribute's value can be found in the {@link #SlidingMenu} array.
        */
        public static final int SlidingMenu_shadowDrawable = 8;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#shadowWidth}
          attribute's value can be found in the {@link #SlidingMenu} array.
        */
        public static final int SlidingMenu_shadowWidth = 9;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#touchModeAbove}
          attribute's value can be found in the {@link #SlidingMenu} array.
        */
        public static final int SlidingMenu_touchModeAbove = 6;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#touchModeBehind}
          attribute's value can be found in the {@link #SlidingMenu} array.
        */
        public static final int SlidingMenu_touchModeBehind = 7;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#viewAbove}
          attribute's value can be found in the {@link #SlidingMenu} array.
        */
        public static final int SlidingMenu_viewAbove = 1;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#viewBehind}
          attribute's value can be found in the {@link #SlidingMenu} array.
        */
        public static final int SlidingMenu_viewBehind = 2;
        /** Attributes that can be used with a Timeline.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #Timeline_background_color com.tutk.vsaas.cloud:background_color}</code></td><td></td></tr>
           <tr><td><code>{@link #Timeline_fulltime_block_color com.tutk.vsaas.cloud:fulltime_block_color}</code></td><td></td></tr>
           <tr><td><code>{@link #Timeline_motion_block_color com.tutk.vsaas.cloud:motion_block_color}</code></td><td></td></tr>
           <tr><td><code>{@link #Timeline_pointer_color com.tutk.vsaas.cloud:pointer_color}</code></td><td></td></tr>
           <tr><td><code>{@link #Timeline_scale_space com.tutk.vsaas.cloud:scale_space}</code></td><td></td></tr>
           <tr><td><code>{@link #Timeline_timetext_color com.tutk.vsaas.cloud:timetext_color}</code></td><td></td></tr>
           <tr><td><code>{@link #Timeline_timetext_offset com.tutk.vsaas.cloud:timetext_offset}</code></td><td></td></tr>
           <tr><td><code>{@link #Timeline_timetext_size com.tutk.vsaas.cloud:timetext_size}</code></td><td></td></tr>
           </table>
           @see #Timeline_background_color
           @see #Timeline_fulltime_block_color
           @see #Timeline_motion_block_color
           @see #Timeline_pointer_color
           @see #Timeline_scale_space
           @see #Timeline_timetext_color
           @see #Timeline_timetext_offset
           @see #Timeline_timetext_size
         */
        public static final int[] Timeline = {
            0x7f010074, 0x7f010075, 0x7f010076, 0x7f010077,
            0x7f010078, 0x7f010079, 0x7f01007a, 0x7f01007b
        };
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#background_color}
          attribute's value can be found in the {@link #Timeline} array.
        */
        public static final int Timeline_background_color = 3;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#fulltime_block_color}
          attribute's value can be found in the {@link #Timeline} array.
        */
        public static final int Timeline_fulltime_block_color = 6;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#motion_block_color}
          attribute's value can be found in the {@link #Timeline} array.
        */
        public static final int Timeline_motion_block_color = 7;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#pointer_color}
          attribute's value can be found in the {@link #Timeline} array.
        */
        public static final int Timeline_pointer_color = 4;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#scale_space}
          attribute's value can be found in the {@link #Timeline} array.
        */
        public static final int Timeline_scale_space = 0;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#timetext_color}
          attribute's value can be found in the {@link #Timeline} array.
        */
        public static final int Timeline_timetext_color = 5;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#timetext_offset}
          attribute's value can be found in the {@link #Timeline} array.
        */
        public static final int Timeline_timetext_offset = 2;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#timetext_size}
          attribute's value can be found in the {@link #Timeline} array.
        */
        public static final int Timeline_timetext_size = 1;
        /** Attributes that can be used with a TimelinePicker.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #TimelinePicker_highlight_text_color com.tutk.vsaas.cloud:highlight_text_color}</code></td><td></td></tr>
           <tr><td><code>{@link #TimelinePicker_highlight_text_size com.tutk.vsaas.cloud:highlight_text_size}</code></td><td></td></tr>
           <tr><td><code>{@link #TimelinePicker_left_arrow com.tutk.vsaas.cloud:left_arrow}</code></td><td></td></tr>
           <tr><td><code>{@link #TimelinePicker_right_arrow com.tutk.vsaas.cloud:right_arrow}</code></td><td></td></tr>
           <tr><td><code>{@link #TimelinePicker_text_color com.tutk.vsaas.cloud:text_color}</code></td><td></td></tr>
           <tr><td><code>{@link #TimelinePicker_text_size com.tutk.vsaas.cloud:text_size}</code></td><td></td></tr>
           </table>
           @see #TimelinePicker_highlight_text_color
           @see #TimelinePicker_highlight_text_size
           @see #TimelinePicker_left_arrow
           @see #TimelinePicker_right_arrow
           @see #TimelinePicker_text_color
           @see #TimelinePicker_text_size
         */
        public static final int[] TimelinePicker = {
            0x7f01007c, 0x7f01007d, 0x7f01007e, 0x7f01007f,
            0x7f010080, 0x7f010081
        };
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#highlight_text_color}
          attribute's value can be found in the {@link #TimelinePicker} array.
        */
        public static final int TimelinePicker_highlight_text_color = 5;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#highlight_text_size}
          attribute's value can be found in the {@link #TimelinePicker} array.
        */
        public static final int TimelinePicker_highlight_text_size = 3;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#left_arrow}
          attribute's value can be found in the {@link #TimelinePicker} array.
        */
        public static final int TimelinePicker_left_arrow = 0;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#right_arrow}
          attribute's value can be found in the {@link #TimelinePicker} array.
        */
        public static final int TimelinePicker_right_arrow = 1;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#text_color}
          attribute's value can be found in the {@link #TimelinePicker} array.
        */
        public static final int TimelinePicker_text_color = 4;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#text_size}
          attribute's value can be found in the {@link #TimelinePicker} array.
        */
        public static final int TimelinePicker_text_size = 2;
        /** Attributes that can be used with a WheelView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #WheelView_select_item_color com.tutk.vsaas.cloud:select_item_color}</code></td><td></td></tr>
           <tr><td><code>{@link #WheelView_select_text_size com.tutk.vsaas.cloud:select_text_size}</code></td><td></td></tr>
           <tr><td><code>{@link #WheelView_select_txt_color com.tutk.vsaas.cloud:select_txt_color}</code></td><td></td></tr>
           <tr><td><code>{@link #WheelView_un_select_item_color com.tutk.vsaas.cloud:un_select_item_color}</code></td><td></td></tr>
           <tr><td><code>{@link #WheelView_un_select_text_size com.tutk.vsaas.cloud:un_select_text_size}</code></td><td></td></tr>
           <tr><td><code>{@link #WheelView_un_select_txt_color com.tutk.vsaas.cloud:un_select_txt_color}</code></td><td></td></tr>
           </table>
           @see #WheelView_select_item_color
           @see #WheelView_select_text_size
           @see #WheelView_select_txt_color
           @see #WheelView_un_select_item_color
           @see #WheelView_un_select_text_size
           @see #WheelView_un_select_txt_color
         */
        public static final int[] WheelView = {
            0x7f010096, 0x7f010097, 0x7f010098, 0x7f010099,
            0x7f01009a, 0x7f01009b
        };
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#select_item_color}
          attribute's value can be found in the {@link #WheelView} array.
        */
        public static final int WheelView_select_item_color = 2;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#select_text_size}
          attribute's value can be found in the {@link #WheelView} array.
        */
        public static final int WheelView_select_text_size = 4;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#select_txt_color}
          attribute's value can be found in the {@link #WheelView} array.
        */
        public static final int WheelView_select_txt_color = 0;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#un_select_item_color}
          attribute's value can be found in the {@link #WheelView} array.
        */
        public static final int WheelView_un_select_item_color = 3;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#un_select_text_size}
          attribute's value can be found in the {@link #WheelView} array.
        */
        public static final int WheelView_un_select_text_size = 5;
        /**
          <p>This symbol is the offset where the {@link com.tutk.vsaas.cloud.R.attr#un_select_txt_color}
          attribute's value can be found in the {@link #WheelView} array.
        */
        public static final int WheelView_un_select_txt_color = 1;
    };
}
