package com.ralroren.ralroren;

public final class R {
    public static final class anim {
        public static final int cancel_rc = 0x7f040000;
        public static final int cancel_rc2 = 0x7f040001;
        public static final int dialog_enter = 0x7f040003;
        public static final int dialog_exit = 0x7f040004;
        public static final int dialog_hide = 0x7f040005;
        public static final int dialog_show = 0x7f040006;
        public static final int dialogure_left_re = 0x7f040007;
        public static final int dialogure_right_re = 0x7f040008;
        public static final int guide_fade_in = 0x7f040009;
        public static final int guide_fade_out = 0x7f04000a;
        public static final int head_in = 0x7f04000b;
        public static final int head_out = 0x7f04000c;
        public static final int zdh = 0x7f040013;
    }
    public static final class attr {
        public static final int border_color = 0x7f010002;
        public static final int border_width = 0x7f010001;
        public static final int bubble_angle = 0x7f010007;
        public static final int bubble_arrowHeight = 0x7f010005;
        public static final int bubble_arrowLocation = 0x7f010008;
        public static final int bubble_arrowOffset = 0x7f010006;
        public static final int bubble_arrowTop = 0x7f010003;
        public static final int bubble_arrowWidth = 0x7f010004;
        public static final int border_inside_color = 0x7f01000a;
        public static final int border_outside_color = 0x7f01000b;
        public static final int border_thickness = 0x7f010009;
        public static final int dividerWidth = 0x7f010000;
    }
    public static final class color {
        public static final int alpha_00 = 0x7f060016;
        public static final int background = 0x7f06001c;
        public static final int black = 0x7f06000c;
        public static final int blue = 0x7f06000b;
        public static final int brown = 0x7f060030;
        public static final int deep_gray = 0x7f060026;
        public static final int deep_green = 0x7f060022;
        public static final int deep_red = 0x7f060011;
        public static final int deep_white = 0x7f060006;
        public static final int gold = 0x7f060024;
        public static final int gray = 0x7f060018;
        public static final int gray_line = 0x7f06002b;
        public static final int green = 0x7f060020;
        public static final int grey21 = 0x7f060023;
        public static final int l_blue = 0x7f06000a;
        public static final int l_gray = 0x7f060027;
        public static final int l_green = 0x7f060021;
        public static final int l_orange = 0x7f060031;
        public static final int li_gray = 0x7f06001a;
        public static final int lig_gray = 0x7f060028;
        public static final int light_black = 0x7f06002d;
        public static final int light_blue = 0x7f060025;
        public static final int light_brown = 0x7f060019;
        public static final int light_gray = 0x7f060029;
        public static final int light_gray_hint = 0x7f06002c;
        public static final int light_green = 0x7f06002e;
        public static final int light_orange = 0x7f060014;
        public static final int light_red = 0x7f060010;
        public static final int light_white = 0x7f06002f;
        public static final int light_yellow = 0x7f060032;
        public static final int lucensy = 0x7f060007;
        public static final int milky_white = 0x7f060005;
        public static final int orange = 0x7f060009;
        public static final int province_line_border = 0x7f060003;
        public static final int red = 0x7f06000d;
        public static final int red1 = 0x7f06000e;
        public static final int t_gray = 0x7f060017;
        public static final int tab_bg_gray = 0x7f06002a;
        public static final int tb_munion_item_force = 0x7f060033;
        public static final int text_gray = 0x7f06001f;
        public static final int trans = 0x7f06001b;
        public static final int translucency = 0x7f060008;
        public static final int transparent = 0x7f060012;
        public static final int transparent_background = 0x7f06001d;
        public static final int transparent_background_dark = 0x7f06001e;
        public static final int transparent_gray = 0x7f060013;
        public static final int white = 0x7f060004;
        public static final int yellow = 0x7f060015;
        public static final int zan_red = 0x7f06000f;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f0a0000;
        public static final int activity_login_imageview_margin_right = 0x7f0a000c;
        public static final int activity_login_label_text_margin_top = 0x7f0a000b;
        public static final int activity_login_margin_top = 0x7f0a0008;
        public static final int activity_login_register_button_margin_top = 0x7f0a0009;
        public static final int activity_login_register_logo_margin_top = 0x7f0a0004;
        public static final int activity_login_register_margin_left = 0x7f0a0005;
        public static final int activity_login_register_margin_right = 0x7f0a0006;
        public static final int activity_login_text_margin = 0x7f0a0007;
        public static final int activity_login_text_margin_top = 0x7f0a000a;
        public static final int activity_vertical_margin = 0x7f0a0001;
        public static final int back_margin_left = 0x7f0a000f;
        public static final int bottom_button_text_size = 0x7f0a0036;
        public static final int button_margin_top = 0x7f0a0010;
        public static final int check_code_height = 0x7f0a0027;
        public static final int check_code_width = 0x7f0a001d;
        public static final int dialogure_layout_height = 0x7f0a0031;
        public static final int dialogure_listview_item_head_height = 0x7f0a0034;
        public static final int dialogure_listview_item_head_width = 0x7f0a0025;
        public static final int dialogure_listview_item_time_height = 0x7f0a0033;
        public static final int dialogure_ll_layout_height = 0x7f0a002f;
        public static final int dialogure_message_e_width = 0x7f0a0023;
        public static final int dialogure_message_edit_width = 0x7f0a0022;
        public static final int dialogure_send_btn_height = 0x7f0a0030;
        public static final int dialogure_send_btn_width = 0x7f0a0024;
        public static final int dialogure_voice_layout_height = 0x7f0a0032;
        public static final int dialogure_wordvoice_img_height = 0x7f0a0035;
        public static final int dialogure_wordvoice_img_widht = 0x7f0a0026;
        public static final int font_large_text_size = 0x7f0a003c;
        public static final int font_med_text_size = 0x7f0a003b;
        public static final int font_nom_text_size = 0x7f0a0038;
        public static final int font_nor_large_text_size = 0x7f0a003e;
        public static final int font_oversized_text_size = 0x7f0a003d;
        public static final int font_oversmall_text_size = 0x7f0a0037;
        public static final int font_small_size = 0x7f0a003a;
        public static final int font_small_text_size = 0x7f0a0039;
        public static final int form_detail_item_height = 0x7f0a002e;
        public static final int form_detail_item_width = 0x7f0a0021;
        public static final int input_margin = 0x7f0a000d;
        public static final int input_margin_top = 0x7f0a000e;
        public static final int line_height = 0x7f0a002a;
        public static final int line_small_width = 0x7f0a001c;
        public static final int line_width = 0x7f0a001e;
        public static final int login_forget_password_margin = 0x7f0a0003;
        public static final int login_userinfo_margin = 0x7f0a0002;
        public static final int margin_11 = 0x7f0a0018;
        public static final int margin_13 = 0x7f0a001b;
        public static final int margin_17 = 0x7f0a0013;
        public static final int margin_23 = 0x7f0a0014;
        public static final int margin_3 = 0x7f0a0019;
        public static final int margin_5 = 0x7f0a001a;
        public static final int margin_7 = 0x7f0a0015;
        public static final int margin_8 = 0x7f0a0016;
        public static final int margin_9 = 0x7f0a0017;
        public static final int qr_code_height = 0x7f0a002d;
        public static final int qr_code_width = 0x7f0a0020;
        public static final int register_checkbox_margin_bottom = 0x7f0a0012;
        public static final int register_checkbox_margin_top = 0x7f0a0011;
        public static final int register_logint_button_height = 0x7f0a002b;
        public static final int tab_height = 0x7f0a0029;
        public static final int tab_img_height = 0x7f0a002c;
        public static final int tab_img_width = 0x7f0a001f;
        public static final int tab_title_height = 0x7f0a0028;
    }
    public static final class drawable {
        public static final int add_patients_nor = 0x7f020002;
        public static final int add_patients_select = 0x7f020003;
        public static final int agree = 0x7f020004;
        public static final int agree_button_bg = 0x7f020005;
        public static final int agree_pressed = 0x7f020006;
        public static final int amp1 = 0x7f020007;
        public static final int amp2 = 0x7f020008;
        public static final int amp3 = 0x7f020009;
        public static final int amp4 = 0x7f02000a;
        public static final int amp5 = 0x7f02000b;
        public static final int amp6 = 0x7f02000c;
        public static final int amp7 = 0x7f02000d;
        public static final int arrow = 0x7f02000e;
        public static final int back = 0x7f02001a;
        public static final int back_white = 0x7f02001b;
        public static final int bg1 = 0x7f02001c;
        public static final int bg2 = 0x7f02001d;
        public static final int bg3 = 0x7f02001e;
        public static final int bg4 = 0x7f02001f;
        public static final int blue = 0x7f020021;
        public static final int bmt_zan = 0x7f020026;
        public static final int bmt_zan_pressed = 0x7f020027;
        public static final int border_layout = 0x7f020028;
        public static final int border_layout_gray = 0x7f020029;
        public static final int border_layout_nobottom = 0x7f02002a;
        public static final int border_layout_noright_nobottom = 0x7f02002b;
        public static final int border_layout_notop = 0x7f02002c;
        public static final int border_layout_red = 0x7f02002d;
        public static final int boy120 = 0x7f02002e;
        public static final int boy60 = 0x7f02002f;
        public static final int boy90 = 0x7f020030;
        public static final int chat_bg_default = 0x7f020037;
        public static final int chat_footer_bg = 0x7f020038;
        public static final int chat_send_btn = 0x7f020039;
        public static final int chatfrom_bg = 0x7f02003a;
        public static final int chatfrom_bg_white = 0x7f02003b;
        public static final int chatting_extar = 0x7f02003c;
        public static final int chatting_input = 0x7f02003d;
        public static final int chatting_send_bg = 0x7f02003e;
        public static final int chatting_send_case = 0x7f02003f;
        public static final int chatting_setmode_msg_btn_normal = 0x7f020040;
        public static final int chatting_setmode_voice_btn = 0x7f020041;
        public static final int chatting_view_case = 0x7f020042;
        public static final int chatto_bg_blue = 0x7f020043;
        public static final int chatto_voice_playing = 0x7f020044;
        public static final int chatto_voice_playing_f1 = 0x7f020045;
        public static final int chatto_voice_playing_f2 = 0x7f020046;
        public static final int chatto_voice_playing_f3 = 0x7f020047;
        public static final int check = 0x7f020048;
        public static final int check_checked = 0x7f020049;
        public static final int check_normal = 0x7f02004a;
        public static final int check_selector = 0x7f02004b;
        public static final int checkbox_bg = 0x7f02004c;
        public static final int choose = 0x7f02004e;
        public static final int cirle = 0x7f02004f;
        public static final int corner_10_border_layout = 0x7f020054;
        public static final int corner_10_border_layout_nostroke = 0x7f020055;
        public static final int corner_10_border_layout_nostroke_transparency = 0x7f020056;
        public static final int corner_10_border_layout_transparency = 0x7f020057;
        public static final int corner_border_layout = 0x7f020058;
        public static final int corner_border_layout_blue = 0x7f02005a;
        public static final int corner_border_layout_light_yellow = 0x7f02005b;
        public static final int corner_border_layout_red = 0x7f02005c;
        public static final int del = 0x7f020066;
        public static final int dir_choose = 0x7f020067;
        public static final int doctor120 = 0x7f02006a;
        public static final int doctor60 = 0x7f02006b;
        public static final int doctor90 = 0x7f02006c;
        public static final int doctor_icon = 0x7f02006e;
        public static final int doctor_label = 0x7f020071;
        public static final int doctor_login_button_bg = 0x7f020072;
        public static final int exit = 0x7f02007d;
        public static final int exit_button_bg = 0x7f02007e;
        public static final int exit_pressed = 0x7f02007f;
        public static final int girl120 = 0x7f020084;
        public static final int girl60 = 0x7f020085;
        public static final int girl90 = 0x7f020086;
        public static final int ic_back_light = 0x7f020091;
        public static final int ic_launcher = 0x7f020093;
        public static final int icon_dialog_cancel = 0x7f020094;
        public static final int icon_dialog_recording = 0x7f020095;
        public static final int img_default = 0x7f020098;
        public static final int img_default_full = 0x7f020099;
        public static final int info_num_small = 0x7f02009e;
        public static final int input = 0x7f02009f;
        public static final int input_check = 0x7f0200a0;
        public static final int input_signin = 0x7f0200a2;
        public static final int inquiry_form_agree = 0x7f0200a4;
        public static final int inquiry_form_allergic_history = 0x7f0200a5;
        public static final int inquiry_form_arrow = 0x7f0200a6;
        public static final int inquiry_form_disease_history = 0x7f0200a7;
        public static final int inquiry_form_reply_nor = 0x7f0200a8;
        public static final int inquiry_form_reply_select = 0x7f0200a9;
        public static final int inquiry_form_send_pic = 0x7f0200aa;
        public static final int inquiry_form_symptoms = 0x7f0200ab;
        public static final int inquiry_form_unagree = 0x7f0200ac;
        public static final int invitation_code_button_bg = 0x7f0200ae;
        public static final int layout_border_select_bg = 0x7f0200af;
        public static final int layout_selector_bg = 0x7f0200b1;
        public static final int login_edit_normal = 0x7f0200b5;
        public static final int login_register_button_bg = 0x7f0200b6;
        public static final int my_answer_bg = 0x7f0200ec;
        public static final int my_answer_item_point = 0x7f0200ed;
        public static final int my_answer_left_boundary = 0x7f0200ee;
        public static final int my_answer_reference = 0x7f0200ef;
        public static final int my_barcode = 0x7f0200f0;
        public static final int next_button_bg_80 = 0x7f0200f8;
        public static final int next_button_bg_80_pressed = 0x7f0200f9;
        public static final int next_button_bg_80_selector = 0x7f0200fa;
        public static final int next_button_bg_90 = 0x7f0200fb;
        public static final int next_button_bg_90_pressed = 0x7f0200fc;
        public static final int next_button_bg_90_selector = 0x7f0200fd;
        public static final int patient_icon = 0x7f020109;
        public static final int pic_dir = 0x7f020114;
        public static final int pickphotos_to_camera_normal = 0x7f020115;
        public static final int r1 = 0x7f020123;
        public static final int r2 = 0x7f020124;
        public static final int r3 = 0x7f020125;
        public static final int radiobutton_bg = 0x7f020126;
        public static final int rcd_cancel_icon = 0x7f020127;
        public static final int rect_blue = 0x7f020128;
        public static final int rect_bound_deep_red = 0x7f02012a;
        public static final int rect_bound_light_red = 0x7f02012c;
        public static final int rect_deep_red = 0x7f02012d;
        public static final int rect_red = 0x7f02012e;
        public static final int rect_white = 0x7f02012f;
        public static final int reject = 0x7f020130;
        public static final int reject_button_bg = 0x7f020131;
        public static final int reject_pressed = 0x7f020132;
        public static final int rr1 = 0x7f020136;
        public static final int rr2 = 0x7f020137;
        public static final int rr3 = 0x7f020138;
        public static final int share = 0x7f02013e;
        public static final int sign_line_input = 0x7f02013f;
        public static final int spinner_bg = 0x7f020147;
        public static final int step1_nor = 0x7f020149;
        public static final int step1_sel = 0x7f02014a;
        public static final int step2_nor = 0x7f02014b;
        public static final int step2_sel = 0x7f02014c;
        public static final int step3 = 0x7f02014d;
        public static final int step3_nor = 0x7f02014e;
        public static final int step3_sel = 0x7f02014f;
        public static final int tab_home = 0x7f020153;
        public static final int tb_munion_icon = 0x7f020154;
        public static final int tb_munion_item_selector = 0x7f020155;
        public static final int u_ask_question_toggle_off = 0x7f02016a;
        public static final int u_ask_question_toggle_on = 0x7f02016b;
        public static final int u_askanswer_reply_add_img = 0x7f020178;
        public static final int u_invitation_code_btn_nor = 0x7f0201b2;
        public static final int u_invitation_code_btn_sel = 0x7f0201b3;
        public static final int u_jiao1 = 0x7f0201b4;
        public static final int u_jiao2 = 0x7f0201b5;
        public static final int u_me_left_arrow = 0x7f0201b8;
        public static final int u_my_answer_icon = 0x7f0201be;
        public static final int u_my_ask_icon = 0x7f0201c0;
        public static final int ui_forgot_blank = 0x7f0201eb;
        public static final int ui_play_last = 0x7f0201ec;
        public static final int umeng_common_gradient_green = 0x7f0201ed;
        public static final int umeng_common_gradient_orange = 0x7f0201ee;
        public static final int umeng_common_gradient_red = 0x7f0201ef;
        public static final int umeng_update_btn_check_off_focused_holo_light = 0x7f0201f0;
        public static final int umeng_update_btn_check_off_holo_light = 0x7f0201f1;
        public static final int umeng_update_btn_check_off_pressed_holo_light = 0x7f0201f2;
        public static final int umeng_update_btn_check_on_focused_holo_light = 0x7f0201f3;
        public static final int umeng_update_btn_check_on_holo_light = 0x7f0201f4;
        public static final int umeng_update_btn_check_on_pressed_holo_light = 0x7f0201f5;
        public static final int umeng_update_button_cancel_bg_focused = 0x7f0201f6;
        public static final int umeng_update_button_cancel_bg_normal = 0x7f0201f7;
        public static final int umeng_update_button_cancel_bg_selector = 0x7f0201f8;
        public static final int umeng_update_button_cancel_bg_tap = 0x7f0201f9;
        public static final int umeng_update_button_check_selector = 0x7f0201fa;
        public static final int umeng_update_button_close_bg_selector = 0x7f0201fb;
        public static final int umeng_update_button_ok_bg_focused = 0x7f0201fc;
        public static final int umeng_update_button_ok_bg_normal = 0x7f0201fd;
        public static final int umeng_update_button_ok_bg_selector = 0x7f0201fe;
        public static final int umeng_update_button_ok_bg_tap = 0x7f0201ff;
        public static final int umeng_update_close_bg_normal = 0x7f020200;
        public static final int umeng_update_close_bg_tap = 0x7f020201;
        public static final int umeng_update_dialog_bg = 0x7f020202;
        public static final int umeng_update_title_bg = 0x7f020203;
        public static final int umeng_update_wifi_disable = 0x7f020204;
        public static final int uncheck = 0x7f020205;
        public static final int unchoose = 0x7f020207;
        public static final int voice_rcd_btn_nor = 0x7f02020b;
        public static final int voice_rcd_btn_pressed = 0x7f02020c;
        public static final int voice_rcd_cancel_bg = 0x7f02020d;
        public static final int voice_rcd_cancel_bg_focused = 0x7f02020e;
        public static final int voice_rcd_hint = 0x7f02020f;
        public static final int voice_rcd_hint_bg = 0x7f020210;
        public static final int voice_to_short = 0x7f020211;
        public static final int wheel_bg = 0x7f02021c;
        public static final int wheel_val = 0x7f02021d;
        public static final int wifi = 0x7f020220;
        public static final int xlistview_arrow = 0x7f020222;
    }
    public static final class id {
        public static final int action_settings = 0x7f0703c8;
        public static final int ad_image = 0x7f0702f9;
        public static final int add_img = 0x7f070385;
        public static final int add_img_layout = 0x7f070383;
        public static final int add_imglayout = 0x7f070384;
        public static final int alertactivity_return = 0x7f070038;
        public static final int answer = 0x7f07024f;
        public static final int bottom = 0x7f0701ec;
        public static final int btn_back = 0x7f0701ea;
        public static final int btn_ok = 0x7f0701eb;
        public static final int btn_select = 0x7f0701ed;
        public static final int cancel = 0x7f0700a6;
        public static final int cancel_tv = 0x7f0700a7;
        public static final int chang_pwd_1_next_btn_u = 0x7f070098;
        public static final int chang_pwd_1_phonenum_u = 0x7f070095;
        public static final int chang_pwd_2_icode_btn_u = 0x7f070097;
        public static final int chang_pwd_2_identify_code_u = 0x7f070096;
        public static final int change_pwd_1_return_u = 0x7f070094;
        public static final int change_pwd_return = 0x7f07008f;
        public static final int check = 0x7f07008b;
        public static final int choose = 0x7f0702d7;
        public static final int code = 0x7f070091;
        public static final int complete = 0x7f070381;
        public static final int confirm = 0x7f0700a8;
        public static final int confirm_tv = 0x7f0700a9;
        public static final int count = 0x7f070036;
        public static final int date = 0x7f07022f;
        public static final int del = 0x7f070039;
        public static final int dialog_date_cancel = 0x7f070351;
        public static final int dialog_date_sure = 0x7f070350;
        public static final int dialog_info_cancel = 0x7f07037f;
        public static final int dialog_info_gonow = 0x7f07037e;
        public static final int dialog_layout = 0x7f07021f;
        public static final int dialog_over_cancel = 0x7f070393;
        public static final int dialog_over_sure = 0x7f070392;
        public static final int exit = 0x7f070313;
        public static final int find_pwd_new = 0x7f070139;
        public static final int find_pwd_new_u = 0x7f07013d;
        public static final int find_pwd_renew = 0x7f07013a;
        public static final int find_pwd_renew_u = 0x7f07013e;
        public static final int find_pwd_return = 0x7f070138;
        public static final int find_pwd_return_u = 0x7f07013c;
        public static final int find_pwd_sure_btn = 0x7f07013b;
        public static final int find_pwd_sure_btn_u = 0x7f07013f;
        public static final int framelayout = 0x7f070034;
        public static final int get_code = 0x7f070092;
        public static final int gridview = 0x7f07000c;
        public static final int id_dir_item_count = 0x7f0702d6;
        public static final int id_dir_item_image = 0x7f0702d4;
        public static final int id_dir_item_name = 0x7f0702d5;
        public static final int imageView1 = 0x7f070149;
        public static final int image_url = 0x7f070012;
        public static final int imageview_nodata = 0x7f0702d9;
        public static final int img1 = 0x7f070326;
        public static final int img_gallery = 0x7f0703ab;
        public static final int img_viewpager = 0x7f0703aa;
        public static final int input_edt = 0x7f070382;
        public static final int iv = 0x7f0702c9;
        public static final int layout_view = 0x7f070380;
        public static final int left = 0x7f070010;
        public static final int line1 = 0x7f07009d;
        public static final int line2 = 0x7f0700a5;
        public static final int listview = 0x7f0700c2;
        public static final int ll1 = 0x7f070174;
        public static final int loading = 0x7f0702fd;
        public static final int login_forget_pwd = 0x7f070148;
        public static final int login_log_btn = 0x7f070147;
        public static final int login_password = 0x7f070146;
        public static final int login_phonenum = 0x7f070145;
        public static final int login_return = 0x7f070144;
        public static final int me_listview_item_dao = 0x7f0702dd;
        public static final int me_listview_item_img = 0x7f0702db;
        public static final int me_listview_item_text = 0x7f0702dc;
        public static final int message = 0x7f07021e;
        public static final int msg = 0x7f0700a4;
        public static final int next = 0x7f070093;
        public static final int next_time = 0x7f07030f;
        public static final int no_data_img = 0x7f070170;
        public static final int no_data_layout = 0x7f07016f;
        public static final int no_data_txt = 0x7f070171;
        public static final int nodata_rl = 0x7f0702d8;
        public static final int notification_large_icon = 0x7f0702e4;
        public static final int notification_small_icon = 0x7f0702e7;
        public static final int notification_text = 0x7f0702e6;
        public static final int notification_title = 0x7f0702e5;
        public static final int phone = 0x7f070090;
        public static final int progressBar1 = 0x7f0703ba;
        public static final int progress_bar = 0x7f07020f;
        public static final int progress_frame = 0x7f0702fb;
        public static final int promoter_frame = 0x7f0702fa;
        public static final int reg_icode_btn = 0x7f0701d5;
        public static final int reg_identifying_code = 0x7f0701d4;
        public static final int reg_password = 0x7f0701d3;
        public static final int reg_patien_potocal_img = 0x7f0701d7;
        public static final int reg_patien_potocal_layout = 0x7f0701d6;
        public static final int reg_patien_potocal_txt = 0x7f0701d8;
        public static final int reg_phonenum = 0x7f0701d2;
        public static final int reg_prompt = 0x7f0701cb;
        public static final int reg_return = 0x7f0701c9;
        public static final int reg_selectrole_code_txt = 0x7f0701cd;
        public static final int reg_selectrole_code_txt_1 = 0x7f0701cf;
        public static final int reg_selectrole_code_txt_2 = 0x7f0701d1;
        public static final int reg_sure_btn = 0x7f0701d9;
        public static final int register_tab = 0x7f0701c8;
        public static final int register_tab_line = 0x7f0701ca;
        public static final int reply_img_layout = 0x7f0702ad;
        public static final int retry = 0x7f0702e3;
        public static final int right = 0x7f070011;
        public static final int scrollview = 0x7f07001c;
        public static final int share = 0x7f07020e;
        public static final int status_msg = 0x7f0702fc;
        public static final int textView1 = 0x7f07001e;
        public static final int textView2 = 0x7f0701cc;
        public static final int textView3 = 0x7f0701ce;
        public static final int textView4 = 0x7f0701d0;
        public static final int textlabel_nodata = 0x7f0702da;
        public static final int title = 0x7f07003c;
        public static final int title_bar = 0x7f070037;
        public static final int umeng_common_icon_view = 0x7f0702fe;
        public static final int umeng_common_notification = 0x7f070302;
        public static final int umeng_common_notification_controller = 0x7f0702ff;
        public static final int umeng_common_progress_bar = 0x7f070305;
        public static final int umeng_common_progress_text = 0x7f070304;
        public static final int umeng_common_rich_notification_cancel = 0x7f070301;
        public static final int umeng_common_rich_notification_continue = 0x7f070300;
        public static final int umeng_common_title = 0x7f070303;
        public static final int umeng_update_content = 0x7f070309;
        public static final int umeng_update_frame = 0x7f070306;
        public static final int umeng_update_id_cancel = 0x7f07030c;
        public static final int umeng_update_id_check = 0x7f07030a;
        public static final int umeng_update_id_close = 0x7f070308;
        public static final int umeng_update_id_ignore = 0x7f07030d;
        public static final int umeng_update_id_ok = 0x7f07030b;
        public static final int umeng_update_wifi_indicator = 0x7f070307;
        public static final int update = 0x7f070310;
        public static final int update_content = 0x7f07030e;
        public static final int view_adduser_label = 0x7f07031c;
        public static final int view_adduser_surebtn = 0x7f07031d;
        public static final int view_adduser_userhead = 0x7f07031a;
        public static final int view_adduser_username = 0x7f07031b;
        public static final int view_date_timepicker_01 = 0x7f07034e;
        public static final int view_date_timepicker_02 = 0x7f07034f;
        public static final int view_date_txt = 0x7f07034d;
        public static final int view_dialog_listView = 0x7f0703b0;
        public static final int viewpager = 0x7f070035;
        public static final int viewpager_item_img = 0x7f0703ac;
        public static final int viewpager_item_txt = 0x7f0703ad;
        public static final int voice_cancel_img = 0x7f0703b7;
        public static final int voice_cancel_txt = 0x7f0703b8;
        public static final int voice_rcd_hint_loading = 0x7f0703b9;
        public static final int voice_rcd_hint_rcding = 0x7f0703b3;
        public static final int voice_rcd_hint_tooshort = 0x7f0703bb;
        public static final int voice_rcd_img = 0x7f0703bc;
        public static final int voice_record_layout = 0x7f0703b5;
        public static final int voice_time_stop = 0x7f0703b4;
        public static final int volume = 0x7f0703b6;
        public static final int webview = 0x7f07000d;
        public static final int xlistview_bg = 0x7f0703c6;
        public static final int xlistview_footer_content = 0x7f0703be;
        public static final int xlistview_footer_progressbar = 0x7f0703bf;
        public static final int xlistview_footer_hint_textview = 0x7f0703c0;
        public static final int xlistview_header_content = 0x7f0703c1;
        public static final int xlistview_header_text = 0x7f0703c2;
        public static final int xlistview_header_hint_textview = 0x7f0703c3;
        public static final int xlistview_header_time = 0x7f0703c4;
        public static final int xlistview_header_arrow = 0x7f0703c5;
        public static final int zan = 0x7f0702ae;
        public static final int zan_img = 0x7f0702af;
        public static final int zan_count = 0x7f0702b0;
        public static final int tv1 = 0x7f070311;
        public static final int tv2 = 0x7f070312;
    }
    public static final class layout {
        public static final int activity_alert = 0x7f030002;
        public static final int activity_change_pwd_1 = 0x7f03000d;
        public static final int activity_change_pwd_1_u = 0x7f03000e;
        public static final int activity_common_alert = 0x7f030011;
        public static final int activity_find_pwd = 0x7f030024;
        public static final int activity_find_pwd_u = 0x7f030025;
        public static final int activity_login = 0x7f030028;
        public static final int activity_main = 0x7f03002a;
        public static final int activity_no_data = 0x7f030031;
        public static final int activity_register = 0x7f030041;
        public static final int activity_select_picture = 0x7f030044;
        public static final int activity_web_view = 0x7f03004c;
        public static final int alertdialog_view = 0x7f030058;
        public static final int fragment_my_answer_item = 0x7f030068;
        public static final int grid_item_picture = 0x7f03006e;
        public static final int guide_layout = 0x7f03006f;
        public static final int list_dir_item = 0x7f030074;
        public static final int listview_nodata = 0x7f030075;
        public static final int me_listview_item = 0x7f030076;
        public static final int no_connection_error = 0x7f030079;
        public static final int notification_view = 0x7f03007a;
        public static final int tb_munion_aditem = 0x7f030084;
        public static final int tb_munion_adview = 0x7f030085;
        public static final int umeng_common_download_notification = 0x7f030086;
        public static final int umeng_update_dialog = 0x7f030087;
        public static final int update_layout = 0x7f030088;
        public static final int update_layout_force = 0x7f030089;
        public static final int view_adduser_dialog = 0x7f03008b;
        public static final int view_date_dialog = 0x7f030091;
        public static final int view_info_dialog = 0x7f03009a;
        public static final int view_input_dialog = 0x7f03009b;
        public static final int view_over_dialog = 0x7f03009f;
        public static final int view_scale_img_dialog = 0x7f0300a5;
        public static final int view_scale_img_viewpager_item = 0x7f0300a6;
        public static final int view_upload_dialog = 0x7f0300a8;
        public static final int voice_rcd_hint_window = 0x7f0300aa;
        public static final int xlistview_footer = 0x7f0300ac;
        public static final int xlistview_header = 0x7f0300ad;
    }
    public static final class menu {
        public static final int main = 0x7f0b0001;
    }
    public static final class string {
        public static final int UMAppUpdate = 0x7f08007b;
        public static final int UMBreak_Network = 0x7f080073;
        public static final int UMDialog_InstallAPK = 0x7f08007f;
        public static final int UMGprsCondition = 0x7f080079;
        public static final int UMIgnore = 0x7f08007d;
        public static final int UMNewVersion = 0x7f080075;
        public static final int UMNotNow = 0x7f08007c;
        public static final int UMTargetSize = 0x7f080078;
        public static final int UMToast_IsUpdating = 0x7f08007e;
        public static final int UMUpdateCheck = 0x7f080080;
        public static final int UMUpdateContent = 0x7f080076;
        public static final int UMUpdateNow = 0x7f08007a;
        public static final int UMUpdateSize = 0x7f080077;
        public static final int UMUpdateTitle = 0x7f080074;
        public static final int action_settings = 0x7f080004;
        public static final int addCaseHostory = 0x7f080023;
        public static final int addPatient = 0x7f080022;
        public static final int alert_positive = 0x7f080009;
        public static final int alert_title = 0x7f08000a;
        public static final int allergy_hospital = 0x7f080051;
        public static final int app_name = 0x7f080000;
        public static final int aboutbabamai = 0x7f08001d;
        public static final int certificate = 0x7f080036;
        public static final int commit_success = 0x7f080029;
        public static final int coupon = 0x7f08004e;
        public static final int customer_service_phone = 0x7f080045;
        public static final int disease_hospital = 0x7f080050;
        public static final int doctor_info_complete = 0x7f080026;
        public static final int earn_by_bbm = 0x7f08005a;
        public static final int forget = 0x7f080012;
        public static final int form_department_tie_tiem = 0x7f080041;
        public static final int form_first_tie_tiem = 0x7f08003e;
        public static final int form_formnum_tie_tiem = 0x7f080042;
        public static final int form_hospital_tie_tiem = 0x7f080040;
        public static final int form_money_tie_tiem = 0x7f080043;
        public static final int form_num_tie_tiem = 0x7f08003f;
        public static final int form_promt_ralroren = 0x7f080044;
        public static final int formdetail = 0x7f08003b;
        public static final int formname = 0x7f08003c;
        public static final int formphone = 0x7f08003d;
        public static final int get_check_code = 0x7f080015;
        public static final int hello_world = 0x7f080001;
        public static final int idnumber = 0x7f08002c;
        public static final int immediate_reply = 0x7f08004f;
        public static final int indepartment = 0x7f080030;
        public static final int info_complete = 0x7f08001a;
        public static final int inhospital = 0x7f08002e;
        public static final int input_auth_code = 0x7f080028;
        public static final int input_certificate = 0x7f080037;
        public static final int input_check_code = 0x7f080016;
        public static final int input_idnumber = 0x7f08002d;
        public static final int input_phonenum = 0x7f08003a;
        public static final int input_realname = 0x7f08002b;
        public static final int input_specializes_in_diseases = 0x7f080035;
        public static final int inputindepartment = 0x7f080032;
        public static final int inputinhospital = 0x7f08002f;
        public static final int inputintitle = 0x7f080033;
        public static final int intitle = 0x7f080031;
        public static final int invitation_code_1 = 0x7f080055;
        public static final int invitation_code_2 = 0x7f080056;
        public static final int invitation_code_input_phone = 0x7f080057;
        public static final int invitation_code_phone = 0x7f080053;
        public static final int invitation_code_weixin = 0x7f080054;
        public static final int invitation_code_weixin_send = 0x7f080058;
        public static final int jumpover = 0x7f080027;
        public static final int login = 0x7f08000f;
        public static final int man = 0x7f080038;
        public static final int me_setting = 0x7f080052;
        public static final int my_wallet = 0x7f08001b;
        public static final int my_wallet_addcard = 0x7f08001c;
        public static final int my_wallet_checkcard = 0x7f08001e;
        public static final int myinvitation_code = 0x7f080059;
        public static final int net_error = 0x7f08000b;
        public static final int net_loading = 0x7f080008;
        public static final int new_user = 0x7f080013;
        public static final int next = 0x7f08001f;
        public static final int no_network_retry = 0x7f080062;
        public static final int online_inquriy = 0x7f080046;
        public static final int option_new_password = 0x7f080024;
        public static final int password = 0x7f080011;
        public static final int pay_money = 0x7f08004b;
        public static final int pay_protol = 0x7f08000d;
        public static final int phone_check = 0x7f080020;
        public static final int phone_num = 0x7f080010;
        public static final int pic_description = 0x7f08004d;
        public static final int pressedRadio = 0x7f080048;
        public static final int realname = 0x7f08002a;
        public static final int reg_phone_noright = 0x7f080006;
        public static final int reg_phone_nozu = 0x7f080007;
        public static final int reg_phone_null = 0x7f080005;
        public static final int register = 0x7f08000e;
        public static final int register_protol = 0x7f08000c;
        public static final int retry = 0x7f080061;
        public static final int select_operating_1 = 0x7f080017;
        public static final int select_operating_2 = 0x7f080018;
        public static final int select_operating_3 = 0x7f080019;
        public static final int send = 0x7f080047;
        public static final int sendcase = 0x7f080049;
        public static final int specializes_in_diseases = 0x7f080034;
        public static final int sure = 0x7f080021;
        public static final int symptoms_description = 0x7f08004c;
        public static final int tb_munion_tip_download_prefix = 0x7f080063;
        public static final int umeng_common_action_cancel = 0x7f080068;
        public static final int umeng_common_action_continue = 0x7f080067;
        public static final int umeng_common_action_info_exist = 0x7f080064;
        public static final int umeng_common_action_pause = 0x7f080066;
        public static final int umeng_common_download_failed = 0x7f08006e;
        public static final int umeng_common_download_finish = 0x7f08006f;
        public static final int umeng_common_download_notification_prefix = 0x7f080069;
        public static final int umeng_common_icon = 0x7f080072;
        public static final int umeng_common_info_interrupt = 0x7f080065;
        public static final int umeng_common_network_break_alert = 0x7f08006d;
        public static final int umeng_common_patch_finish = 0x7f080070;
        public static final int umeng_common_pause_notification_prefix = 0x7f08006a;
        public static final int umeng_common_silent_download_finish = 0x7f080071;
        public static final int umeng_common_start_download_notification = 0x7f08006b;
        public static final int umeng_common_start_patch_notification = 0x7f08006c;
        public static final int use_auth_code = 0x7f080025;
        public static final int use_social = 0x7f080014;
        public static final int viewcase = 0x7f08004a;
        public static final int woman = 0x7f080039;
        public static final int xlistview_header_last_time = 0x7f08005e;
        public static final int xlistview_header_hint_ready = 0x7f08005c;
        public static final int xlistview_footer_hint_normal = 0x7f08005f;
        public static final int xlistview_footer_hint_ready = 0x7f080060;
        public static final int xlistview_header_hint_loading = 0x7f08005d;
        public static final int xlistview_header_hint_normal = 0x7f08005b;
    }
    public static final class style {
        public static final int AnimHead = 0x7f090010;
        public static final int AppBaseTheme = 0x7f090000;
        public static final int AppTheme = 0x7f090001;
        public static final int ImageScale = 0x7f090011;
        public static final int agree_button_style = 0x7f09000b;
        public static final int chat_content_date_style = 0x7f090002;
        public static final int chat_text_date_style = 0x7f090003;
        public static final int chat_text_name_style = 0x7f090004;
        public static final int custom_checkbox = 0x7f090005;
        public static final int custom_checkbox_doctor = 0x7f090006;
        public static final int custom_radiobutton = 0x7f090007;
        public static final int dialogTransparent = 0x7f090012;
        public static final int dialogstyle = 0x7f090013;
        public static final int doctor_login_button_style = 0x7f090009;
        public static final int exit_button_style = 0x7f09000c;
        public static final int guide_anim = 0x7f090015;
        public static final int inputdialogstyle = 0x7f090014;
        public static final int invitation_code_button_style = 0x7f09000f;
        public static final int next_button_style_80 = 0x7f09000d;
        public static final int next_button_style_90 = 0x7f09000e;
        public static final int reject_button_style = 0x7f09000a;
        public static final int register_login_button_style = 0x7f090008;
    }
    public static final class styleable {
        public static final int[] BubbleImageView = {
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
            0x7f010007, 0x7f010008
        };
        /**
         <p>This symbol is the offset where the {@link com.ralroren.ralroren.R.attr#bubble_arrowTop}
          attribute's value can be found in the {@link #BubbleImageView} array.


         @attr name bubble_arrowTop
         */
        public static final int BubbleImageView_bubble_arrowTop = 0;
        /**
         <p>This symbol is the offset where the {@link com.ralroren.ralroren.R.attr#bubble_arrowWidth}
          attribute's value can be found in the {@link #BubbleImageView} array.


         @attr name bubble_arrowWidth
         */
        public static final int BubbleImageView_bubble_arrowWidth = 1;
        /**
         <p>This symbol is the offset where the {@link com.ralroren.ralroren.R.attr#bubble_arrowHeight}
          attribute's value can be found in the {@link #BubbleImageView} array.


         @attr name bubble_arrowHeight
         */
        public static final int BubbleImageView_bubble_arrowHeight = 2;
        /**
         <p>This symbol is the offset where the {@link com.ralroren.ralroren.R.attr#bubble_angle}
          attribute's value can be found in the {@link #BubbleImageView} array.


         @attr name bubble_angle
         */
        public static final int BubbleImageView_bubble_angle = 4;
        /**
         <p>This symbol is the offset where the {@link com.ralroren.ralroren.R.attr#bubble_arrowLocation}
          attribute's value can be found in the {@link #BubbleImageView} array.


         @attr name bubble_arrowLocation
         */
        public static final int BubbleImageView_bubble_arrowLocation = 5;
        /**
         <p>This symbol is the offset where the {@link com.ralroren.ralroren.R.attr#bubble_arrowOffset}
          attribute's value can be found in the {@link #BubbleImageView} array.


         @attr name bubble_arrowOffset
         */
        public static final int BubbleImageView_bubble_arrowOffset = 3;
        /**
         <p>Attributes that can be used with a CircleImageView.
         @see #CircleImageView_border_color
         @see #CircleImageView_border_width
         */
        public static final int[] CircleImageView = {
            0x7f010001, 0x7f010002
        };
        /**
         <p>This symbol is the offset where the {@link com.ralroren.ralroren.R.attr#border_color}
          attribute's value can be found in the {@link #CircleImageView} array.


         @attr name com.ralroren.ralroren:border_color
         */
        public static final int CircleImageView_border_color = 1;
        /**
         <p>This symbol is the offset where the {@link com.ralroren.ralroren.R.attr#border_width}
          attribute's value can be found in the {@link #CircleImageView} array.


         @attr name com.ralroren.ralroren:border_width
         */
        public static final int CircleImageView_border_width = 0;
        /**
         <p>Attributes that can be used with a HorizontalListView.
         @see #HorizontalListView_android_fadingEdgeLength
         @see #HorizontalListView_android_divider
         @see #HorizontalListView_android_requiresFadingEdge
         @see #HorizontalListView_dividerWidth
         */
        public static final int[] HorizontalListView = {
            0x010100e0, 0x01010129, 0x010103a5, 0x7f010000
        };
        /**
         <p>This symbol is the offset where the {@link android.R.attr#divider}
          attribute's value can be found in the {@link #HorizontalListView} array.


         @attr name android:divider
         */
        public static final int HorizontalListView_android_divider = 1;
        /**
         <p>This symbol is the offset where the {@link android.R.attr#fadingEdgeLength}
          attribute's value can be found in the {@link #HorizontalListView} array.


         @attr name android:fadingEdgeLength
         */
        public static final int HorizontalListView_android_fadingEdgeLength = 0;
        /**
         <p>This symbol is the offset where the {@link android.R.attr#requiresFadingEdge}
          attribute's value can be found in the {@link #HorizontalListView} array.


         @attr name android:requiresFadingEdge
         */
        public static final int HorizontalListView_android_requiresFadingEdge = 2;
        /**
         <p>This symbol is the offset where the {@link com.ralroren.ralroren.R.attr#dividerWidth}
          attribute's value can be found in the {@link #HorizontalListView} array.


         @attr name com.ralroren.ralroren:dividerWidth
         */
        public static final int HorizontalListView_dividerWidth = 3;
        /**
         <p>Attributes that can be used with a roundedimageview.
         @see #roundedimageview_border_thickness
         @see #roundedimageview_border_inside_color
         @see #roundedimageview_border_outside_color
         */
        public static final int[] roundedimageview = {
            0x7f010009, 0x7f01000a, 0x7f01000b
        };
        /**
         <p>This symbol is the offset where the {@link com.ralroren.ralroren.R.attr#border_inside_color}
          attribute's value can be found in the {@link #roundedimageview} array.


         @attr name com.ralroren.ralroren:border_inside_color
         */
        public static final int roundedimageview_border_inside_color = 1;
        /**
         <p>This symbol is the offset where the {@link com.ralroren.ralroren.R.attr#border_outside_color}
          attribute's value can be found in the {@link #roundedimageview} array.


         @attr name com.ralroren.ralroren:border_outside_color
         */
        public static final int roundedimageview_border_outside_color = 2;
        /**
         <p>This symbol is the offset where the {@link com.ralroren.ralroren.R.attr#border_thickness}
          attribute's value can be found in the {@link #roundedimageview} array.


         @attr name com.ralroren.ralroren:border_thickness
         */
        public static final int roundedimageview_border_thickness = 0;
    };
}
