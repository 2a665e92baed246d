package com.belrenix.ztdh.app.activity.cash;

import static org.junit.Assert.assertEquals;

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
        AppRepository.getInstance().getApiService().getPhoneCode(ask).blockingFirst();
        BaseRequestBean bean = new BaseRequestBean();
        bean.phone = phone;
        bean.code = server.lastSmsCode(phone);
        String token = String.valueOf(AppRepository.getInstance().getApiService().phoneLogin(recommend, bean).blockingFirst().getData());
        CacheStore.cacheUserToken(prefs(), token);
        AppRepository.getInstance().setToken(token);
        return ((UserInfoBean) AppRepository.getInstance().getApiService().getUserInfo().blockingFirst().getData()).recommend;
    }

    /** A invites B, B invites C; back as A. */
    void buildTeam() {
        String a = joinWith("13900000001", "");
        String b = joinWith("13900000002", a);
        joinWith("13900000003", b);
        joinWith("13900000001", "");
    }

    static List<String> rows(InviteListFragment f, int id) {
        return VipPayTest.texts(f.binding.recyclerview, id);
    }

    @Test
    public void myIncomeAndInviteFriendsListTheRewardsOfTheTeam() {
        buildTeam();
        MyIncomeActivity income = start(MyIncomeActivity.class);
        waitUntil(() -> "1200".equals(income.mViewBinding.tvCoin.getText().toString()));
        InviteListFragment coins = (InviteListFragment) income.fragments.get(0);
        waitUntil(() -> coins.dataList.size() == 2);
        assertEquals(2, rows(coins, R.id.tv_time).stream().filter(t -> t.startsWith("直推") || t.startsWith("间推")).count());
        income.mViewBinding.cashTv.performClick();
        InviteListFragment cash = (InviteListFragment) income.fragments.get(1);
        waitUntil(() -> cash.dataList.size() == 1);
        assertEquals(1, rows(cash, R.id.tv_time).size());
        assertEquals(true, rows(cash, R.id.tv_time).get(0).startsWith("直推"));

        InviteFriendsActivity invite = start(InviteFriendsActivity.class);
        waitUntil(() -> "1.00".equals(invite.mViewBinding.tvMoney.getText().toString()));
        assertEquals("1200", invite.mViewBinding.tvCoin.getText().toString());
        InviteListFragment inviteCoins = (InviteListFragment) invite.fragments.get(0);
        waitUntil(() -> inviteCoins.dataList.size() == 2);
        invite.mViewBinding.cashTv.performClick();
        InviteListFragment inviteCash = (InviteListFragment) invite.fragments.get(1);
        waitUntil(() -> inviteCash.dataList.size() == 1);
    }
}
