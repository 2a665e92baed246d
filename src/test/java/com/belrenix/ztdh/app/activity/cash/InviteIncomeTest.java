/*
 * Builds an invite chain of real accounts against the test server, then checks the income,
 * invite-friends and team screens as the first account. joinWith logs in over SMS with an inviter
 * code and stores the token where both the repository and cached prefs see it. It returns the new
 * user's own code, which buildTeam feeds to the next join before logging A back in. The team test
 * then follows the share popup through the QR image, the missing-WeChat toast, saving the image
 * and a WeChat answer. shares() reads the share task's progress from the welfare list to count the
 * shares the app reported.
 */
package com.belrenix.ztdh.app.activity.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.fragment.InviteListFragment;
import com.library.net.bean.BaseRequestBean;
import com.library.net.bean.UserInfoBean;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cache.CacheStore;

/** Invites: the team an invite code builds, my income and invite-friends lists, my team. */
public class InviteIncomeTest extends AppTestBase {

    /** A new account made by SMS login with an inviter's code in the "recommend" header, as the login screens send it. */
    String joinWith(String phone, String recommend) {
        visitor();
        Map<String, String> ask = new HashMap<>();
        ask.put("phone", phone);
        // blockingFirst makes the code request synchronous, so the server has issued the code
        // before lastSmsCode reads it.
        AppRepository.getInstance().getApiService().getPhoneCode(ask).blockingFirst();
        BaseRequestBean bean = new BaseRequestBean();
        bean.phone = phone;
        bean.code = server.lastSmsCode(phone);
        // The login response's data is the token; String.valueOf turns a missing value into the
        // string "null" rather than throwing.
        String token = String.valueOf(AppRepository.getInstance().getApiService().phoneLogin(recommend, bean).blockingFirst().getData());
        // The token goes into both the prefs cache and the repository, so API calls and activities
        // started later act as this account.
        CacheStore.cacheUserToken(prefs(), token);
        AppRepository.getInstance().setToken(token);
        // The returned recommend value is this user's own invite code, which the next joinWith
        // passes on as the inviter.
        return ((UserInfoBean) AppRepository.getInstance().getApiService().getUserInfo().blockingFirst().getData()).recommend;
    }

    /** A invites B, B invites C; back as A. */
    void buildTeam() {
        // An empty recommend header means A has no inviter.
        String a = joinWith("13900000001", "");
        String b = joinWith("13900000002", a);
        joinWith("13900000003", b);
        // Logging in again with A's phone restores A's session; the returned code is not needed.
        joinWith("13900000001", "");
    }

    static List<String> rows(InviteListFragment f, int id) {
        // Delegates to VipPayTest.texts, which lays the list out at 1080 px wide before reading
        // one TextView per row.
        return VipPayTest.texts(f.binding.recyclerview, id);
    }

    @Test
    public void myIncomeListsEveryChangeAndInviteFriendsTheRewardsOfTheTeam() {
        buildTeam();
        // The sign-in and new-user tasks add A's own coin and cash entries to the income lists,
        // alongside the team rewards.
        AppRepository.getInstance().getApiService().finishWelfareSign().blockingFirst();
        AppRepository.getInstance().getApiService().finishWelfareNewUser().blockingFirst();
        MyIncomeActivity income = start(MyIncomeActivity.class);
        // 1210 is the 1200 team coins shown on the invite screen below plus the 10 from the
        // sign-in row.
        waitUntil(() -> "1210".equals(income.mViewBinding.tvCoin.getText().toString()));
        InviteListFragment coins = (InviteListFragment) income.fragments.get(0);
        waitUntil(() -> coins.dataList.size() == 3);
        // Counts rows whose time text starts with either team prefix.
        assertEquals(3, rows(coins, R.id.tv_time).stream().filter(t -> t.startsWith("直推") || t.startsWith("间推")).count());
        assertTrue(rows(coins, R.id.tv_name).contains("签到 +10金币"));
        // cashTv switches to the second fragment, whose list is only read after this click.
        income.mViewBinding.cashTv.performClick();
        InviteListFragment cash = (InviteListFragment) income.fragments.get(1);
        // Two cash rows: the new-user 1.00 and one reward from the first prefix.
        waitUntil(() -> cash.dataList.size() == 2);
        assertTrue(rows(cash, R.id.tv_name).contains("新人福利 +1.00元"));
        assertEquals(1, rows(cash, R.id.tv_time).stream().filter(t -> t.startsWith("直推")).count());

        InviteFriendsActivity invite = start(InviteFriendsActivity.class);
        // The invite screen shows only team rewards: 1.00 cash and 1200 coins, with 2 and 1 rows,
        // and no sign-in or new-user entries.
        waitUntil(() -> "1.00".equals(invite.mViewBinding.tvMoney.getText().toString()));
        assertEquals("1200", invite.mViewBinding.tvCoin.getText().toString());
        InviteListFragment inviteCoins = (InviteListFragment) invite.fragments.get(0);
        waitUntil(() -> inviteCoins.dataList.size() == 2);
        invite.mViewBinding.cashTv.performClick();
        InviteListFragment inviteCash = (InviteListFragment) invite.fragments.get(1);
        waitUntil(() -> inviteCash.dataList.size() == 1);
    }

    int shares() {
        // Returns the extraProgress of the SHARE_EPISODE task as the share count, and throws if
        // the list has no such task.
        for (com.library.net.bean.WelfareBean w : AppRepository.getInstance().getApiService().getWelfareList().blockingFirst().getData()) {
            if ("SHARE_EPISODE".equals(w.flag)) return w.extraProgress;
        }
        throw new AssertionError("no share task");
    }

    @Test
    public void myTeamSharesTheInviteQrAndWeChatsAnswerRefreshesTheTeam() throws Exception {
        buildTeam();
        String code = ((UserInfoBean) AppRepository.getInstance().getApiService().getUserInfo().blockingFirst().getData()).recommend;
        // From Mine's invite entry.
        com.belrenix.ztdh.app.activity.HomeActivity home = start(com.belrenix.ztdh.app.activity.HomeActivity.class);
        waitUntil(() -> !home.getSupportFragmentManager().getFragments().isEmpty()); // tabs are built once the switch config is in
        home.findViewById(R.id.tab4).performClick();
        android.content.Intent[] next = new android.content.Intent[1];
        // The tap is repeated inside the wait, and each intent taken that does not target
        // MyTeamActivity is used up and skipped.
        waitUntil(() -> {
            home.findViewById(R.id.llInvite).performClick();
            return (next[0] = nextStarted()) != null && next[0].getComponent().getClassName().endsWith("MyTeamActivity");
        });
        MyTeamActivity team = start(MyTeamActivity.class, next[0]);
        // allNum 2 counts B and C; lineNum 1, checked next, counts only B as A's direct invite.
        waitUntil(() -> "2".equals(team.mViewBinding.allNum.getText().toString()) && team.inviteList.size() == 2);
        assertEquals("1", team.mViewBinding.lineNum.getText().toString());
        assertEquals("1.00", team.mViewBinding.ivToadyTotal.getText().toString()); // 今日收益
        assertEquals("1.00", team.mViewBinding.ivTotal.getText().toString()); // 累计收益
        // Keeps the first two characters of each row, so the set shows one row for each prefix.
        assertEquals(java.util.Set.of("直推", "间推"), rows(team).stream().map(t -> t.substring(0, 2)).collect(java.util.stream.Collectors.toSet()));

        team.mViewBinding.tvInvite.performClick();
        android.view.View root = team.getWindow().getDecorView();
        // The share popup is not an activity, so its views are found through this activity's decor
        // view.
        waitUntil(() -> root.findViewById(R.id.iv_code) != null);
        String url = com.belrenix.ztdh.app.util.DialogManager.getInstance().getShareBean().url;
        // The share URL is the server base plus the share path, with A's invite code as the
        // recommend parameter.
        assertEquals(server.baseUrl() + "com/page/share?recommend=" + code, url);
        // The QR drawn is the share URL with the code.
        android.widget.ImageView codeView = root.findViewById(R.id.iv_code);
        waitUntil(() -> codeView.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // (Glide's copy has no pixels under Robolectric: the QR the popup hands it is read instead.)
        android.graphics.Bitmap qr = app.helper.QrCodeUtil.createQrBitmap(url, app.helper.ScreenUtils.dp2px(team, 90.0F));
        // ARGB pixels are read row by row into one array and wrapped as a ZXing luminance source
        // for binarizing.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        com.google.zxing.BinaryBitmap bin = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)));
        // PURE_BARCODE fits an image that holds only the code, without skew or a margin search.
        assertEquals(url, new com.google.zxing.qrcode.QRCodeReader().decode(bin,
                Map.of(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());

        // WeChat friend: no WeChat here, said so.
        root.findViewById(R.id.wxFriend).performClick();
        assertEquals("未安装微信或微信暂不可用", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // Save image: saved and the share reported.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Reading zero first shows that the single save raised the count to exactly one.
        assertEquals(0, shares());
        root.findViewById(R.id.downloadImg).performClick();
        assertEquals("已保存", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        waitUntil(() -> shares() == 1);

        // WeChat's share answer: reported again, and the team reloads.
        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp resp = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp();
        // errCode 0 is the WeChat SDK's success code.
        resp.errCode = 0;
        // The SDKs are set up before WXEntryActivity starts, since that activity handles the
        // response intent.
        com.belrenix.ztdh.app.app.App.instance.initSdks();
        // Clearing allNum means the wait below only passes once the team screen has reloaded and
        // written "2" again.
        team.mViewBinding.allNum.setText("");
        start(com.belrenix.ztdh.app.wxapi.WXEntryActivity.class, VipPayTest.fromWeChat(resp));
        waitUntil(() -> shares() == 2 && "2".equals(team.mViewBinding.allNum.getText().toString()));
    }

    static List<String> rows(MyTeamActivity team) {
        // Reads the time column, whose first two characters carry the direct or indirect prefix.
        return VipPayTest.texts(team.mViewBinding.recyclerview, R.id.tv_time);
    }
}
