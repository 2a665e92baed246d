/*
 * Shared string keys held as interface constants, so code that stores a value and code that reads
 * it back refer to the same key through one constant. Every value here is distinct, so no two
 * constants address the same entry. Most values repeat the constant's name, and its prefix
 * (boolean_, int_, string_, long_, list_, domain_ or Domain_) reads as the kind of value paired
 * with the key. Nothing here checks that kind; the pairing holds only as long as callers keep to
 * it.
 */
package com.belrenix.ztdh.app.setting;

public interface ExtraKey {


    /**
     * The value list_cards differs from the constant's name, so anything that hard-codes the
     * string instead of using the constant must write list_cards.
     */
    String json_cards_info = "list_cards";

    String boolean_invite = "boolean_invite";
    String boolean_flag = "boolean_flag";
    /**
     * The name starts with boolean_ but the value starts with string_; only the value identifies
     * the key, so the constant is the reliable way to refer to it.
     */
    String boolean_butie = "string_butie";
    String boolean_restart = "boolean_restart";
    String boolean_cash_pay = "boolean_cash_pay";
    String boolean_logoff_result = "boolean_logoff_result";
    String boolean_rejectForever = "boolean_rejectForever";
    String int_partner_flag = "int_partner_flag";
    String string_member_id = "string_member_id";
    String string_shop_id = "string_shop_id";
    String boolean_apply_partner = "boolean_apply_partner";
    String int_apply_partner_flag = "int_apply_partner_flag";
    String boolean_select_address = "boolean_select_address";
    String string_need_score = "string_need_score";
    String boolean_city_partner = "boolean_city_partner";
    String list_CityShopProductCategory = "list_CityShopProductCategory";
    String domain_city_shop_release = "domain_city_shop_release";
    String boolean_is_have_city_partner = "boolean_is_have_city_partner";
    String list_param_type = "list_param_type";

    String domain_userPartnerIdentity = "domain_userPartnerIdentity";
    String domain_AllinpayBankInfo = "domain_AllinpayBankInfo";
    String domain_CbShopstatusBean = "domain_CbShopstatusBean";
    String domain_market_product = "domain_market_product";
    String domain_market_buysell = "domain_market_buysell";
    String int_showLinkArea = "int_showLinkArea";
    /**
     * The value uses a lowercase a in appUser while the constant uses AppUser; string keys compare
     * case-sensitively, so the exact value matters.
     */
    String domain_AppUser = "domain_appUser";

    /**
     * Both Domain_ with a capital D and domain_ in lowercase occur; as values they are different
     * strings, so each key must be written exactly as declared.
     */
    String Domain_home_market = "Domain_home_market";
    String Domain_user = "Domain_user";
    /**
     * The value carries a _flow suffix that the constant's name lacks.
     */
    String string_money = "string_money_flow";
    String Domain_scan = "Domain_scan";
    String Domain_auth = "Domain_auth";
    String string_scroll_grade = "string_scroll_grade";
    String string_title = "string_title";
    String string_url = "string_url";
    String string_phone_number = "string_phone_number";
    String string_phone_code = "string_phone_code";

    String int_pay_sdk = "int_pay_sdk";

    String boolean_ali_auth_face = "boolean_ali_auth_face";
    String int_state = "int_state";

    String int_pic_number = "int_pic_number";
    String int_number = "int_number";
    String int_max_number = "int_max_number";

    String string_code_province = "string_code_province";
    String string_code_city = "string_code_city";
    String Domain_location_province = "Domain_location_province";
    String Domain_location_city = "Domain_location_city";
    String Domain_order = "Domain_order";
    String Domain_tradeOrder = "Domain_tradeOrder";
    String Domain_game = "Domain_game";
    /**
     * One of the few keys without a type prefix, like selected_cards below; its value matches its
     * name.
     */
    String order_detailBean = "order_detailBean";
    String Domain_card = "Domain_card";

    String string_card_type = "string_card_type";
    String selected_cards = "selected_cards";
    String domain_UnionCategory = "domain_UnionCategory";
    String domain_UnionOrderDetail = "domain_UnionOrderDetail";
    String string_alipay_account = "string_alipay_account";

    String domain_account = "domain_account";
    String int_type = "int_type";
    String int_index = "int_index";
    String Domain_qr_handle_result = "Domain_qr_handle_result";
    String int_jump_index = "int_jump_index";
    String string_pay_integral = "string_pay_integral";
    String string_type = "string_type";
    String string_str = "string_str";
    String string_stamp = "string_stamp";
    String string_message_id = "string_message_id";
    String boolean_auth_success = "boolean_auth_success";
    String int_open_camera_type = "int_open_camera_type";

    String int_restart_shop_flag = "int_restart_shop_flag";

    String domain_sku = "domain_sku";

    String string_id = "string_id";
    String domain_LogOffUnhandled = "domain_LogOffUnhandled";
    String string_shop_type = "string_shop_type";
    String string_sku_id = "string_sku_id";
    String string_sku_value = "string_sku_value";
    String string_product_num = "string_product_num";
    String string_product_id = "string_product_id";
    String string_order_id = "string_order_id";

    String domain_PayResultBean = "domain_PayResultBean";
    String string_pay_type = "string_pay_type";
    String string_pay_money = "string_pay_money";

    String string_guide_name = "string_guide_name";
    String string_web_content = "string_web_content";
    String string_logoff_refuse_result = "string_logoff_refuse_result";

    String string_trade_password = "string_trade_password";
    String int_overtime = "int_overtime";
    String string_date = "string_date";
    String string_integral = "string_integral";
    String string_score = "string_score";
    /**
     * The only long_ key here; its value equals its name.
     */
    String long_countdown_time = "long_countdown_time";
}
