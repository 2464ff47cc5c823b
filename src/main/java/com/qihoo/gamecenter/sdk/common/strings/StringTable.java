/*
 * Keeps the fixed Chinese display texts in one static lookup. A nested enum names each text, and a
 * static initializer fills a private HashMap from enum constants to string literals once, when the
 * class is initialized. getString then only reads that map. Callers pass a StringKey and get back
 * the stored text, or null when that key was given no entry. Many texts are patterns with
 * positional placeholders or carry HTML-style tags, so how a caller formats or renders the
 * returned string decides what finally appears on screen.
 */
package com.qihoo.gamecenter.sdk.common.strings;

import java.util.HashMap;

/**
 * Final, with only static members and no instance state, so every lookup goes through the single
 * map that the static block below builds.
 */
public final class StringTable {

    /**
     * Each constant is only a lookup key; its text lives in the messages map, not in the enum. A
     * constant added here without a matching put in the static block makes getString return null
     * for it. Enum equals and hashCode are identity-based, so the order of constants does not
     * affect lookups, but it does fix ordinal() and the order of values().
     */
    public static enum StringKey {
        /**
         * The texts assigned to this first run of keys, down to payment_user_name, cover order
         * numbers, payment methods, amount entry, recharge cards, network errors and payment
         * results.
         */
        order_num_achieve_fail,
        pay_on_going,
        confirm,
        checking_safty_pay_ver,
        install_hint,
        alipay_install_hint,
        unionpay_install_hint,
        cancel,
        network_not_connected,
        pls_check_net_then_retry,
        loading,
        loading_tip,
        loading_error_tips,
        exit_confirm,
        waiting_for_recharge,
        retry_for_recharge,
        retry_for_recharge_order,
        amount_format_fail,
        amount_wrong,
        game,
        payment_info,
        user_name,
        commodity,
        warm_hint_by_360,
        payment_info_confirm,
        payment_amount,
        /**
         * yuan maps to a bare one-character currency unit with no label or spacing, so it reads
         * correctly only when it comes straight after a number.
         */
        yuan,
        pay_by_alipay,
        pay_by_unionpay,
        pay_by_credit_card,
        pay_by_360_coin,
        pay_by_recharge_card,
        going_to_payment_center,
        other_amount,
        tap_to_input,
        coin,
        min_amount,
        max_amount,
        card_num,
        password,
        reinput_card_num,
        reinput_card_password,
        error_card_num,
        error_card_password,
        web_page_error,
        restart_then_refresh,
        refresh,
        turn_off,
        turn_on,
        wait_for_wifi_opt,
        wait_for_data_connect,
        flight_mode_forbid_data,
        recharge_pay,
        congratulate_pay_succeed,
        order_submitted,
        order_on_handling,
        order_submitted_tip,
        continue_recharge,
        back_to_game,
        exchange_gold_succeed,
        account,
        purchase,
        price_in_yuan,
        order_num,
        recharge_illustration,
        order_account,
        recharge_ammount,
        recharge_mode,
        recharge_record_ammount,
        pay_result,
        pay_succeed,
        pay_fail,
        pay_cancel,
        pay_proceeding,
        pay_fail_info,
        pay_fail_info_order,
        no_recharge_record,
        product_entry,
        you_has_exchanged,
        recharge_center,
        qihoo_peifu_page,
        liang_silver,
        order_submitted_query_record_later,
        wrong_custom_amount,
        unpay_error_amount,
        please_select,
        face_value,
        exchange_from_360_coin,
        exchange_from_renminbi,
        recharge_record,
        pay_mobile_card_tip,
        /**
         * These three map to patterns with %1$s slots (payment_amount_with_money has two), unlike
         * the plain label keys above them such as payment_amount, which map to fixed text ending
         * in a colon.
         */
        payment_amount_with_money,
        payment_product_name,
        payment_user_name,

        /**
         * Keys for a username, password and security-code sign-in form: field labels, input hints,
         * button texts and the error messages returned for empty, wrong, locked or unknown
         * accounts.
         */
        pay_login_tip,
        pay_login_expiry,
        pay_login_account_invalid,
        pay_login_name_can_not_be_empty,
        pay_login_name_or_pwd_error,
        pay_login_too_times,
        pay_login_fail,
        pay_login_not_exist,
        pay_login_user_name_tip,
        pay_login_user_pwd_tip,
        pay_login_user_name_hint_tip,
        pay_login_user_pwd_hint_tip,
        pay_login_memory_pwd,
        pay_login_forget_pwd,
        pay_qr_register_txt,
        pay_login_txt,
        pay_security_code_tip,
        pay_security_code_hint_tip,
        pay_click_security_code_tip,
        pay_security_code_error,
        pay_find_password_tip,
        pay_iknow_btn,
        pay_username_or_password_null,

        /**
         * Recharge-record keys. pay_succeed_tip maps to a three-slot pattern filled in %1$s, %2$s,
         * %3$s order, while pay_failed_tip is a fixed fragment ending in a comma.
         */
        my_pay_record_text,
        pay_success_record,
        pay_fail_record,
        pay_all_record,
        pay_succeed_tip,
        pay_failed_tip,

        /**
         * One hint text per payment method, plus two over-limit texts. pay_unpay_max_tips carries
         * a %d slot and needs an integer when formatted.
         */
        pay_zfb_tips,
        pay_mobile_card_tips,
        pay_qihoo_card_tips,
        pay_qihoo_bi_tips,
        pay_jcard_tips,
        pay_quickly_tips,
        pay_unpay_tips,
        pay_quickly_max_tips,
        pay_unpay_max_tips,
        pay_qihoo_bi_not_enough,

        /**
         * Each pay_errorcode_* key maps to one fixed failure sentence. The numbers exist only in
         * the key names and never appear in the texts. pay_errorcode_prefix is the only one of
         * these with slots.
         */
        pay_errorcode_19,
        pay_errorcode_18,
        pay_errorcode_17,
        pay_errorcode_16,
        pay_errorcode_15,
        pay_errorcode_1014,
        pay_errorcode_10119,
        pay_errorcode_prefix,
        pay_learn_more,
        pay_support_bank_tips,

        /**
         * Input-validation keys for integer amounts, the security code and the denomination label.
         */
        input_integer,
        input_integer_max_1000,
        security_code_tip,
        denomination_tip,

        congratulate_exchange_succeed,

        /**
         * Registration keys. Their texts cover the form, name and password rules, account and
         * server errors, and phone-number registration. Several carry %1$s slots for length
         * limits, and many phone-related ones hold HTML-style markup.
         */
        page_title_reg,
        page_title_contract,
        page_tile_experience,
        reg_btn,
        reg_cancle,
        reg_phone_tab,
        reg_name_tab,
        reg_show_pwd,
        reg_user_contract,
        reg_approve_contract,
        reg_user_experience,
        reg_back_check,
        reg_back_login,
        reg_name_hint,
        reg_name_used,
        reg_name_vacant,
        reg_name_invalid,
        reg_name_empty,
        reg_name_too_short,
        reg_name_too_long,
        reg_name_only_digit,
        reg_name_start_360U,
        reg_name_with_special,
        reg_mail_format,
        reg_mail_too_long,
        reg_account_process,
        reg_account_vacant,
        reg_account_type,
        reg_account_length,
        reg_account_invalid,
        reg_account_used,
        reg_pwd_hint,
        reg_pwd_invalid,
        reg_pwd_empty,
        reg_pwd_poor,
        reg_pwd_too_short,
        reg_pwd_too_long,
        reg_req_source,
        reg_encryption_invalid,
        reg_mid_invalid,
        reg_network_error,
        reg_success,
        reg_fail,
        reg_sys_err_pls_try_again,
        reg_missing_params,
        reg_sys_updating_pls_try_later,
        reg_sys_maintenance,
        reg_phone_tips1,
        reg_phone_tips2,
        reg_phone_invalid,
        reg_phone_inuse,
        reg_phone_no_sim,
        reg_net_err,
        reg_sms_err,
        reg_sms_fail,
        reg_verify_need,
        reg_verify_error,
        reg_invalid_request,

        /**
         * Keys for an install prompt, login progress, a mail-client chooser and a customer-service
         * contact line.
         */
        ssl_error_msg,
        not_ask_intall_again,
        ask_install_title,
        ask_install_message,
        ask_update_message,
        install_failed_cos_io,
        login_ongoing,
        switch_account,
        user360,
        welcome,
        starting_game,
        mail_choice_title,
        kefu_email_tips,
        kefu_email,

        /**
         * Real-name registration keys. Their texts ask for a name and an identity-card number and
         * report progress while the request is sent.
         */
        real_name_reg_logo_tip,
        real_name_reg_btn,
        real_name_reg_tip,
        real_name_reg_name_tip,
        real_name_reg_id_number_tip,
        real_name_reg_name_hint,
        real_name_reg_id_number_hint,
        real_name_reg_name_input_right_name,
        real_name_reg_id_number_input_right_number,
        real_name_reg_account_process,
        real_name_reg_account_request,

        /**
         * Quit-dialog keys: a title, a button to enter the forum, a quit button and two
         * explanatory lines.
         */
        quit_alert_title,
        to_bbs_btn,
        quit_btn,
        quit_alert_txt,
        quit_alert_tips,

        /**
         * These three sit after the quit keys although their texts belong to real-name
         * registration, login and registration. Position in the enum has no effect on lookup.
         */
        real_name_reg_id_number_invalid,
        pay_login_parent_guardianship_tip,
        reg_user_experience_join,

        /**
         * Balance-query keys for showing a coin balance and reporting query success or failure.
         * go_back maps to the single word for returning.
         */
        qib_balance_label,
        qib_balance_not_enough,
        qib_query_success,
        qib_query_fail,
        go_back,

        /**
         * Generic results for picking an app and for HTTP requests: timeout, bad arguments, IO
         * failure, unexpected result and SSL failure.
         */
        app_choice_tips,
        no_app_choice_tips,
        app_open_fial,
        time_out,
        illegal_args,
        note_tips,
        io_exception,
        http_req_success,
        http_req_fail,
        ssl_exception,

        /**
         * confirm_tips asks the user to confirm. apn_wap_tips asks for a switch of access point,
         * and card_money_choice asks for a card denomination.
         */
        confirm_tips,
        apn_wap_tips,
        card_money_choice,

        /**
         * Trial-account and login-outcome keys, ending with a catch-all unknown_error text.
         */
        try_account_is_registered,
        try_account_changed_to_formal_account,
        try_account_is_expired,
        missing_try_account_name_or_id,
        reg_qid_used,
        user_cancel_login,
        quick_play_failed,
        try_play_failed,
        debug_mode_pro,
        sandbox_app_absent,
        unknown_error,

        /**
         * Phone-binding keys. after_x_sec_get_new_sms_code is a countdown pattern and
         * bind_phone_note a multi-line notice. modify_bind_text and bind_x_phone_success each take
         * the phone number as %1$s.
         */
        phone_logining,
        phone_num_verifing,
        phone_num_binding,
        phone_num_unbinding,
        user360_html,
        bind_phone_title,
        modify_bind_phone_title,
        suggest_bind_text,
        suggest_bind_new_phone_text,
        modify_bind_text,
        login_password_is,
        input_password_hint,
        phone_num_is,
        input_phone_num_hint,
        send_sms_code_note,
        sms_code_is,
        input_sms_code_hint,
        get_sms_code,
        after_x_sec_get_new_sms_code,
        bind_phone_now,
        do_it_later,
        next_step,
        cancel_modify,
        bind_new_phone,
        bind_phone_note,
        bind_x_phone_success,

        /**
         * Keys for a settings menu: forum, screenshot, phone binding, hiding an icon, customer
         * service, and the outcomes of saving a screenshot to the SD card.
         */
        settings_bbs_text,
        settings_screenshot_text,
        settings_bindphone_text,
        settings_close_text,
        settings_service_text,
        settings_sd_card_not_exist,
        settings_sd_card_is_full,
        settings_save_picture_success,
        settings_save_picture_fail,
        settings_context_wrong_tip,

        /**
         * A standalone text saying the SMS code was entered wrongly too often and to try another
         * day.
         */
        phone_sms_code_too_many_errors,

        /**
         * Customer-service chat keys: reply states, send button, sending and failure notices, and
         * a too-frequent-replies warning.
         */
        cservice_new_replied,
        cservice_had_reply,
        cservice_had_send,
        cservice_btn_send,
        cservice_msg_sending,
        cservice_editor_hint,
        cservice_last_refresh,
        cservice_msg_send_failure,
        cservice_editor_too_more,

        /**
         * Error texts for phone binding and unbinding. bind_phone_unknown_errno ends with a colon
         * so that a code can follow it.
         */
        bind_phone_password_cannot_empty,
        bind_phone_wrong_params,
        bind_phone_account_cannot_empty,
        bind_phone_already_unbind,
        bind_phone_account_not_login,
        bind_phone_wrong_password,
        bind_phone_show_captcha,
        bind_phone_wrong_captcha,
        bind_phone_invalid_request,
        bind_phone_reach_max_wrong_password_limit,
        bind_phone_unknown,
        bind_phone_unknown_errno,
        bind_phone_warn_tips,

        /**
         * SMS-code and phone-number errors, including send-interval, daily-limit, IP-ban and
         * number-ban messages.
         */
        pls_input_sms_code,
        phone_num_illegal,
        phone_num_length_illegal,
        phone_num_not_exist,
        phone_num_already_bind_other_account,
        phone_num_cannot_empty,
        send_sms_code_condition_illegal,
        send_sms_code_interval_too_short,
        send_sms_code_too_many_times_today,
        send_sms_code_err_ip_forbid,
        send_sms_code_err_phone_forbid,

        /**
         * Login-required, account-type and SMS-code mismatch texts. sms_code_keyword maps to a
         * plain text value, not a pattern.
         */
        pls_login_to_continue,
        only_phone_account_cannot_modify_bind_quc_err_308,
        account_type_illegal,
        sms_code_cannot_empty,
        sms_code_err,
        already_bind_a_phone_num,
        wrong_phone_num_pls_input_again,
        already_bind_this_phone_num,
        sms_code_keyword,

        /**
         * Keys for a screen that asks a phone-registered user to set a login username, and for the
         * errors that setting can return.
         */
        set_user_name_note,
        user_name_is,
        input_user_name_hint,
        setting_user_name,
        user_name_cannot_empty,
        user_name_set_pls,
        account_type_error,
        user_name_length_error,
        user_name_contain_improper_content,
        user_name_invalid,
        user_not_exist,
        user_name_already_set,

        /**
         * Forum-posting keys. The title and content length messages carry %1$s slots for the
         * limits, and the image messages state fixed size and type rules.
         */
        bbs_header_title,
        topic_header_title,
        topic_user_name_hint,
        topic_title_hint,
        topic_content_hint,
        topic_post_btn,
        topic_change_img_btn,
        topic_del_img_btn,
        topic_view_btn,
        topic_retry_btn,
        topic_posting_tips,
        topic_post_success_tips,
        topic_post_fail_tips,
        topic_post_fast_tips,
        topic_title_empty_tips,
        topic_title_too_long_tips,
        topic_content_empty_tips,
        topic_content_too_short_tips,
        topic_content_too_long_tips,
        topic_img_over_limit_tips,
        topic_img_open_failed_tips,
        topic_img_not_exist_tips,
        topic_img_type_error_tips,

        /**
         * Username-setting texts for a second screen. suggest_name_tips ends with a colon so that
         * a suggested name can follow it.
         */
        name_set_btn,
        name_setting_tips,
        name_set_error,
        suggest_name_none_tips,
        suggest_name_tips,
        name_set_tips,

        /**
         * Progress text shown while user information is being checked.
         */
        query_user_info,

        /**
         * Titles, tips and two buttons of a payment user guide.
         */
        pay_user_guide_money_title,
        pay_user_guide_money_tips,
        pay_user_guide_guard_title,
        pay_user_guide_guard_tips,
        pay_user_guide_jump_btn,
        pay_user_guide_try_btn,

        /**
         * SMS-payment outcome and precondition texts, plus a sandbox success line.
         */
        sms_pay_sms_sending_fail,
        sms_pay_sms_sending_success,
        sms_pay_sms_only_support_cmcc,
        sms_pay_sms_not_work_on_air_mode,
        sms_pay_sms_only_support_fixed_amount,
        sms_pay_sms_please_set_params,
        sms_pay_sms_please_add_white,
        sms_pay_sandbox_success,

        /**
         * Account-management menu entries.
         */
        account_setting,
        account_recharge,
        manage_bind_bank_card,
        manage_bind_phone_num,
        account_recharge_record,

        /**
         * Label for the account name, ending in a full-width colon.
         */
        account_360_name,
        //******************bind and unbind view string*************************
        bind_card_label,
        /**
         * Bank-card binding keys. bind_card_label takes the card's last digits as its only slot.
         */
        bind_card_tips,
        bind_no_card_tips,
        unbind_btn,

        /**
         * Unbind results and phone-binding explanation texts.
         */
        unbind_success_tips,
        unbind_fail_tips,
        bind_phone_tips,
        bind_phone_comment1,
        bind_phone_comment2,
        unbind_phone_comment,
        unbind_phone_tips,
        unbind_phone_input_pwd_too_times,
        /**
         * manage_my_right is the last constant and has no trailing comma, so adding another
         * constant after it needs a comma here.
         */
        manage_my_right
    }

    /**
     * Raw HashMap from StringKey to String. In the shown code it is filled only by the static
     * block below and read only by getString. Because it is raw, get returns Object and getString
     * must cast. Every value put here is a String constant, so that cast cannot fail. A second put
     * for the same key would replace the first.
     */
    private static final HashMap messages = new HashMap();

    static {
        // The JVM runs this block once during class initialization, before any call to getString
        // can complete. Put order here does not follow the enum order and does not matter, since
        // each entry is found by key identity.
        messages.put(StringKey.go_back, "返回");
        // The two leading spaces in page_title_reg and page_title_contract are part of the stored
        // text and come back from getString unchanged.
        messages.put(StringKey.page_title_reg, "  Acme账号注册");
        messages.put(StringKey.page_title_contract, "  Acme用户服务协议");

        messages.put(StringKey.order_num_achieve_fail, "获取订单号失败");
        messages.put(StringKey.pay_on_going, "正在请求Acme安全支付...");
        messages.put(StringKey.confirm, "确定");
        messages.put(StringKey.confirm_tips, "您确定吗？");
        messages.put(StringKey.checking_safty_pay_ver, "正在检测安全支付服务版本");
        messages.put(StringKey.install_hint, "安装提示");
        // The \n\n leaves one blank line between the explanation and the instruction to tap
        // confirm.
        messages.put(StringKey.alipay_install_hint, "为保证您的交易安全，需要您安装支付宝安全支付服务，才能进行付款。\n\n点击确定，立即安装。");
        messages.put(StringKey.unionpay_install_hint, "获取支付控件失败，请先安装银联安全支付控件~");
        messages.put(StringKey.cancel, "取消");
        messages.put(StringKey.network_not_connected, "网络环境不通");
        messages.put(StringKey.pls_check_net_then_retry, "请检查网络环境后重试");
        messages.put(StringKey.loading, "加载中……");
        messages.put(StringKey.loading_tip, "努力加载中，请稍候……");
        messages.put(StringKey.loading_error_tips, "加载失败了，请稍后再试");
        messages.put(StringKey.exit_confirm, "您确认要退出登录?");
        messages.put(StringKey.waiting_for_recharge, "正在处理中 ，请稍候……");
        messages.put(StringKey.retry_for_recharge, "充值未成功，请重试……");
        messages.put(StringKey.retry_for_recharge_order, "充值未成功，请返回游戏重新下单");
        messages.put(StringKey.amount_format_fail, "支付金额不能被正确格式化！");
        messages.put(StringKey.amount_wrong, "金额有误！");
        // The gap in game and commodity is four ASCII spaces padding a two-character label.
        // card_num, password and denomination_tip use two ideographic spaces (U+3000) instead,
        // which are a different character with a different width.
        messages.put(StringKey.game, "游    戏：");
        messages.put(StringKey.payment_info, "支付信息");
        messages.put(StringKey.user_name, "用户名：");
        messages.put(StringKey.commodity, "商    品：");
        messages.put(StringKey.warm_hint_by_360, "Acme温馨提示:");
        messages.put(StringKey.payment_info_confirm, "为了保证账户安全，请确认支付信息");
        messages.put(StringKey.payment_amount, "支付金额：");
        messages.put(StringKey.yuan, "元");
        messages.put(StringKey.pay_by_alipay, "支付宝支付");
        messages.put(StringKey.pay_by_unionpay, "银联支付");
        messages.put(StringKey.pay_by_credit_card, "信用卡快捷支付");
        messages.put(StringKey.pay_by_360_coin, "Acme币支付");
        messages.put(StringKey.pay_by_recharge_card, "充值卡支付");
        messages.put(StringKey.pay_zfb_tips, "请确认支付信息后，到支付宝支付");
        messages.put(StringKey.pay_mobile_card_tips, "支持移动、联通、电信充值卡");
        messages.put(StringKey.pay_qihoo_card_tips, "卡内余额将充入您的Acme币中");
        messages.put(StringKey.pay_qihoo_bi_tips, "请确认支付信息后，到支付中心支付");
        messages.put(StringKey.pay_jcard_tips, "为了保证账户安全，请确认支付信息");
        messages.put(StringKey.pay_quickly_tips, "请确认支付信息后，使用储蓄卡付费");
        messages.put(StringKey.pay_unpay_tips, "请确认支付信息后，到银联支付");
        // Begins with a newline, so appending it after another message puts it on its own line.
        messages.put(StringKey.pay_quickly_max_tips, "\n订单金额过大，请使用其它支付方式");
        // %d needs an integer argument. String.format with 500 gives 订单金额超过500元，请使用其它支付方式, while
        // passing a String instead makes Formatter throw IllegalFormatConversionException.
        messages.put(StringKey.pay_unpay_max_tips, "订单金额超过%d元，请使用其它支付方式");
        // Starts with a newline and holds br and anchor markup. A plain-text view would show the
        // tags literally, and only an HTML-aware renderer turns them into a line break and a link.
        messages.put(StringKey.pay_qihoo_bi_not_enough, "\nAcme币余额不足!<br/>请访问 <a href=\"https://pay.acme.example/\">pay.acme.example</a> 充值，或使用其它支付方式");
        messages.put(StringKey.going_to_payment_center, "正在前往支付中心，请稍候……");
        messages.put(StringKey.other_amount, "支付金额：");
        messages.put(StringKey.tap_to_input, "点击输入");
        messages.put(StringKey.coin, "个币");
        messages.put(StringKey.min_amount, "最小金额：");
        messages.put(StringKey.max_amount, "最大金额：");
        // Two U+3000 spaces pad each two-character label to the width of four characters, matching
        // four-character labels such as recharge_mode.
        messages.put(StringKey.denomination_tip, "面　　值：");
        messages.put(StringKey.card_num, "卡　　号：");
        messages.put(StringKey.password, "密　　码：");
        messages.put(StringKey.reinput_card_num, "请输入卡号");
        messages.put(StringKey.reinput_card_password, "请输入密码");
        messages.put(StringKey.error_card_num, "卡号错误，请重新输入");
        messages.put(StringKey.error_card_password, "密码错误，请重新输入");
        messages.put(StringKey.web_page_error, "您访问的页面无法显示！");
        messages.put(StringKey.restart_then_refresh, "重新启动网络再刷新试试：");
        messages.put(StringKey.refresh, "刷新");
        messages.put(StringKey.turn_off, "关闭");
        messages.put(StringKey.turn_on, "开启");
        // The %1$s slot sits before the Wifi word. For example, formatting with
        // getString(StringKey.turn_on) gives 正在开启Wifi,请稍候... and with turn_off gives
        // 正在关闭Wifi,请稍候...
        messages.put(StringKey.wait_for_wifi_opt, "正在%1$sWifi,请稍候...");
        messages.put(StringKey.wait_for_data_connect, "正在%1$s数据连接,请稍候...");
        messages.put(StringKey.flight_mode_forbid_data, "飞行模式无法操作数据连接...");
        messages.put(StringKey.recharge_pay, "充值支付");
        messages.put(StringKey.congratulate_pay_succeed, "恭喜您已支付成功！");
        messages.put(StringKey.order_submitted, "订单已提交！");
        messages.put(StringKey.order_on_handling, "系统正在处理您的订单请求，请稍后查看到账情况。");
        // The 1-2 here is literal text, not a placeholder, so it is not affected by any formatting
        // arguments.
        messages.put(StringKey.order_submitted_tip, "系统正在处理您的订单请求，到账时间约为1-2分钟，请稍后到充值记录或应用中查看到账情况。");
        messages.put(StringKey.continue_recharge, "继续购买");
        messages.put(StringKey.back_to_game, "返回游戏");
        // A single %1$s slot receives the amount. Formatting with "20" gives 您已经成功兑换了20两黄金.
        messages.put(StringKey.exchange_gold_succeed, "您已经成功兑换了%1$s两黄金");
        messages.put(StringKey.account, "用　　户：");
        messages.put(StringKey.purchase, "购买：");
        messages.put(StringKey.price_in_yuan, "金额：");
        messages.put(StringKey.order_num, "订单号：");
        messages.put(StringKey.recharge_illustration, "充值说明");
        messages.put(StringKey.order_account, "订单账号：");
        messages.put(StringKey.recharge_ammount, "金额：");
        messages.put(StringKey.recharge_mode, "充值方式：");
        messages.put(StringKey.recharge_record_ammount, "金额：");
        messages.put(StringKey.pay_result, "支付结果");
        messages.put(StringKey.pay_succeed, "成功");
        // pay_fail and pay_fail_record both map to 未成功 (not successful). Each key holds its own
        // literal, so editing one leaves the other unchanged.
        messages.put(StringKey.pay_fail, "未成功");
        messages.put(StringKey.pay_fail_info, "支付失败，请重试......");
        messages.put(StringKey.pay_fail_info_order, "支付失败，请返回游戏重新下单");
        messages.put(StringKey.pay_cancel, "支付取消");
        messages.put(StringKey.pay_proceeding, "支付进行中");
        messages.put(StringKey.no_recharge_record, "暂无充值记录");
        messages.put(StringKey.product_entry, "商品数量：");
        messages.put(StringKey.you_has_exchanged, "恭喜您成功购买");
        messages.put(StringKey.recharge_center, "Acme支付");
        messages.put(StringKey.qihoo_peifu_page, "Acme先行赔付");
        messages.put(StringKey.liang_silver, "两银子");
        messages.put(StringKey.order_submitted_query_record_later, "订单已提交，请稍后查询充值记录结果！");
        messages.put(StringKey.wrong_custom_amount, "错误的支付金额，请重新选择或输入");
        // Same pattern and %d rule as pay_unpay_max_tips, but stored separately under its own key.
        messages.put(StringKey.unpay_error_amount, "订单金额超过%d元，请使用其它支付方式");
        messages.put(StringKey.please_select, "请选择");
        messages.put(StringKey.face_value, "面值：");
        messages.put(StringKey.exchange_from_360_coin, "个币=");
        messages.put(StringKey.exchange_from_renminbi, "元=");
        messages.put(StringKey.recharge_record, "充值记录");
        messages.put(StringKey.pay_mobile_card_tip, "支持移动、联通、电信充值卡");
        // Formatting with "6" and getString(StringKey.yuan) gives 支付金额：6元, the amount going to
        // %1$s and the unit to %2$s.
        messages.put(StringKey.payment_amount_with_money, "支付金额：%1$s%2$s");
        messages.put(StringKey.payment_product_name, "商品：%1$s");
        messages.put(StringKey.payment_user_name, "用户：%1$s");
        messages.put(StringKey.card_money_choice, "请选择充值卡面值");

        messages.put(StringKey.pay_login_expiry, "用户会话已过期，请重新登录");
        messages.put(StringKey.pay_login_account_invalid, "账号不可登录");
        messages.put(StringKey.pay_login_name_can_not_be_empty, "用户名不能为空");
        messages.put(StringKey.pay_login_name_or_pwd_error, "用户名或密码不正确");
        // The 24-hour lock period is literal text, not a parameter of this string.
        messages.put(StringKey.pay_login_too_times, "登录重试次数太多，账号封锁24小时");
        messages.put(StringKey.pay_login_fail, "登录失败");
        messages.put(StringKey.pay_login_not_exist, "用户不存在");
        messages.put(StringKey.pay_login_tip, "Acme账号登录");
        messages.put(StringKey.pay_login_user_name_tip, "用户名:");
        messages.put(StringKey.pay_login_user_name_hint_tip, "Acme账号/手机号/邮箱");
        messages.put(StringKey.pay_login_user_pwd_tip, "密　码:");
        messages.put(StringKey.pay_login_user_pwd_hint_tip, "密码");
        messages.put(StringKey.pay_login_memory_pwd, "记住密码");
        messages.put(StringKey.pay_login_forget_pwd, "忘记密码");
        // The digits in this button text are part of the literal, not a format slot.
        messages.put(StringKey.pay_qr_register_txt, "快速注册150");
        messages.put(StringKey.pay_login_txt, "立即登录");
        messages.put(StringKey.pay_security_code_tip, "校验码:");
        messages.put(StringKey.pay_security_code_hint_tip, "请输入校验码");
        messages.put(StringKey.pay_click_security_code_tip, "点击校验码,换一张");
        messages.put(StringKey.pay_security_code_error, "校验码错误");
        messages.put(StringKey.pay_login_parent_guardianship_tip, "未成年人家长监护工程");
        // Uses bullet characters and \n\n so the two instructions appear as separated paragraphs,
        // with no format slots.
        messages.put(StringKey.pay_find_password_tip, "• 请通过访问 http://i.acme.example/findpwdwap 找回密码\n\n• 您也可以通过以下方式联系我们");
        messages.put(StringKey.pay_iknow_btn, "知道了");
        messages.put(StringKey.pay_username_or_password_null, "用户名或密码不能为空");

        messages.put(StringKey.my_pay_record_text, "我的充值记录：");
        messages.put(StringKey.pay_success_record, "成功");
        messages.put(StringKey.pay_fail_record, "未成功");
        messages.put(StringKey.pay_all_record, "全部");
        // Three slots in order. Formatting with "10", "100" and getString(StringKey.liang_silver)
        // gives 您已成功充值10元，兑换了100两银子。
        messages.put(StringKey.pay_succeed_tip, "您已成功充值%1$s元，兑换了%2$s%3$s。");
        messages.put(StringKey.pay_failed_tip, "充值未成功,");
        messages.put(StringKey.pay_errorcode_19, "正在处理中，请不要重复提交。");
        messages.put(StringKey.pay_errorcode_18, "已扣费，游戏正在发货中，若有疑问请联系游戏客服。");
        messages.put(StringKey.pay_errorcode_17, "已使用过，请到游戏中查询到账情况。");
        messages.put(StringKey.pay_errorcode_16, "充值未成功，请稍后再试。");
        messages.put(StringKey.pay_errorcode_15, "已使用过，请换张卡试试吧。若您之前已使用该卡成功充值，请到游戏中查询到账情况。");
        messages.put(StringKey.pay_errorcode_1014, "卡号密码验证失败，请稍后再试。");
        messages.put(StringKey.pay_errorcode_10119, "目前不支持该面值的充值卡。");
        // Formatting with "充值未成功" and "1234" gives 充值未成功(尾号:1234): the first argument is kept
        // whole and the second goes inside the parentheses.
        messages.put(StringKey.pay_errorcode_prefix, "%1$s(尾号:%2$s)");
        messages.put(StringKey.input_integer, "请输入整数");
        messages.put(StringKey.input_integer_max_1000, "请输入1000以内的整数");
        messages.put(StringKey.security_code_tip, "校验码不能为空");
        messages.put(StringKey.congratulate_exchange_succeed, "恭喜您已成功兑换");
        messages.put(StringKey.pay_learn_more, "充值说明");
        messages.put(StringKey.pay_support_bank_tips, "目前仅支持以下银行的储蓄卡");

        // UI显示字符串
        messages.put(StringKey.reg_btn, "注册");
        // reg_cancle, reg_show_pwd and reg_user_contract keep their leading spaces as stored text,
        // like the page titles above.
        messages.put(StringKey.reg_cancle, "取消注册");
        messages.put(StringKey.reg_phone_tab, "手机号注册");
        messages.put(StringKey.reg_name_tab, "用户名注册");
        messages.put(StringKey.reg_show_pwd, "  显示密码");
        messages.put(StringKey.reg_user_contract, " Acme用户服务协议");
        // Holds br and font markup with a color attribute, so it displays as intended only where
        // the text is rendered as HTML.
        messages.put(StringKey.reg_approve_contract, "<br/><font color='#ddaa00'>您尚未同意Acme用户服务协议和体验改进计划</font><br/>");
        messages.put(StringKey.reg_user_experience, "体验改进计划");
        messages.put(StringKey.page_tile_experience, "  体验改进计划");
        messages.put(StringKey.reg_user_experience_join, "参加用户体验改进计划");
        messages.put(StringKey.reg_back_check, "返回勾选");
        messages.put(StringKey.reg_back_login, "返回登录");
        messages.put(StringKey.reg_name_hint, "数字字母组合，不含特殊符号");
        messages.put(StringKey.reg_name_used, "用户名已经被使用");
        messages.put(StringKey.reg_name_vacant, "用户名不能为空");
        messages.put(StringKey.reg_name_invalid, "用户名包含不适当内容");
        messages.put(StringKey.reg_name_empty, "请输入用户名");
        // The limit arrives as %1$s, a string slot. Formatting with the number 3 still works,
        // because %s accepts any object, and gives 用户名太短，请使用3位以上字符.
        messages.put(StringKey.reg_name_too_short, "用户名太短，请使用%1$s位以上字符");
        messages.put(StringKey.reg_name_too_long, "用户名太长，请使用%1$s位以内字符");
        messages.put(StringKey.reg_name_only_digit, "用户名不能为纯数字");
        messages.put(StringKey.reg_name_start_360U, "用户名不能以 AcmeU开头");
        messages.put(StringKey.reg_name_with_special, "用户名不能包含特殊字符");
        messages.put(StringKey.reg_mail_format, "邮箱格式错误");
        messages.put(StringKey.reg_mail_too_long, "邮箱用户名，请使用%1$s位以内字符");
        // Padded with four spaces on each side. The padding is part of the value and is returned
        // with it.
        messages.put(StringKey.reg_account_process, "    正在创建账号...    ");
        messages.put(StringKey.reg_account_vacant, "账号不能为空");
        messages.put(StringKey.reg_account_type, "账号类型不合法");
        messages.put(StringKey.reg_account_length, "账号长度不合法");
        messages.put(StringKey.reg_account_invalid, "账号不合法");
        messages.put(StringKey.reg_account_used, "账号已存在");
        messages.put(StringKey.reg_pwd_empty, "请输入密码");
        // Two slots for the lower and upper password length. Formatting with "6" and "20" gives
        // 6-20个字符，区分大小写.
        messages.put(StringKey.reg_pwd_hint, "%1$s-%2$s个字符，区分大小写");
        messages.put(StringKey.reg_pwd_invalid, "密码不合法");
        messages.put(StringKey.reg_pwd_too_long, "密码太长，请使用%1$s位以内字符");
        messages.put(StringKey.reg_pwd_too_short, "密码太短，请使用%1$s位以上字符");
        messages.put(StringKey.reg_pwd_poor, "密码过于简单，安全级别太低");
        messages.put(StringKey.reg_req_source, "请求来源不合法");
        messages.put(StringKey.reg_encryption_invalid, "加密方式不合法");
        messages.put(StringKey.reg_mid_invalid, "客户端产品标示mid不合法");
        messages.put(StringKey.reg_network_error, "网络错误，注册失败！");
        // One %1$s slot, for the new account name, sits inside a font tag. Formatting fills the
        // slot without touching the surrounding markup.
        messages.put(StringKey.reg_success, "<br/><font>注册成功！</font><br/>Acme账号: <font color='#55aa55'>%1$s</font><br/><font color='#ddaa00'>该账户可在Acme所以产品中使用</font><br/>");
        messages.put(StringKey.reg_fail, "操作失败");
        messages.put(StringKey.reg_sys_err_pls_try_again, "系统错误请重试!");
        messages.put(StringKey.reg_missing_params, "缺少参数");
        messages.put(StringKey.reg_sys_updating_pls_try_later, "系统升级中, 请稍候再试");
        messages.put(StringKey.reg_sys_maintenance, "系统维护中，暂停注册和修改操作");
        messages.put(StringKey.reg_phone_tips1, "将使用当前手机号码作为您的Acme账号");
        messages.put(StringKey.reg_phone_tips2, "将向服务器发送短信验证身份，0.1元通信费由运营商收取");
        // Attribute values use escaped double quotes, while the markup in reg_approve_contract and
        // reg_success uses single quotes. Both are only characters inside the Java literal.
        messages.put(StringKey.reg_phone_no_sim, "<br/><font size=\"18\" color=\"#ddaa00\">未检测到SIM卡！<br/>您可以使用用户名快速注册</font><br/>");
        messages.put(StringKey.reg_phone_inuse, "<br/><font size=\"18\" color=\"#ddaa00\">手机号码已被注册过！<br/>返回登录或用户名重新注册</font><br/>");
        messages.put(StringKey.reg_phone_invalid, "<br/><font size=\"18\" color=\"#ddaa00\">手机号不合法<br/>您可以使用用户名快速注册</font><br/>");
        messages.put(StringKey.reg_net_err, "<br/><font size=\"18\" color=\"#ddaa00\">网络请求超时!<br/>您可以使用用户名快速注册</font><br/>");
        // reg_sms_err takes the failure detail in %1$s, while reg_sms_fail, just below, has the
        // same markup with no slot.
        messages.put(StringKey.reg_sms_err, "<br/><font size=\"18\" color=\"#ddaa00\">本机号校验失败：%1$s<br/>您可以使用用户名快速注册</font><br/>");
        messages.put(StringKey.reg_sms_fail, "<br/><font size=\"18\" color=\"#ddaa00\">本机号校验失败<br/>您可以使用用户名快速注册</font><br/>");
        messages.put(StringKey.reg_verify_need, "连续注册过多，请输入校验码");
        messages.put(StringKey.reg_verify_error, "校验码不合法");
        messages.put(StringKey.reg_invalid_request, "无效的请求");

        // ssl_error_msg and ssl_exception, further down, are separate keys with different texts
        // about a phone-date or SSL failure.
        messages.put(StringKey.ssl_error_msg, "SSL认证失败，请检查手机日期。");

        messages.put(StringKey.not_ask_intall_again, "不再提示");
        messages.put(StringKey.ask_install_title, "安装");
        messages.put(StringKey.ask_install_message, "为保障您的账号安全，请安装Acme账号安全登录器");
        // The \n splits the update notice from the install question.
        messages.put(StringKey.ask_update_message, "检测到安全登录器有更新。\n立即安装？");
        messages.put(StringKey.install_failed_cos_io, "读写失败导致无法安装");

        messages.put(StringKey.login_ongoing, "正在登录……");
        messages.put(StringKey.switch_account, "切换账号");
        messages.put(StringKey.user360, "Acme用户");
        // Starts with an ASCII comma, so it reads correctly only when appended after other text.
        messages.put(StringKey.welcome, ",欢迎您！");
        messages.put(StringKey.starting_game, "正在进入游戏，请稍候...");
        messages.put(StringKey.mail_choice_title, "选择电子邮件客户端");
        messages.put(StringKey.kefu_email_tips, " 客服邮箱：");
        messages.put(StringKey.kefu_email, "m-kefu@acme.example");

        messages.put(StringKey.real_name_reg_logo_tip, "  Acme手机游戏实名注册");
        messages.put(StringKey.real_name_reg_btn, "进入游戏");
        messages.put(StringKey.real_name_reg_tip, "根据《网游游戏管理暂行办法》，手机游戏用户需使用有效身份证进行实名注册。");
        messages.put(StringKey.real_name_reg_name_tip, "姓　名：");
        messages.put(StringKey.real_name_reg_id_number_tip, "身份证：");
        messages.put(StringKey.real_name_reg_name_hint, "张三");
        messages.put(StringKey.real_name_reg_id_number_hint, "420106198205192017");
        messages.put(StringKey.real_name_reg_name_input_right_name, "请输入正确的姓名");
        messages.put(StringKey.real_name_reg_id_number_input_right_number, "请输入正确身份证号");
        messages.put(StringKey.real_name_reg_id_number_invalid, "身份证校验未通过");
        messages.put(StringKey.real_name_reg_account_process, "    正在实名注册...    ");
        // Padded like reg_account_process. The surrounding spaces are part of the value.
        messages.put(StringKey.real_name_reg_account_request, "    正在发送请求...    ");

        messages.put(StringKey.quit_alert_title, "退出");
        messages.put(StringKey.to_bbs_btn, "进入论坛");
        messages.put(StringKey.quit_btn, "退出游戏");
        messages.put(StringKey.quit_alert_txt, "进入Acme论坛，炫战绩，求攻略。");
        messages.put(StringKey.quit_alert_tips, "进入论坛将打开浏览器，并退出游戏");

        messages.put(StringKey.qib_balance_label, "Acme币余额：");
        messages.put(StringKey.qib_balance_not_enough, "余额不足");
        messages.put(StringKey.qib_query_success, "余额查询成功");
        messages.put(StringKey.qib_query_fail, "余额查询失败，请稍后再试");

        messages.put(StringKey.app_choice_tips, "请选择应用程序：");
        messages.put(StringKey.no_app_choice_tips, "没有可用的应用程序");
        messages.put(StringKey.app_open_fial, "打开应用程序失败");
        messages.put(StringKey.time_out, "请求超时，请稍后再试～");
        messages.put(StringKey.illegal_args, "错误的请求参数～");
        messages.put(StringKey.note_tips, "说明：");
        messages.put(StringKey.io_exception, "网络请求异常，请稍后再试～");
        messages.put(StringKey.http_req_success, "请求成功");
        messages.put(StringKey.http_req_fail, "不可预料的请求结果");
        messages.put(StringKey.ssl_exception, "连接服务器失败，请正确设置手机日期后重试");
        // Names two access-point types as literal text. There are no slots.
        messages.put(StringKey.apn_wap_tips, "wap接入点异常，请切换网络至net接入点");

        messages.put(StringKey.try_account_is_registered, "您已经有Acme账号，请使用Acme账号登录");
        messages.put(StringKey.try_account_changed_to_formal_account, "您的试玩账号已注册为正式Acme账号：\n");
        messages.put(StringKey.try_account_is_expired, "您的试玩账号已过期，将生成新试玩账号");
        messages.put(StringKey.missing_try_account_name_or_id, "缺少试玩账号name或id");
        messages.put(StringKey.reg_qid_used, "该试玩账号已注册为Acme账号，请登录");
        messages.put(StringKey.user_cancel_login, "用户取消登录");
        messages.put(StringKey.quick_play_failed, "快速游戏失败");
        messages.put(StringKey.try_play_failed, "试玩失败");
        messages.put(StringKey.debug_mode_pro, "您正在使用Debug模式");
        messages.put(StringKey.sandbox_app_absent, "请安装沙盒测试程序");
        messages.put(StringKey.unknown_error, "未知错误");

        messages.put(StringKey.phone_logining, "正在登录...");
        messages.put(StringKey.phone_num_verifing, "正在校验手机号...");
        messages.put(StringKey.phone_num_unbinding, "正在解绑当前手机号...");
        messages.put(StringKey.phone_num_binding, "正在绑定手机号...");
        // Mixes font markup with a %1$s slot for the user name after the label.
        messages.put(StringKey.user360_html, "<font color='black'>Acme用户：</font><font color='#019a35'>%1$s</font>");
        messages.put(StringKey.bind_phone_title, "Acme账号绑定手机号");
        messages.put(StringKey.modify_bind_phone_title, "Acme账号修改绑定手机号");
        messages.put(StringKey.suggest_bind_text, "为了方便您找回密码，建议绑定手机号");
        messages.put(StringKey.suggest_bind_new_phone_text, "为了方便您找回密码，建议绑定新手机号");
        messages.put(StringKey.modify_bind_text, "您已绑定%1$s，修改绑定手机号，需验证用户身份");
        messages.put(StringKey.login_password_is, "登录密码：");
        messages.put(StringKey.input_password_hint, "请输入登录密码");
        messages.put(StringKey.phone_num_is, "手机号码：");
        messages.put(StringKey.input_phone_num_hint, "请输入您本人的手机号码");
        messages.put(StringKey.send_sms_code_note, "将发送校验码到您的手机并自动校验，请耐心等待");
        messages.put(StringKey.sms_code_is, "校验码：");
        messages.put(StringKey.input_sms_code_hint, "请输入校验码");
        messages.put(StringKey.get_sms_code, "获取校验码");
        // The countdown seconds go into %1$s. Formatting with "60" gives 60秒重新获取.
        messages.put(StringKey.after_x_sec_get_new_sms_code, "%1$s秒重新获取");
        messages.put(StringKey.bind_phone_now, "立即绑定手机");
        messages.put(StringKey.do_it_later, "以后再说");
        messages.put(StringKey.next_step, "下一步");
        messages.put(StringKey.bind_new_phone, "绑定新手机号");
        messages.put(StringKey.cancel_modify, "取消修改");
        // The three literals are joined at compile time into one constant of three numbered lines,
        // each ending with \n, including the last.
        messages.put(StringKey.bind_phone_note, "1、忘记密码或账号被盗时可以通过手机号快捷的找回密码\n" + "2、绑定手机号后，可以使用手机号+密码登录Acme\n" + "3、手机号仅作为您的身份校验，Acme不会用于其它途径\n");
        messages.put(StringKey.bind_x_phone_success, "您已成功绑定手机号%1$s");
        messages.put(StringKey.phone_sms_code_too_many_errors, "校验码错误次数过多，请改天再试吧");

        messages.put(StringKey.settings_bbs_text, "论坛");
        messages.put(StringKey.settings_screenshot_text, "截屏");
        messages.put(StringKey.settings_bindphone_text, "绑定手机");
        messages.put(StringKey.settings_close_text, "隐藏图标");
        messages.put(StringKey.settings_service_text, "客服");
        messages.put(StringKey.settings_sd_card_not_exist, "SD卡不存在!");
        messages.put(StringKey.settings_sd_card_is_full, "SD卡空间不足!");
        messages.put(StringKey.settings_save_picture_success, "截图成功保存至：");
        messages.put(StringKey.settings_save_picture_fail, "截图保存失败!");
        // settings_save_picture_success ends with a colon so that a saved path can follow it,
        // while this entry is a complete sentence.
        messages.put(StringKey.settings_context_wrong_tip, "保存失败!");

        messages.put(StringKey.cservice_new_replied, "新回复");
        messages.put(StringKey.cservice_had_reply, "已回复");
        messages.put(StringKey.cservice_had_send, "等待回复");
        messages.put(StringKey.cservice_btn_send, "发送");
        messages.put(StringKey.cservice_msg_sending, "消息发送中");
        messages.put(StringKey.cservice_editor_hint, "请继续说明您遇到的问题");
        messages.put(StringKey.cservice_last_refresh, "最后更新：");
        messages.put(StringKey.cservice_msg_send_failure, "发送失败，请稍后再试!");
        messages.put(StringKey.cservice_editor_too_more, "您的回复太过频繁，请耐心等待客服回应");

        messages.put(StringKey.bind_phone_password_cannot_empty, "密码不能为空");
        messages.put(StringKey.bind_phone_wrong_params, "参数不正确");
        messages.put(StringKey.bind_phone_account_cannot_empty, "帐号不能为空");
        messages.put(StringKey.bind_phone_already_unbind, "该手机号已经解除绑定了");
        messages.put(StringKey.bind_phone_account_not_login, "帐号不可登录");
        messages.put(StringKey.bind_phone_wrong_password, "密码错误");
        messages.put(StringKey.bind_phone_show_captcha, "需要显示校验码");
        messages.put(StringKey.bind_phone_wrong_captcha, "校验码错误");
        messages.put(StringKey.bind_phone_invalid_request, "无效的请求");
        messages.put(StringKey.bind_phone_reach_max_wrong_password_limit, "密码错误次数超限，请改天再试");
        messages.put(StringKey.bind_phone_unknown, "未知错误");
        // Ends with an ASCII colon and no slot, so any error number has to be appended after the
        // returned text.
        messages.put(StringKey.bind_phone_unknown_errno, "未知错误码:");
        messages.put(StringKey.bind_phone_warn_tips, "为了您的账号安全，建议您绑定手机号，可凭手机找回密码");

        messages.put(StringKey.pls_input_sms_code, "请手动输入校验码");
        messages.put(StringKey.phone_num_illegal, "手机号不合法");
        messages.put(StringKey.phone_num_length_illegal, "手机号长度不合法");
        messages.put(StringKey.phone_num_not_exist, "手机号不存在");
        messages.put(StringKey.phone_num_already_bind_other_account, "该手机号已经绑定了其它Acme账号");
        messages.put(StringKey.phone_num_cannot_empty, "手机号不能为空");
        messages.put(StringKey.send_sms_code_condition_illegal, "短信发送条件不合法");
        // The 120-second interval is literal text inside parentheses, not a parameter.
        messages.put(StringKey.send_sms_code_interval_too_short, "发送间隔太短 (限制间隔 120秒)");
        messages.put(StringKey.send_sms_code_too_many_times_today, "发送短信次数过多，请改天再试吧");
        messages.put(StringKey.send_sms_code_err_ip_forbid, "IP被封禁");
        messages.put(StringKey.send_sms_code_err_phone_forbid, "手机号被封禁");
        messages.put(StringKey.pls_login_to_continue, "请重新登录再操作");
        messages.put(StringKey.only_phone_account_cannot_modify_bind_quc_err_308, "无法修改绑定手机号，否则将不能正常登录");

        messages.put(StringKey.account_type_illegal, "帐号类型不合法");
        messages.put(StringKey.sms_code_cannot_empty, "手机短信校验码不能为空");
        messages.put(StringKey.sms_code_err, "校验码错误，请重新输入或获取");
        messages.put(StringKey.already_bind_a_phone_num, "您的Acme账号已经绑定过手机号了");
        messages.put(StringKey.wrong_phone_num_pls_input_again, "手机号码错误，请重新输入");
        messages.put(StringKey.already_bind_this_phone_num, "您的Acme账号已经绑定该手机号了");
        messages.put(StringKey.sms_code_keyword, "360安全中心");

        messages.put(StringKey.set_user_name_note, "您是手机号注册用户，为避免解绑后无法登录，请设置登录用户名");
        messages.put(StringKey.user_name_is, "用户名：");
        messages.put(StringKey.input_user_name_hint, "数字字母组合，不含特殊符号");
        messages.put(StringKey.setting_user_name, "正在设置用户名...");
        messages.put(StringKey.user_name_cannot_empty, "用户名不能为空");
        messages.put(StringKey.user_name_set_pls, "请设置登录用户名");
        // account_type_error and account_type_illegal map to identical text under two keys.
        messages.put(StringKey.account_type_error, "帐号类型不合法");
        messages.put(StringKey.user_name_length_error, "用户名长度不合法");
        messages.put(StringKey.user_name_contain_improper_content, "用户名包含不适当内容");
        messages.put(StringKey.user_name_invalid, "用户名无效");
        messages.put(StringKey.user_not_exist, "用户名不存在");
        messages.put(StringKey.user_name_already_set, "用户名已设置");

        messages.put(StringKey.bbs_header_title, "  Acme论坛");
        messages.put(StringKey.topic_header_title, "  发帖到游戏论坛");
        messages.put(StringKey.topic_user_name_hint, "先给自己取个用户名吧");
        messages.put(StringKey.topic_title_hint, "请输入帖子的标题");
        messages.put(StringKey.topic_content_hint, "说点什么吧~");
        messages.put(StringKey.topic_post_btn, "发表帖子");
        messages.put(StringKey.topic_change_img_btn, "更换图片");
        messages.put(StringKey.topic_del_img_btn, "删除图片");
        messages.put(StringKey.topic_view_btn, "去看看");
        messages.put(StringKey.topic_retry_btn, "再试一次");
        messages.put(StringKey.topic_posting_tips, "发送中");
        messages.put(StringKey.topic_post_success_tips, "发帖成功");
        messages.put(StringKey.topic_post_fail_tips, "发帖失败");
        messages.put(StringKey.topic_post_fast_tips, "您的操作过于频繁，请休息片刻");
        messages.put(StringKey.topic_title_empty_tips, "帖子的标题不能为空");
        // Title and content limits each take their number through %1$s. Formatting
        // topic_title_too_long_tips with "30" gives 帖子的标题不能超出30个字符.
        messages.put(StringKey.topic_title_too_long_tips, "帖子的标题不能超出%1$s个字符");
        messages.put(StringKey.topic_content_empty_tips, "帖子的内容不能为空");
        messages.put(StringKey.topic_content_too_short_tips, "帖子的内容不能低出%1$s个字符");
        messages.put(StringKey.topic_content_too_long_tips, "帖子的内容不能超出%1$s个字符");
        // The 5MB limit is stated in the text only. This class does not enforce it.
        messages.put(StringKey.topic_img_over_limit_tips, "请选择5MB以内的截图，进行上传");
        messages.put(StringKey.topic_img_open_failed_tips, "您选择的截图可能太大了，无法打开");
        // The pipe characters are literal separators in the message. The string has no %
        // characters, so passing it through String.format leaves it unchanged.
        messages.put(StringKey.topic_img_type_error_tips, "请选择|.jpg|.jpeg|.gif|.png|格式截图，进行上传");
        messages.put(StringKey.topic_img_not_exist_tips, "您选择的截图不存在或无法打开");
        messages.put(StringKey.name_set_btn, "立即设置");
        messages.put(StringKey.name_setting_tips, "正在设置用户名,请稍候...");
        messages.put(StringKey.name_set_error, "设置用户名失败，请稍后重试");
        messages.put(StringKey.suggest_name_none_tips, "用户名已被占用");
        messages.put(StringKey.suggest_name_tips, "用户名已被占用，推荐用户名：");
        messages.put(StringKey.name_set_tips, "用户名是Acme身份的展示，一经确认，不可修改");
        messages.put(StringKey.query_user_info, "正在检测用户信息...");

        // Escaped double quotes put quotation marks around the term inside the title.
        messages.put(StringKey.pay_user_guide_money_title, "敢买敢赔的 \"先赔机制\"");
        messages.put(StringKey.pay_user_guide_money_tips, "手机游戏本身恶意扣费，Acme将先行赔付");
        messages.put(StringKey.pay_user_guide_guard_title, "Acme手机卫士为支付保驾护航");
        messages.put(StringKey.pay_user_guide_guard_tips, "为您全方位打造放心的付费环境");
        messages.put(StringKey.pay_user_guide_jump_btn, "跳过");
        // The trailing > is a literal character of the button text.
        messages.put(StringKey.pay_user_guide_try_btn, "立即体验>");

        messages.put(StringKey.sms_pay_sms_sending_success, "支付短信发送成功！");
        messages.put(StringKey.sms_pay_sms_sending_fail, "支付短信发送失败！");
        messages.put(StringKey.sms_pay_sms_only_support_cmcc, "目前短信支付只支持移动卡！");
        messages.put(StringKey.sms_pay_sms_not_work_on_air_mode, "飞行模式无法进行短信支付");
        messages.put(StringKey.sms_pay_sms_only_support_fixed_amount, "目前短信支付只支持定额支付！");
        messages.put(StringKey.sms_pay_sms_please_set_params, "请设置正确的短信支付参数!");
        messages.put(StringKey.sms_pay_sms_please_add_white, "使用短信支付的应用程序需要加入到白名单!");
        messages.put(StringKey.sms_pay_sandbox_success, "沙箱模拟短信支付成功");

        messages.put(StringKey.account_setting, "账户管理");
        messages.put(StringKey.account_recharge, "账户充值");
        messages.put(StringKey.manage_bind_bank_card, "银行卡管理");
        messages.put(StringKey.manage_bind_phone_num, "手机号管理");
        messages.put(StringKey.account_recharge_record, "交易记录");

        messages.put(StringKey.account_360_name, "Acme帐号：");
        // Asterisks and spaces are literal. Formatting with "1234" gives 卡号：**** **** **** 1234.
        messages.put(StringKey.bind_card_label, "卡号：**** **** **** %1$s");

        messages.put(StringKey.bind_card_tips, "已绑定的银行卡");
        messages.put(StringKey.bind_no_card_tips, "你尚未绑定任何银行卡");
        messages.put(StringKey.unbind_btn, "解除绑定");
        messages.put(StringKey.unbind_success_tips, "解绑成功！");
        messages.put(StringKey.unbind_fail_tips, "解绑失败，请稍后重试！");
        messages.put(StringKey.bind_phone_tips, "已绑定的手机号");

        // bind_phone_comment1 and bind_phone_comment2 are two versions of the same notice, stored
        // under two keys.
        messages.put(StringKey.bind_phone_comment1, "交易出现风险时，用于接收短信校验码。");
        messages.put(StringKey.bind_phone_comment2, "请绑定本人手机号，出现支付风险时用于接收短信校验码。");
        messages.put(StringKey.unbind_phone_comment, "修改绑定手机号，需要验证用户身份。");

        messages.put(StringKey.unbind_phone_tips, "解除绑定的手机号");
        // Same text as bind_phone_reach_max_wrong_password_limit apart from the closing full stop,
        // but stored separately.
        messages.put(StringKey.unbind_phone_input_pwd_too_times, "密码错误次数超限，请改天再试。");
        messages.put(StringKey.manage_my_right, "我的特权");
    }

    /**
     * Returns the text stored for key, or null when the key has no entry. A null key also yields
     * null, because HashMap accepts null in get. Patterns are returned unformatted, so callers
     * that need %1$s or %d filled must pass the result to String.format themselves.
     */
    public static String getString(StringKey key) {
        return (String) messages.get(key);
    }
}
