/*
 * Drives a withdrawal end to end against the test backend. A logged-in user earns 1.00 cash and is
 * stopped until Alipay is bound. Then a tier above the balance is refused and one below it goes
 * through. The popup helper reads the open dialog's title and dismisses it, so each later tap
 * starts with no dialog on screen. The last step opens the balance detail screen from the title
 * bar and checks that the withdrawal is listed there.
 */
package com.belrenix.ztdh.app.activity.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.AppRepository;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Withdrawal: tiers, the Alipay binding, the balance check, the record. */
public class WithdrawTest extends AppTestBase {

    /** The title of the popup on screen, closing it. */
    static String popup(android.app.Activity a) {
        // Any dialog with an OK button counts; if none is found the assertion fails before the
        // walk up the tree.
        View ok = a.getWindow().getDecorView().findViewById(R.id.btn_ok);
        assertNotNull("popup shown", ok);
        // Climbs from the button to the nearest ancestor that holds a title view, so the title
        // read belongs to the same dialog as the button.
        View box = ok;
        while (box.findViewById(R.id.title) == null) box = (View) box.getParent();
        String text = ((TextView) box.findViewById(R.id.title)).getText().toString();
        ok.performClick();
        // Idling the main looper lets the dismissal finish before the caller taps again.
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    @Test
    public void withdrawAfterBindingLowersTheBalanceAndIsRecorded() {
        login("13600000001");
        AppRepository.getInstance().getApiService().finishWelfareNewUser().blockingFirst(); // 1.00 cash
        TXActivity tx = start(TXActivity.class);
        // Both conditions are needed: the tier list and the balance load on their own, and the
        // balance must show the 1.00 granted by the new-user reward above.
        waitUntil(() -> tx.balanceList.size() == 5 && "1.00".equals(tx.mViewBinding.tvBalance.getText().toString()));
        assertEquals(List.of("0.3", "1", "5", "20", "50"), VipPayTest.texts(tx.mViewBinding.recyclerview, R.id.tv_money));
        assertEquals("绑定", tx.mViewBinding.bangding.getText().toString());

        // Withdrawing before binding shows the binding popup rather than a toast.
        tx.mViewBinding.tvWithdraw.performClick();
        assertEquals("未绑定提现方式！需要绑定后才能申请提现！", popup(tx));

        // Binding: with no Alipay app the SDK opens its own H5 screen, which can't finish here; the
        // auth code it would hand back is given to the screen's bind step.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4)); // the SDK refuses calls within 3 s of uptime
        tx.mViewBinding.llAli.performClick();
        Intent[] sdk = new Intent[1];
        waitUntil(() -> (sdk[0] = nextStarted()) != null);
        assertTrue(sdk[0].getComponent().getClassName(), sdk[0].getComponent().getClassName().endsWith("H5OpenAuthActivity"));
        tx.bindAlipay("auth_code_1");
        waitUntil(() -> "已绑定".equals(tx.mViewBinding.bangding.getText().toString()));

        VipPayTest.tapAgain(tx.mViewBinding.tvWithdraw);
        assertEquals("请选择提现金额", ShadowToast.getTextOfLatestToast());

        // The 5 tier is above the 1.00 balance, so the backend-side check answers with the balance
        // popup.
        tx.mViewBinding.recyclerview.getChildAt(2).performClick(); // 5 yuan
        VipPayTest.tapAgain(tx.mViewBinding.tvWithdraw);
        assertEquals("当前余额不足，快去福利页做任务赚钱吧！", popup(tx));

        tx.mViewBinding.recyclerview.getChildAt(0).performClick(); // 0.3 yuan
        VipPayTest.tapAgain(tx.mViewBinding.tvWithdraw);
        waitUntil(() -> "提现成功！".equals(ShadowToast.getTextOfLatestToast()));
        // 1.00 − 0.30 leaves 0.70, shown with two decimals.
        waitUntil(() -> "0.70".equals(tx.mViewBinding.tvBalance.getText().toString()));

        tx.mViewBinding.titleLayout.rightTv.performClick();
        BalanceDetailActivity detail = start(BalanceDetailActivity.class, nextStarted());
        waitUntil(() -> detail.dataList.size() == 1);
        // The record shows the amount as a negative two-decimal value and its state as under
        // review.
        assertEquals(List.of("-0.30"), VipPayTest.texts(detail.mViewBinding.recyclerview, R.id.tv_money));
        assertEquals(List.of("审核中"), VipPayTest.texts(detail.mViewBinding.recyclerview, R.id.tv_state));
    }
}
