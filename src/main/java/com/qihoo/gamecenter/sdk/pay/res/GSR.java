/*
 * Declares the int ids that DrawableLoader passes, together with GSRFILE, to
 * ResourceReader.loadDrawable to fetch a drawable from the packed resource file. All 109 ids share
 * one running index in their low bits, counting up by one from 0x00 at the first constant to 0x6C
 * at the last, in declaration order. The high byte is 0xC0 or 0x40. None is 0, which getDrawable
 * treats as no drawable. As static final compile-time constants their values are inlined into
 * callers, so code using them must be rebuilt whenever a value changes.
 */
package com.qihoo.gamecenter.sdk.pay.res;

/**
 * Ids of the drawables packed into the pay module's resource file.
 */
public class GSR {

    /**
     * Index 0x00; values with high byte 0xC0 exceed Integer.MAX_VALUE and are stored as negative
     * ints in Java.
     */
    public static final int account_setting_name_bg = 0xC0000000;

    /**
     * Index 0x01; values with high byte 0x40 are positive ints.
     */
    public static final int arrow_down = 0x40000001;

    public static final int arrow_drop_bg = 0xC0000002;

    public static final int arrow_locked = 0x40000003;

    public static final int arrow_up = 0x40000004;

    public static final int bank_icon_abc = 0x40000005;

    public static final int bank_icon_bcm = 0x40000006;

    public static final int bank_icon_bob = 0x40000007;

    public static final int bank_icon_boc = 0x40000008;

    public static final int bank_icon_bos = 0x40000009;

    public static final int bank_icon_ccb = 0x4000000A;

    public static final int bank_icon_ceb = 0x4000000B;

    public static final int bank_icon_cib = 0x4000000C;

    public static final int bank_icon_cmb = 0x4000000D;

    public static final int bank_icon_cmbc = 0x4000000E;

    /**
     * The running index carries on through the bank_icon group unbroken, here at 0x0F.
     */
    public static final int bank_icon_default = 0x4000000F;

    public static final int bank_icon_ecitic = 0x40000010;

    public static final int bank_icon_gdb = 0x40000011;

    public static final int bank_icon_gzcb = 0x40000012;

    public static final int bank_icon_hxb = 0x40000013;

    public static final int bank_icon_icbc = 0x40000014;

    public static final int bank_icon_njcb = 0x40000015;

    public static final int bank_icon_pingan = 0x40000016;

    public static final int bank_icon_psbc = 0x40000017;

    public static final int bank_icon_sdb = 0x40000018;

    public static final int bank_icon_spdb = 0x40000019;

    public static final int bank_name_bg = 0xC000001A;

    public static final int bank_name_bg_s = 0xC000001B;

    public static final int bind_phone = 0x4000001C;

    public static final int btn_back_normal = 0xC000001D;

    public static final int btn_back_pressed = 0xC000001E;

    public static final int btn_close_normal = 0x4000001F;

    public static final int btn_close_press = 0x40000020;

    public static final int btn_unlock_d = 0x40000021;

    public static final int btn_unlock_p = 0x40000022;

    public static final int btn_verification_code_disabled = 0xC0000023;

    public static final int btn_verification_code_normal = 0xC0000024;

    public static final int bubble_bg_h = 0xC0000025;

    public static final int bubble_bg_s = 0xC0000026;

    public static final int check = 0x40000027;

    public static final int checkbox_checked = 0x40000028;

    public static final int checkbox_normal = 0x40000029;

    public static final int china_mobile_logo = 0x4000002A;

    public static final int credit_date = 0x4000002B;

    public static final int credit_level_cursor = 0x4000002C;

    public static final int credit_level_detail_bg = 0xC000002D;

    public static final int credit_level_line = 0xC000002E;

    public static final int credit_verify = 0x4000002F;

    public static final int cs_msg_num_bg = 0x40000030;

    public static final int dropdown_normal = 0xC0000031;

    public static final int dropdown_pressed = 0xC0000032;

    public static final int icon_info = 0x40000033;

    public static final int inputbox_disabled = 0xC0000034;

    public static final int inputbox_normal = 0xC0000035;

    public static final int left_s_bg = 0xC0000036;

    public static final int pay_cservice_bubble = 0x40000037;

    public static final int pay_cservice_icon = 0x40000038;

    public static final int pay_float_bg = 0xC0000039;

    public static final int pay_float_card_bg = 0xC000003A;

    public static final int pay_float_close_d = 0x4000003B;

    public static final int pay_float_close_p = 0x4000003C;

    public static final int pay_float_failure = 0x4000003D;

    public static final int pay_float_input_clean = 0x4000003E;

    public static final int pay_float_input_clean_pressed = 0x4000003F;

    public static final int pay_float_ok = 0x40000040;

    public static final int pay_float_other_pay_d = 0xC0000041;

    public static final int pay_float_other_pay_p = 0xC0000042;

    public static final int pay_float_other_way_icon = 0x40000043;

    public static final int pay_float_selector_bg_d = 0xC0000044;

    public static final int pay_float_selector_bg_p = 0xC0000045;

    public static final int pay_float_title = 0x40000046;

    public static final int pay_info_head_arrow_down_d = 0x40000047;

    public static final int pay_info_head_arrow_down_p = 0x40000048;

    public static final int pay_info_head_arrow_up_d = 0x40000049;

    public static final int pay_info_head_arrow_up_p = 0x4000004A;

    public static final int pay_info_head_bg = 0xC000004B;

    public static final int pay_quick_icon = 0x4000004C;

    public static final int pay_record_tab_selected = 0xC000004D;

    public static final int paybtn_default = 0xC000004E;

    public static final int paybtn_disable = 0xC000004F;

    public static final int paybtn_pressed = 0xC0000050;

    public static final int popup_menu_bg = 0xC0000051;

    public static final int popup_menu_icon = 0x40000052;

    public static final int qib_balance_dot = 0x40000053;

    public static final int qib_refresh_btn_disabled = 0xC0000054;

    public static final int qib_refresh_btn_normal = 0xC0000055;

    public static final int qib_refresh_btn_pressed = 0xC0000056;

    public static final int qihoo_btn_red_disabled = 0xC0000057;

    public static final int qihoo_btn_red_normal = 0xC0000058;

    public static final int qihoo_btn_red_pressed = 0xC0000059;

    public static final int qihoo_button_normal = 0xC000005A;

    public static final int qihoo_button_pressed = 0xC000005B;

    public static final int qihoo_inficon = 0x4000005C;

    public static final int qihoo_info = 0x4000005D;

    public static final int qihoo_listitem_bg_pressed_v = 0xC000005E;

    public static final int qihoo_listitem_bg_v = 0xC000005F;

    public static final int qihoo_loadingmotion = 0x40000060;

    public static final int qihoo_pay_sucess = 0x40000061;

    public static final int qihoo_popup_bg = 0xC0000062;

    public static final int qihoo_pup_bg = 0xC0000063;

    public static final int qihoo_xianpei = 0x40000064;

    public static final int reg_logo = 0x40000065;

    public static final int reg_title_bg = 0xC0000066;

    public static final int right_s_line = 0xC0000067;

    /**
     * Path, relative to whatever base ResourceReader reads from, of the packed file that every id
     * here is looked up in; DrawableLoader.getDrawable passes it with each id.
     */
    public static final String GSRFILE = "360sdk_res/res3.dat";

    /**
     * Placing the String among the ints does not break the sequence: right_s_line above is 0x67
     * and this id is 0x68.
     */
    public static final int seperator_v = 0x40000068;

    public static final int single_choice_checked = 0x40000069;

    public static final int single_choice_unchecked = 0x4000006A;

    public static final int tab_bg_v = 0xC000006B;

    /**
     * Last id at index 0x6C; a new id would take the next free index, 0x6D.
     */
    public static final int title = 0xC000006C;

}
