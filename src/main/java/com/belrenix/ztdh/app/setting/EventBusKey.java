/*
 * String keys held as interface constants; each value equals its constant's name except
 * choose_head_success, whose value is choose_head_image_success, so senders and receivers must
 * both use the constant rather than a spelled-out name.
 */
package com.belrenix.ztdh.app.setting;

public interface EventBusKey {
    String wx_login = "wx_login";

    String vip_success = "vip_success";
    // 支付商品成功
    String pay_shop_order_success = "pay_shop_order_success";
    // 支付渠道完成
    String pay_channel_finish = "pay_channel_finish";
    // 下载
    String download_app_progress = "download_app_progress";
    // 刷新团队
    String refresh_team = "refresh_team";
    // 观看任务
    String watch_task = "watch_task";
    // 福利任务
    String fuli_task = "fuli_task";

    // 收藏
    String goto_collect = "goto_collect";
    String do_collect = "do_collect";
    String do_collect_comic = "do_collect_comic";


    String choose_head_image = "choose_head_image";

    String choose_head_success = "choose_head_image_success";

}
