/*
 * Picks the VIP hint: empty for non-VIP episodes, a watching message once unlocked, otherwise a
 * preview message that asks the user to upgrade when userType is non-zero or to log in.
 */
package app.helper;

import com.belrenix.ztdh.app.base.AppRepository;
import com.library.net.bean.UserInfoBean;

public abstract class VipHintUtils {

    public static String getVipHint(boolean vipEpisode, boolean vipUnlocked) {
        if (!vipEpisode) return "";
        if (vipUnlocked) return "正在观看 VIP 内容";

        UserInfoBean user = AppRepository.getInstance().getUserInfo2();
        if (user != null && user.userType != 0) return "VIP专享 · 试看中，开通 VIP 解锁全集";

        return "VIP专享 · 试看中，登录后解锁全集";
    }
}
