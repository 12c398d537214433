package com.example.caneralib;

public final class R {

    public static final class anim {
        public static final int fade_down = 0x7f05000c;
        public static final int fade_up = 0x7f05000d;
        public static final int play_full_multiple_anim_bg = 0x7f05000f;
        public static final int rotate_clockwise = 0x7f050010;
    }

    public static final class color {
        public static final int a1_blue_color = 0x7f0d0000;
        public static final int a1_orange_color = 0x7f0d0001;
        public static final int active_color = 0x7f0d0008;
        public static final int application_bg = 0x7f0d0009;
        public static final int articletext_backcolor = 0x7f0d000a;
        public static final int auto_blue_text = 0x7f0d000b;
        public static final int auto_tip_text = 0x7f0d000c;
        public static final int auto_wifi_blue = 0x7f0d000d;
        public static final int auto_wifi_red = 0x7f0d000e;
        public static final int bar_text = 0x7f0d0013;
        public static final int bar_text_sel = 0x7f0d0014;
        public static final int black = 0x7f0d0015;
        public static final int black_bg = 0x7f0d0016;
        public static final int black_text = 0x7f0d0017;
        public static final int blue = 0x7f0d0018;
        public static final int blue_text = 0x7f0d001a;
        public static final int cameralist_gray = 0x7f0d0023;
        public static final int channel_item_bg = 0x7f0d0024;
        public static final int cl_main = 0x7f0d0025;
        public static final int color_r1_cancel_color = 0x7f0d002a;
        public static final int common_bg = 0x7f0d002b;
        public static final int common_hint_text = 0x7f0d002d;
        public static final int common_line = 0x7f0d002e;
        public static final int common_sub_text = 0x7f0d002f;
        public static final int common_text = 0x7f0d0030;
        public static final int common_text_sel = 0x7f0d0031;
        public static final int corsor_color = 0x7f0d0032;
        public static final int dark_bg_20p = 0x7f0d0033;
        public static final int dark_bg_70p = 0x7f0d0034;
        public static final int divider = 0x7f0d0039;
        public static final int event_message_from_tv = 0x7f0d003b;
        public static final int event_message_play_btn = 0x7f0d003c;
        public static final int font1 = 0x7f0d003d;
        public static final int font2 = 0x7f0d003e;
        public static final int font3 = 0x7f0d003f;
        public static final int font4 = 0x7f0d0040;
        public static final int fragment_line_color = 0x7f0d0042;
        public static final int gray = 0x7f0d0043;
        public static final int gray_bg = 0x7f0d0044;
        public static final int gray_text = 0x7f0d0045;
        public static final int green_text = 0x7f0d0046;
        public static final int grey = 0x7f0d0047;
        public static final int leavemessage_gray = 0x7f0d004c;
        public static final int leavemessage_text_color = 0x7f0d004d;
        public static final int leavemessage_time_text_color = 0x7f0d004e;
        public static final int line_color = 0x7f0d004f;
        public static final int loading_text = 0x7f0d0052;
        public static final int login_line_color = 0x7f0d0053;
        public static final int message_bg = 0x7f0d0059;
        public static final int message_button_text = 0x7f0d005a;
        public static final int mode_bg = 0x7f0d005b;
        public static final int my_list_deviver = 0x7f0d005c;
        public static final int normal_color = 0x7f0d005d;
        public static final int orange_text = 0x7f0d005e;
        public static final int page_bg_color = 0x7f0d005f;
        public static final int page_change_gray = 0x7f0d0060;
        public static final int play_translucent_bg = 0x7f0d0061;
        public static final int possible_result_points = 0x7f0d0062;
        public static final int progress_back = 0x7f0d006b;
        public static final int progress_select = 0x7f0d006c;
        public static final int pureblack = 0x7f0d006d;
        public static final int r1_item_bg = 0x7f0d006e;
        public static final int realplay_loading_text = 0x7f0d006f;
        public static final int record_alarm = 0x7f0d0070;
        public static final int record_normal = 0x7f0d0071;
        public static final int record_osd = 0x7f0d0072;
        public static final int record_point = 0x7f0d0073;
        public static final int record_time = 0x7f0d0074;
        public static final int red = 0x7f0d0075;
        public static final int reg_deal_text_bule = 0x7f0d0076;
        public static final int remotefile_line_color = 0x7f0d0077;
        public static final int remotefile_timebar_alarm_color = 0x7f0d0078;
        public static final int remotefile_timebar_color = 0x7f0d0079;
        public static final int remotelist_item_duration_text_color = 0x7f0d007a;
        public static final int remotelist_item_select = 0x7f0d007b;
        public static final int result_view = 0x7f0d007c;
        public static final int setting_hint_text = 0x7f0d0083;
        public static final int shadow = 0x7f0d0084;
        public static final int share_bule = 0x7f0d0085;
        public static final int share_green = 0x7f0d0086;
        public static final int share_red = 0x7f0d0087;
        public static final int share_tip_red = 0x7f0d0088;
        public static final int state_abnormal_text = 0x7f0d008a;
        public static final int state_normal_text = 0x7f0d008b;
        public static final int state_off_text = 0x7f0d008c;
        public static final int tab_color = 0x7f0d0091;
        public static final int tab_sel_color = 0x7f0d0092;
        public static final int table_value = 0x7f0d0093;
        public static final int text_black = 0x7f0d0094;
        public static final int text_color_2 = 0x7f0d0095;
        public static final int tip_bg = 0x7f0d0096;
        public static final int tip_color = 0x7f0d0097;
        public static final int title_line = 0x7f0d0099;
        public static final int title_text = 0x7f0d009a;
        public static final int trans_bg_color = 0x7f0d009c;
        public static final int translucent_black = 0x7f0d009e;
        public static final int transparent = 0x7f0d009f;
        public static final int transparent_bg = 0x7f0d00a0;
        public static final int unopen = 0x7f0d00a1;
        public static final int upgrade_gray = 0x7f0d00a2;
        public static final int upgrade_green = 0x7f0d00a3;
        public static final int upgrade_orange = 0x7f0d00a4;
        public static final int upgrade_red = 0x7f0d00a5;
        public static final int upload_sel_count = 0x7f0d00a6;
        public static final int version_gray = 0x7f0d00a7;
        public static final int viewfinder_frame = 0x7f0d00a8;
        public static final int viewfinder_laser = 0x7f0d00a9;
        public static final int viewfinder_mask = 0x7f0d00aa;
        public static final int white = 0x7f0d00ab;
        public static final int yahei = 0x7f0d00ac;
        public static final int yellow_text = 0x7f0d00ad;
    }

    public static final class dimen {

        public static final int activity_horizontal_margin = 0x7f090040;
        public static final int activity_vertical_margin = 0x7f090041;
        public static final int assistant_text_size = 0x7f090042;
        public static final int button_text_size = 0x7f090043;
        public static final int button_text_small_size = 0x7f090044;
        public static final int content_text_size = 0x7f090045;
        public static final int context_text_size = 0x7f090046;
        public static final int defence_mode_layout_height = 0x7f090047;
        public static final int detector_state_layout_height = 0x7f090048;
        public static final int device_set_arrow_padding = 0x7f090049;
        public static final int device_set_layout_height = 0x7f09004a;
        public static final int device_set_layout_padding = 0x7f09004b;
        public static final int device_set_padding = 0x7f09004c;
        public static final int device_set_sub_text_size = 0x7f09004d;
        public static final int device_set_text_size = 0x7f09004e;
        public static final int device_upgrade_padding = 0x7f09004f;
        public static final int fun_height_size = 0x7f090052;
        public static final int guide_large_text_size = 0x7f090053;
        public static final int guide_text_size = 0x7f090054;
        public static final int large_text_size = 0x7f090055;
        public static final int layout_margin_bottom = 0x7f090056;
        public static final int layout_margin_left = 0x7f090057;
        public static final int layout_margin_right = 0x7f090058;
        public static final int layout_margin_top = 0x7f090059;
        public static final int leavemessage_text_size = 0x7f09005a;
        public static final int loading_text_size = 0x7f09005b;
        public static final int login_text_size = 0x7f09005c;
        public static final int logo_version_distance_left = 0x7f09005d;
        public static final int logo_version_distance_top = 0x7f09005e;
        public static final int maintab_message_count_text_size = 0x7f09005f;
        public static final int more_layout_height = 0x7f090060;
        public static final int pwd_text_size = 0x7f090064;
        public static final int realplay_button_text_size = 0x7f090065;
        public static final int realplay_channel_text_size = 0x7f090066;
        public static final int realplay_ratio_text_size = 0x7f090067;
        public static final int realplay_text_size = 0x7f090068;
        public static final int realplay_tip_text_size = 0x7f090069;
        public static final int remotelist_item_local_time_size = 0x7f09006a;
        public static final int remotelist_item_more_text_size = 0x7f09006b;
        public static final int remotelist_num_tip_size = 0x7f09006c;
        public static final int remotelist_time_text_size = 0x7f09006d;
        public static final int remoteplayback_button_text_size = 0x7f09006e;
        public static final int remoteplayback_channel_text_size = 0x7f09006f;
        public static final int remoteplayback_ratio_text_size = 0x7f090070;
        public static final int remoteplayback_text_size = 0x7f090071;
        public static final int remoteplayback_tip_text_size = 0x7f090072;
        public static final int storage_layout_height = 0x7f090073;
        public static final int storage_layout_padding = 0x7f090074;
        public static final int sub_button_text_size = 0x7f090075;
        public static final int sub_title_text_size = 0x7f090076;
        public static final int tab_button_text_size = 0x7f090077;
        public static final int tab_text_size = 0x7f090078;
        public static final int tab_text_size_half = 0x7f090079;
        public static final int textsize = 0x7f09007c;
        public static final int textsize1 = 0x7f09007d;
        public static final int textsize3 = 0x7f09007e;
        public static final int textsize4 = 0x7f09007f;
        public static final int textsize_12 = 0x7f090080;
        public static final int textsize_15 = 0x7f090081;
        public static final int textsize_16 = 0x7f090082;
        public static final int textsize_20 = 0x7f090083;
        public static final int thumbnail_text_size = 0x7f090084;
        public static final int title_button_padding = 0x7f090085;
        public static final int title_text_size = 0x7f090086;
        public static final int title_text_small_size = 0x7f090087;
        public static final int top_left_btn_margin = 0x7f090088;
        public static final int updatebar_content_height = 0x7f090089;
        public static final int updatebar_height = 0x7f09008a;
        public static final int updatebar_padding = 0x7f09008b;
        public static final int version_text_size = 0x7f09008c;
    }

    public static final class drawable {
        public static final int back = 0x7f020040;
        public static final int flash = 0x7f02005e;
        public static final int input = 0x7f020061;
        public static final int play_full_multiple = 0x7f02006a;
        public static final int play_full_multiple2 = 0x7f02006b;
        public static final int play_full_multiple3 = 0x7f02006c;
        public static final int play_full_multiple4 = 0x7f02006d;
        public static final int play_full_multiple5 = 0x7f02006e;
        public static final int round_transparent_background = 0x7f020071;
        public static final int translucent = 0x7f02007f;
    }

    public static final class id {
        public static final int auto_focus = 0x7f0e0004;
        public static final int decode = 0x7f0e0005;
        public static final int decode_failed = 0x7f0e0006;
        public static final int decode_succeeded = 0x7f0e0007;
        public static final int encode_failed = 0x7f0e0008;
        public static final int encode_succeeded = 0x7f0e0009;
        public static final int flt_layout = 0x7f0e00de;
        public static final int imageView1 = 0x7f0e0097;
        public static final int imageView2 = 0x7f0e00e5;
        public static final int launch_product_query = 0x7f0e000c;
        public static final int lay_flash = 0x7f0e00e3;
        public static final int lay_flashinput = 0x7f0e00e2;
        public static final int lay_input = 0x7f0e00e4;
        public static final int preview_view = 0x7f0e00df;
        public static final int quit = 0x7f0e0011;
        public static final int restart_preview = 0x7f0e0012;
        public static final int return_scan_result = 0x7f0e0013;

        public static final int tag_key_position = 0x7f0e0016;
        public static final int title_bar = 0x7f0e00c3;
        public static final int txtResult = 0x7f0e00e1;
        public static final int viewfinder_view = 0x7f0e00e0;
    }

    public static final class layout {
        public static final int capture_activity = 0x7f040037;
    }

    public static final class raw {
        public static final int beep = 0x7f060000;
        public static final int paizhao = 0x7f060001;
        public static final int record = 0x7f060002;
    }

    public static final class string {
        public static final int cancel = 0x7f070039;
        public static final int confirm = 0x7f07004f;
        public static final int flash = 0x7f07007b;
        public static final int open_camera_fail = 0x7f0700bd;
        public static final int scan_cue_txt1 = 0x7f0700ed;
        public static final int scan_title_txt = 0x7f0700f1;
        public static final int serial_number_error = 0x7f070103;
    }
}
