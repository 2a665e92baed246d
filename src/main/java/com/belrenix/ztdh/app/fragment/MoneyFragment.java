/*
 * Shows the user's coin and cash balances, a treasure box countdown, and a set of reward task
 * cards built from the welfare list the server returns. loadWelfareData requests that list and the
 * user info together. A successful list is stored in welfareList, and updateAllTasks maps each
 * entry's flag to its index. Each update method then shows or hides its card by flag and refills
 * its task list in place. Claim buttons call an endpoint, sometimes only after a rewarded ad and
 * an ad cooldown check, then reload the list and show a reward popup. firstLoad decides whether
 * loading and error screens are shown and whether onResume refreshes.
 */
package com.belrenix.ztdh.app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.cash.MyIncomeActivity;
import com.belrenix.ztdh.app.activity.cash.TXActivity;
import com.belrenix.ztdh.app.activity.setting.UserInfoActivity;
import com.belrenix.ztdh.app.activity.setting.WebViewActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseFragment;
import com.belrenix.ztdh.app.base.ResponseChecker;
import com.belrenix.ztdh.app.base.ErrorState;
import com.belrenix.ztdh.app.base.LoadingState;
import com.belrenix.ztdh.app.databinding.AcMoneyBinding;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.FinishWatchAdBean;
import com.library.net.bean.UserInfoBean;
import com.library.net.bean.VideoBack;
import com.library.net.bean.WelfareBean;
import com.library.net.bean.WithdrawalConfig;
import com.lxj.xpopup.core.CenterPopupView;
import com.tencent.mmkv.MMKV;

import ad.AdManager;
import dialog.LoadingDialog;
import helper.DensityUtil;
import app.helper.OnSingleClickListener;
import app.helper.ToastUtil;
import app.helper.VideoEntryHelper;
import loadstate.LoadService;
import loadstate.LoadServiceHelper;
import com.lxj.xpopup.XPopup;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 赚金币
 */
public class MoneyFragment extends BaseFragment<AcMoneyBinding> {
    /**
     * Box countdown started by onBoxTimeLoaded. cancelBoxTimer cancels it and sets it to null,
     * which onDestroy relies on so no ticks reach a destroyed view.
     */
    public CountDownTimer countDownTimer;
    /**
     * Box countdown length in milliseconds, or -1 when a new box time may be fetched.
     * requestBoxTime only sends its request while this is -1. onBoxTimeLoaded stores seconds ×
     * 1000 (90 becomes 90000), onOpenBoxResult resets it to -1, and cancelBoxTimer sets 0, which
     * blocks further fetches.
     */
    public long boxTimeMillis = -1;
    /**
     * Wraps the scroll view with loading, error and success screens. It is registered in initView,
     * so initView must run before any list result arrives.
     */
    public LoadService loadService;
    /**
     * True until the first list response with code 200. While it is true, results switch the
     * load-state screens. After that, failed refreshes are silent and onResume reloads the list.
     */
    public boolean firstLoad = true;

    /**
     * Each adapter is created the first time its card has data and is reused afterwards. The
     * update methods check for null to build the layout manager and adapter only once.
     */
    public CoinAdapter dayAdapter;
    public CoinWeekAdapter weekAdapter;
    public CoinVideoAdapter videoAdapter;
    public CoinLineAdapter watchAdAdapter;
    public CoinLineAdapter watchShortVideoAdapter;
    public CoinLineAdapter foodAdapter;
    public CoinLineAdapter novelAdapter;
    public CoinLineAdapter comicsAdapter;

    /**
     * Replaced wholesale by each successful response. The index values in flagIndexMap point into
     * this list, so the two must be rebuilt together, as updateAllTasks does.
     */
    public ArrayList<WelfareBean> welfareList = new ArrayList<>();

    /**
     * These lists are the adapters' backing data. The update methods clear and refill them in
     * place rather than reassigning them, because the adapters keep the original list reference.
     */
    public List<WelfareBean.TaskBean> dayTasks = new ArrayList<>();
    public List<WelfareBean.TaskBean> weekTasks = new ArrayList<>();
    public List<WelfareBean.TaskBean> watchAdTasks = new ArrayList<>();
    public List<WelfareBean.TaskBean> watchShortVideoTasks = new ArrayList<>();
    public List<WelfareBean.TaskBean> foodTasks = new ArrayList<>();
    public List<WelfareBean.TaskBean> novelTasks = new ArrayList<>();
    public List<WelfareBean.TaskBean> comicsTasks = new ArrayList<>();
    public List<WelfareBean.ShortBean> videoList = new ArrayList<>();

    /**
     * Maps a section flag such as "SIGN" to that section's position in welfareList. It is cleared
     * and rebuilt on every updateAllTasks call. If two entries share a flag, the later index wins.
     */
    public HashMap<String, Integer> flagIndexMap = new HashMap<>();

    public MoneyFragment() {

    }

    @Override
    public void loadData() {
        // The first load runs through here. Later refreshes come from onResume, onHiddenChanged,
        // the retry callback and every successful claim.
        loadWelfareData();
    }

    /**
     * Fires the list request on the IO scheduler and handles the result on the main thread. The
     * user-info request is sent without waiting for the list, so balances refresh even when the
     * list fails.
     */
    public void loadWelfareData() {
        AppRepository.getInstance().getApiService()
                .getWelfareList().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onWelfareListLoaded, this::onWelfareListError).isDisposed();
        loadUserInfo();
    }

    /**
     * Writes the gold balance and the cash balance into the header. An empty or null cash string
     * is shown as "0". Errors are ignored, so the previous text stays.
     */
    public final void loadUserInfo() {
        AppRepository.getInstance().getUserInfo(new AppRepository.ResultCallback<UserInfoBean>() {
            @Override
            public void onSuccess(boolean hasNet, UserInfoBean userInfoBean) {
                binding.tvCoin.setText("" + userInfoBean.goldBalance);
                binding.tvMoney.setText(TextUtils.isEmpty(userInfoBean.balance) ? "0" : userInfoBean.balance);
            }

            @Override
            public void onError(Exception e) {

            }
        }, true);
    }

    @Override
    public void initView() {
        // The retry callback shows the loading screen again and repeats the full load. This is the
        // only way back after a failed first load, because onResume skips reloading while
        // firstLoad is true.
        loadService = LoadServiceHelper.getInstance().register(binding.scrollView,
                (v) -> {
                    loadService.showCallback(LoadingState.class);
                    loadWelfareData();
                });

        binding.tvRule3.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The "type" and "name" extras tell WebViewActivity which page to open and what
                // title to show.
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("type", "USER");
                intent.putExtra("name", "活动规则");
                startActivity(intent);
            }
        });

        binding.vMoney.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // When the access check fails, the tap does nothing here.
                if (!VideoEntryHelper.checkAccess()) {
                    return;
                }

                Intent intent = new Intent(mContext, MyIncomeActivity.class);
                startActivity(intent);

            }
        });

        binding.tvWithdraw.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (!VideoEntryHelper.checkAccess()) {
                    return;
                }

                Intent intent = new Intent(mContext, TXActivity.class);
                startActivity(intent);
            }
        });

        // Fills the header from the cached user info at once, before loadUserInfo's network result
        // replaces it. When there is no cache, the layout's default text stays.
        UserInfoBean cache = AppRepository.getInstance().getUserInfo2();
        if (cache != null) {
            binding.tvCoin.setText("" + cache.goldBalance);
            binding.tvMoney.setText(TextUtils.isEmpty(cache.balance) ? "0" : cache.balance);
        }

        // Builds the "withdrew today" line from the sum of two success counts; for example, 120
        // and 30 show as 150. Errors leave the layout text unchanged.
        AppRepository.getInstance().getWithdrawalConfig2(new AppRepository.ResultCallback<WithdrawalConfig>() {
            @Override
            public void onSuccess(boolean hasNet, WithdrawalConfig gold) {

                binding.getMoneyNum.setText("今日" + (gold.sucRealWithdrawalNum + gold.sucWithdrawalNum) + "人提现成功");
            }

            @Override
            public void onError(Exception e) {

            }
        }, false);
    }

    /**
     * Stops the box countdown. Setting boxTimeMillis to 0 instead of -1 means requestBoxTime will
     * not fetch again until an opened box resets it to -1.
     */
    public final void cancelBoxTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        boxTimeMillis = 0;
    }

    /**
     * Returns true, and shows a waiting popup, when fewer than the given seconds have passed since
     * the stored ad timestamp. Type 0 reads the day-task key and any other type reads the video
     * key. A key never written reads 0, so the elapsed time is huge and the method returns false.
     */
    public final boolean checkAdCooldown(int type, int seconds) {
        long lastAdTime = 0l;

        if (type == 0) {
            lastAdTime = MMKV.defaultMMKV().getLong("AD_DAY_TASK_WAITE_TIME", 0);
        } else {
            lastAdTime = MMKV.defaultMMKV().getLong("AD_VIDEO_TASK_WAITE_TIME", 0);
        }


        long waitTime = (seconds * 1000);
        // This value is the elapsed time since the last ad. Example: with seconds = 30 and an ad
        // 12 s ago, 12000 < 30000, so the popup shows 18 seconds left.
        long needWaitTime = (System.currentTimeMillis() - lastAdTime);
        if (needWaitTime < waitTime) {
            new XPopup.Builder(getContext())
                    .dismissOnBackPressed(true)
                    .dismissOnTouchOutside(true)
                    .navigationBarColor(getContext().getColor(R.color.main_color_night))
                    .asCustom(new CenterPopupView(getContext()) {
                        // The popup's own timer, separate from the fragment's box timer of the
                        // same name. It lives only as long as the popup.
                        CountDownTimer countDownTimer;

                        @Override
                        public void onCreate() {
                            super.onCreate();

                            TextView tvCount = findViewById(R.id.tv_count);

                            // Integer division rounds down, so 18500 ms left shows as 18 seconds.
                            tvCount.setText("广告冷却中，请等待" + (waitTime - needWaitTime) / 1000 + "秒");

                            countDownTimer = new CountDownTimer(waitTime - needWaitTime, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // The text update is posted to the view so it runs on the
                                    // view's UI thread.
                                    tvCount.post(() -> {
                                        setCountText(tvCount, millisUntilFinished);
                                    });
                                }

                                @Override
                                public void onFinish() {
                                }

                                public void setCountText(TextView textView, long millisUntilFinished) {
                                    textView.setText("广告冷却中，请等待" + millisUntilFinished / 1000 + "秒");
                                }
                            }.start();

                            // The confirm button only closes the popup. The caller has already
                            // returned true, so no ad is shown.
                            findViewById(R.id.tv_sure).setOnClickListener((v) -> onSureClick(v));
                        }

                        private void onSureClick(View v) {
                            dismiss();
                        }

                        @Override
                        public void onDismiss() {
                            // Cancelling here stops ticks from writing into a popup view that is
                            // gone. Back and outside taps also reach this path.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            super.onDismiss();
                        }

                        @Override
                        public int getImplLayoutId() {
                            return R.layout.dialog_wait_tip;
                        }
                    })
                    .show();
            // True tells repairSign and rewardWatchAd to dismiss their loading dialog and stop.
            return true;
        }
        return false;
    }

    public final void requestBoxTime() {
        // A box time is already known or blocked, so no new request is sent.
        if (boxTimeMillis != -1) {
            return;
        }

        AppRepository.getInstance().getApiService()
                .getBoxTime().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBoxTimeLoaded, this::onBoxTimeError).isDisposed();
    }

    /**
     * Only code 200 updates the cards. Any other code shows the error screen on the first load and
     * is ignored afterwards.
     */
    private void onWelfareListLoaded(com.library.net.bean.BaseResponse<java.util.ArrayList<com.library.net.bean.WelfareBean>> response) {
        if (response.getCode() == 200) {
            welfareList = response.getData();
            updateAllTasks();

            if (firstLoad) {
                // After the first load the success screen is already showing, so later refreshes
                // leave it as is.
                loadService.showSuccess();
            }

            // Runs after every successful list, but requestBoxTime sends a request only while
            // boxTimeMillis is -1.
            requestBoxTime();

            // Cleared only on success, so a failed first attempt keeps the error screen and the
            // retry path in use.
            firstLoad = false;
        } else {
            if (firstLoad) {
                loadService.showCallback(ErrorState.class);
            }
        }
    }

    private void onWelfareListError(Throwable e) {
        // Network failures after the first load keep the cards from the last good response.
        if (firstLoad) {
            loadService.showCallback(ErrorState.class);
        }
    }

    /**
     * A null value or -1 from the server means there is no box. The box view is then left as it
     * was.
     */
    private void onBoxTimeLoaded(com.library.net.bean.BaseResponse<Long> response) {
        if (response.getCode() == 200 && response.getData() != null && response.getData() != -1) {
            // The server gives seconds; for example, 45 becomes 45000 ms for the countdown.
            boxTimeMillis = response.getData() * 1000;
            new StringBuilder().append("aaaa time----").append(boxTimeMillis);
            binding.rlBox.setVisibility(View.VISIBLE);
            // The previous box's listener goes; BoxCountDownTimer.onFinish sets a new one.
            binding.rlBox.setOnClickListener(null);
            // The timer receives the fragment and counts down in one-second steps from the stored
            // value.
            countDownTimer = new BoxCountDownTimer(this, boxTimeMillis, 1000);
            countDownTimer.start();
        }
    }

    private void onBoxTimeError(Throwable e) {
        new StringBuilder().append("aaaa time error:").append(e.getMessage());
    }

    /**
     * Rebuilds the flag map first, because every update method below looks up its section through
     * it. The sections are independent apart from updateWatchTasks, which also decides whether the
     * other-tasks group is visible.
     */
    public final void updateAllTasks() {
        flagIndexMap.clear();
        for (int i = 0; i < welfareList.size(); i++) {
            WelfareBean welfareBean = welfareList.get(i);
            flagIndexMap.put(welfareBean.flag, i);
        }

        updateNewUserTasks();
        updateNewUserDayTasks();
        updateSignTasks();
        updateWeekTasks();
        updateWatchTasks();
        updateNovelTasks();
        updateComicsTasks();
        updateVideoTasks();

    }

    /**
     * The new-user gift card. It is shown only when a "NEW_USER" entry exists, and a tap claims it
     * directly, with no ad.
     */
    public final void updateNewUserTasks() {
        Integer index = flagIndexMap.get("NEW_USER");

        if (index != null) {
            binding.newUserLl.setVisibility(View.VISIBLE);
            WelfareBean welfareBean = welfareList.get(index);
            // Html.fromHtml colors the cash amount. The rewardCash value is inserted as it comes
            // from the server.
            binding.newUserTitle.setText(Html.fromHtml("新人见面礼<font color='#F4D34E'>" + (welfareBean.rewardCash) + "元现金</font>"));
            binding.newUserSignin.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (!VideoEntryHelper.checkAccess()) {
                        return;
                    }

                    // The loading dialog is closed by onNewUserResult or onNewUserError, whichever
                    // runs.
                    LoadingDialog.show(getContext());
                    AppRepository.getInstance().getApiService()
                            .finishWelfareNewUser().subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((res) -> onNewUserResult(welfareBean, res), MoneyFragment.this::onNewUserError).isDisposed();
                }
            });

        } else {
            binding.newUserLl.setVisibility(View.GONE);
        }
    }

    /**
     * On success the list is reloaded, which redraws the card from the server's new state. The
     * popup then shows the captured cash amount. Other codes show the server message in a toast.
     */
    private void onNewUserResult(WelfareBean welfareBean, BaseResponse<?> response) {
        LoadingDialog.dismiss();
        if (response.getCode() == 200) {
            loadWelfareData();
            showRewardDialog("恭喜！获得<font color='#F4D34E'>" + (welfareBean.rewardCash) + "</font>元现金");
        } else {
            ToastUtil.showCenterToast(mContext, response.getMsg() + "，请稍后再试");
        }
    }

    private void onNewUserError(Throwable throwable) {
        LoadingDialog.dismiss();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
    }

    /**
     * The seven-day new-user card. A tap first plays a rewarded ad, and the claim request is sent
     * only from the ad's reward callback.
     */
    public final void updateNewUserDayTasks() {
        Integer integer = flagIndexMap.get("NEW_USER_SEVEN");
        if (integer != null) {
            binding.newUserDayLl.setVisibility(View.VISIBLE);
            WelfareBean welfareBean = welfareList.get(integer);
            binding.newUserDayTitle.setText(Html.fromHtml("新用户每天可领取<font color='#F4D34E'>" + (welfareBean.rewardCash) + "元现金</font>"));
            binding.newUserDaySignin.setOnClickListener(new OnSingleClickListener() {

                @Override
                public void onSingleClick(View v) {
                    // Restricted users are stopped before the access check runs.
                    if (VideoEntryHelper.isRestricted()) {
                        return;
                    }

                    if (!VideoEntryHelper.checkAccess()) {
                        return;
                    }

                    LoadingDialog.showLoading(getContext());
                    // The task number is passed to the ad manager as a string. The loading dialog
                    // stays open through the ad and is closed by the claim callbacks or by onFail.
                    AdManager.getInstance().showRewardAd(2, getActivity(), welfareBean.taskNum + "", 0, 0, null,
                            new AdManager.AdCallback() {
                                @Override
                                public void onReward() {
                                    AppRepository.getInstance().getApiService()
                                            .finishWelfareNewUserSeven().subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(res -> {
                                                onUserDayResult(welfareBean, res);
                                            }, e -> {
                                                onUserDayError(e);
                                            }).isDisposed();

                                }

                                @Override
                                public void onFail(int errType) {
                                    LoadingDialog.dismiss();
                                    // Error type 1 shows the "failed to get ad" message. Every
                                    // other type shows the "failed to get reward" message.
                                    if (errType == 1) {
                                        ToastUtil.showCenterToast(mContext, "获取广告失败！");
                                    } else {
                                        ToastUtil.showCenterToast(mContext, "获取奖励失败！");
                                    }
                                }
                            });
                }
            });

            // Both branches set the enabled state and the text color, so a refresh after a daily
            // reset reopens the button.
            if (welfareBean.isDone) {
                binding.newUserDaySignin.setEnabled(false);
                binding.newUserDaySignin.setTextColor(Color.parseColor("#B9B9B9"));
            } else {
                binding.newUserDaySignin.setEnabled(true);
                binding.newUserDaySignin.setTextColor(getContext().getColor(R.color.main_text_color_night));
            }
        } else {
            binding.newUserDayLl.setVisibility(View.GONE);
        }
    }

    private void onUserDayResult(WelfareBean welfareBean, BaseResponse<?> response) {
        LoadingDialog.dismiss();
        if (response.getCode() == 200) {
            loadWelfareData();
            showRewardDialog("恭喜！获得<font color='#F4D34E'>" + (welfareBean.rewardCash) + "</font>元现金");
        } else {
            ToastUtil.showCenterToast(mContext, response.getMsg() + "，请稍后再试");
        }
    }

    private void onUserDayError(Throwable throwable) {
        LoadingDialog.dismiss();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
    }

    /**
     * The seven-day sign-in card. The header total adds every day's reward plus extraNum. "Today"
     * is the task whose number equals extraProgress; its isDone decides the button state, and its
     * index picks the reward amount. If no task matches, index 0 is used and the button stays
     * enabled.
     */
    public final void updateSignTasks() {

        Integer index = flagIndexMap.get("SIGN");

        if (index != null) {
            binding.dayLl.setVisibility(View.VISIBLE);
            WelfareBean welfareBean = welfareList.get(index);

            int addUpGold = 0;
            boolean isTodayDone = false;
            int clickIndex = 0;
            // Example: rewards 10, 10, 20, 20, 30, 30, 50 with extraProgress 3. The sum is 170 and
            // clickIndex becomes 2, the third day.
            for (WelfareBean.TaskBean bean : welfareBean.taskList) {
                addUpGold += bean.rewardNum;
                if (welfareBean.extraProgress == bean.number) {
                    isTodayDone = bean.isDone;
                    clickIndex = welfareBean.taskList.indexOf(bean);
                }
            }
            // With the example above and extraNum 30, the header shows 200 coins.
            binding.dayTip.setText(Html.fromHtml("签到7天可得<font color='#F4D34E'>" + (addUpGold + welfareBean.extraNum) + "金币</font>"));

            // A copy that is effectively final, so the click listener below can capture it.
            int finalClickIndex = clickIndex;
            binding.daySignin.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (VideoEntryHelper.isRestricted()) {
                        return;
                    }

                    if (!VideoEntryHelper.checkAccess()) {
                        return;
                    }

                    // The dialog opened here is closed by onSignResult or onSignError.
                    LoadingDialog.showLoading(getContext());
                    AppRepository.getInstance().getApiService()
                            .sign().subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((res) -> {
                                onSignResult(welfareBean, finalClickIndex, res);
                            }, MoneyFragment.this::onSignError).isDisposed();
                }
            });

            // The adapter and the 7-column grid are set up only once. Later refreshes refill
            // dayTasks and rebind the item click listener to the current bean.
            if (dayAdapter == null) {
                binding.dayList.setLayoutManager(new GridLayoutManager(getContext(), 7));
                dayAdapter = new CoinAdapter(dayTasks);
                binding.dayList.setAdapter(dayAdapter);
            }
            // The listener is set again on every refresh, so a tap on a day cell uses the
            // welfareBean from the latest response.
            dayAdapter.setOnItemClickListener((adapter, view, position) -> onSignClick(welfareBean, adapter, view, position));

            dayTasks.clear();
            dayTasks.addAll(welfareBean.taskList);
            // Tells CoinAdapter which day is today. Cells before it can show the make-up label,
            // and today's cell greys out once it is done.
            dayAdapter.setCurrentDay(welfareBean.extraProgress);
            dayAdapter.notifyDataSetChanged();

            if (isTodayDone) {
                binding.daySignin.setEnabled(false);
                binding.daySignin.setTextColor(Color.parseColor("#B9B9B9"));
            } else {
                binding.daySignin.setEnabled(true);
                binding.daySignin.setTextColor(getContext().getColor(R.color.main_text_color_night));
            }
        } else {
            binding.dayLl.setVisibility(View.GONE);
        }
    }

    /**
     * The reward amount comes from the task at the index found when the card was bound, not from
     * the reloaded list.
     */
    private void onSignResult(WelfareBean welfareBean, int finalClickIndex, BaseResponse<?> response) {
        LoadingDialog.dismiss();
        if (response.getCode() == 200) {
            loadWelfareData();
            showRewardDialog("恭喜！获得<font color='#F4D34E'>" + (welfareBean.taskList.get(finalClickIndex).rewardNum) + "</font>金币");
        } else {
            ToastUtil.showCenterToast(mContext, response.getMsg() + "，请稍后再试");
        }
    }

    private void onSignError(Throwable throwable) {
        LoadingDialog.dismiss();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
    }

    /**
     * The weekly card. It shows today's reward, found the same way as for sign-in: the task whose
     * number equals extraProgress, or index 0 when none matches. It expects a non-empty task list.
     */
    public final void updateWeekTasks() {
        Integer index = flagIndexMap.get("EVERY_WEEK_WELFARE");

        if (index != null) {
            binding.weekLl.setVisibility(View.VISIBLE);
            WelfareBean welfareBean = welfareList.get(index);

            int clickIndex = 0;
            boolean isTodayDone = false;

            for (WelfareBean.TaskBean bean : welfareBean.taskList) {
                if (welfareBean.extraProgress == bean.number) {
                    isTodayDone = bean.isDone;
                    clickIndex = welfareBean.taskList.indexOf(bean);
                }
            }

            int gold = welfareBean.taskList.get(clickIndex).rewardNum;
            binding.weekTip.setText(Html.fromHtml("看剧" + welfareBean.taskNum + "分钟，今日赚<font color='#F4D34E'>" + (gold) + "金币</font>"));

            binding.weekSignin.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (!VideoEntryHelper.checkAccess()) {
                        return;
                    }

                    // Posts the "短剧" string under the "watch_task" tag. Subscribers of that tag
                    // decide where to go.
                    EventBus.getDefault().post("短剧", "watch_task");
                }
            });

            if (weekAdapter == null) {
                binding.weekList.setLayoutManager(new GridLayoutManager(getContext(), 7));
                weekAdapter = new CoinWeekAdapter(weekTasks);
                binding.weekList.setAdapter(weekAdapter);
            }

            weekTasks.clear();
            weekTasks.addAll(welfareBean.taskList);
            weekAdapter.setCurrentDay(welfareBean.extraProgress);
            weekAdapter.notifyDataSetChanged();

            // Only the completed state is applied here. The button keeps its layout look until a
            // task is done.
            if (isTodayDone) {
                binding.weekSignin.setEnabled(false);
                binding.weekSignin.setBackgroundResource(R.drawable.shape_r50_eeeeee);
                binding.weekSignin.setTextColor(Color.parseColor("#B9B9B9"));
                binding.weekSignin.setText("已领取");
            }
        } else {
            binding.weekLl.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the ad-watching, short-video-minutes and meal cards, then the four single-step tasks.
     * It also shows the other-tasks group when at least one of those four exists.
     */
    public final void updateWatchTasks() {
        Integer index = flagIndexMap.get("WATCH_AD_COIN");

        if (index != null) {
            binding.adVideoTasksLl.setVisibility(View.VISIBLE);
            WelfareBean welfareBean = welfareList.get(index);
            int addUpGold = 0;
            // Index of the first unfinished task, or -1 when all are done.
            int clickIndex = -1;
            for (WelfareBean.TaskBean bean : welfareBean.taskList) {
                addUpGold += bean.rewardNum;
                if (clickIndex == -1 && !bean.isDone) {
                    clickIndex = welfareBean.taskList.indexOf(bean);
                }
            }

            // The title shows progress against the goal; for example, extraProgress 4 and
            // extraReached 10 give (4/10).
            binding.watchAdTitle.setText("看视频领金币(" + welfareBean.extraProgress + "/" + welfareBean.extraReached + ")");
            binding.watchAdTotleNum.setText("+" + (addUpGold + welfareBean.extraNum));
            binding.watchAdTip.setText("本次最高" + addUpGold + "金币+" + welfareBean.extraNum + "额外金币奖励");

            if (watchAdAdapter == null) {
                // The layout is chosen only when the adapter is created: more than four tasks
                // scroll horizontally, otherwise a grid gets one column per task. A later change
                // in the task count does not change it.
                if (welfareBean.taskList.size() > 4) {
                    binding.watchAdList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                } else {
                    binding.watchAdList.setLayoutManager(new GridLayoutManager(getContext(), welfareBean.taskList.size()));
                }
                watchAdAdapter = new CoinLineAdapter(watchAdTasks, 0);
                binding.watchAdList.setAdapter(watchAdAdapter);
            }

            watchAdTasks.clear();
            watchAdTasks.addAll(welfareBean.taskList);
            watchAdAdapter.notifyDataSetChanged();

            int finalClickIndex = clickIndex;
            // The listener receives the first unfinished index, -1 when all are done, together
            // with the bean. The button is disabled below in that case.
            binding.gotoWatchAd.setOnClickListener(new ClaimClickListener(this, finalClickIndex, welfareBean));

            // The last task being done marks the whole card complete. Otherwise reopenTask
            // restores the button, since an earlier response may have disabled it.
            if (welfareBean.taskList.get(welfareBean.taskList.size() - 1).isDone) {
                binding.watchAdExtraTip.setText("已完成所有任务");
                binding.gotoWatchAd.setEnabled(false);
                binding.gotoWatchAd.setText("已完成");
                binding.gotoWatchAd.setTextColor(Color.parseColor("#B9B9B9"));
                binding.gotoWatchAd.setBackgroundResource(R.drawable.shape_r50_eeeeee);
            } else {
                reopenTask(binding.gotoWatchAd);
                // taskNum values are cumulative targets. The first step shows its full target;
                // later steps show the difference from the previous one. Example: targets 3, 6, 10
                // with index 1 gives 6 − 3 = 3 more views.
                if (clickIndex == 0) {
                    binding.watchAdExtraTip.setText(Html.fromHtml("再看" + welfareBean.taskList.get(clickIndex).taskNum + "次视频，可领<font color='#F4D34E'>" + welfareBean.taskList.get(clickIndex).rewardNum + "金币</font>"));
                } else {
                    binding.watchAdExtraTip.setText(Html.fromHtml("再看" + (welfareBean.taskList.get(clickIndex).taskNum - welfareBean.taskList.get(clickIndex - 1).taskNum) + "次视频，可领<font color='#F4D34E'>" + welfareBean.taskList.get(clickIndex).rewardNum + "金币</font>"));
                }
            }
        } else {
            binding.adVideoTasksLl.setVisibility(View.GONE);
        }

        // The short-video minutes card. Its task list works like the ad card above, but its
        // targets are minutes and its button hands off through the event bus.
        Integer index2 = flagIndexMap.get("WATCH_SHORT_COIN");

        if (index2 != null) {
            binding.watchShortVideoTasksLl.setVisibility(View.VISIBLE);
            WelfareBean welfareBean = welfareList.get(index2);
            int addUpGold = 0;
            for (WelfareBean.TaskBean bean : welfareBean.taskList) {
                addUpGold += bean.rewardNum;
            }


            binding.watchShortVideoTitle.setText("看短剧领金币(" + welfareBean.extraProgress + "/" + welfareBean.extraReached + "分钟)");
            binding.watchShortVideoTotleNum.setText("+" + (addUpGold + welfareBean.extraNum));
            binding.watchShortVideoTip.setText("本次最高" + addUpGold + "金币+" + welfareBean.extraNum + "额外金币奖励");

            if (watchShortVideoAdapter == null) {
                if (welfareBean.taskList.size() > 4) {
                    binding.watchShortVideoList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                } else {
                    binding.watchShortVideoList.setLayoutManager(new GridLayoutManager(getContext(), welfareBean.taskList.size()));
                }
                watchShortVideoAdapter = new CoinLineAdapter(watchShortVideoTasks, 1);
                binding.watchShortVideoList.setAdapter(watchShortVideoAdapter);
            }

            watchShortVideoTasks.clear();
            watchShortVideoTasks.addAll(welfareBean.taskList);
            watchShortVideoAdapter.notifyDataSetChanged();

            binding.gotoWatchShortVideo.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (!VideoEntryHelper.checkAccess()) {
                        return;
                    }

                    EventBus.getDefault().post("短剧", "watch_task");
                }
            });

            if (welfareBean.taskList.get(welfareBean.taskList.size() - 1).isDone) {
                binding.WatchShortVideoExtraTip.setText("已完成所有任务");
                binding.gotoWatchShortVideo.setEnabled(false);
                binding.gotoWatchShortVideo.setText("已完成");
                binding.gotoWatchShortVideo.setTextColor(Color.parseColor("#B9B9B9"));
                binding.gotoWatchShortVideo.setBackgroundResource(R.drawable.shape_r50_eeeeee);
            } else {
                reopenTask(binding.gotoWatchShortVideo);
                // Finds the first unfinished task. The last task is not done in this branch, so
                // one always exists.
                int currentIndex = 0;
                for (WelfareBean.TaskBean bean : welfareBean.taskList) {
                    if (!bean.isDone) {
                        currentIndex = welfareBean.taskList.indexOf(bean);
                        break;
                    }
                }

                if (currentIndex == 0) {
                    binding.WatchShortVideoExtraTip.setText(Html.fromHtml("再看" + welfareBean.taskList.get(currentIndex).taskNum + "分钟，可领<font color='#F4D34E'>" + welfareBean.taskList.get(currentIndex).rewardNum + "金币</font>"));
                } else {
                    // Example: minute targets 5, 15, 30 with index 2 gives 30 − 15 = 15 more
                    // minutes.
                    binding.WatchShortVideoExtraTip.setText(Html.fromHtml("再看" + (welfareBean.taskList.get(currentIndex).taskNum - welfareBean.taskList.get(currentIndex - 1).taskNum) + "分钟，可领<font color='#F4D34E'>" + welfareBean.taskList.get(currentIndex).rewardNum + "金币</font>"));
                }
            }
        } else {
            binding.watchShortVideoTasksLl.setVisibility(View.GONE);
        }


        // The meal card. canShowGet is true when an unfinished task has a taskNum below
        // extraProgress, which enables the make-up button. clickIndex is the task whose taskNum
        // equals extraProgress, or 0 when none matches.
        Integer eatIndex = flagIndexMap.get("WATCH_EAT_COIN");

        if (eatIndex != null) {
            binding.eatTasksLl.setVisibility(View.VISIBLE);
            WelfareBean welfareBean = welfareList.get(eatIndex);
            int addUpGold = 0;
            boolean canShowGet = false;
            int clickIndex = 0;
            for (WelfareBean.TaskBean bean : welfareBean.taskList) {

                if (!bean.isDone && bean.taskNum < welfareBean.extraProgress) {
                    canShowGet = true;
                }

                addUpGold += bean.rewardNum;

                if (welfareBean.extraProgress == bean.taskNum) {
                    clickIndex = welfareBean.taskList.indexOf(bean);
                }

            }

            binding.foodTotleNum.setText("+" + (addUpGold + welfareBean.extraNum));


            // Indexes 0 to 3 pick the meal label. Any other index keeps the button's previous
            // text.
            switch (clickIndex) {
                case 0:
                    binding.getFood.setText("领早餐");
                    break;

                case 1:
                    binding.getFood.setText("领午餐");
                    break;

                case 2:
                    binding.getFood.setText("领晚餐");
                    break;

                case 3:
                    binding.getFood.setText("领宵夜");
                    break;

            }

            // When the current meal cannot be received, the main button greys out. If an earlier
            // meal can still be made up, the make-up button takes its place.
            if (!welfareBean.taskList.get(clickIndex).isReceive) {
                binding.getFood.setEnabled(false);
                binding.getFood.setTextColor(Color.parseColor("#B9B9B9"));
                binding.getFood.setBackgroundResource(R.drawable.shape_r50_eeeeee);

                if (canShowGet) {
                    binding.getFood.setVisibility(View.GONE);
                    binding.getBeforeFood.setVisibility(View.VISIBLE);
                } else {
                    binding.getFood.setVisibility(View.VISIBLE);
                    binding.getBeforeFood.setVisibility(View.GONE);
                }
            } else {
                binding.getFood.setVisibility(View.VISIBLE);
                binding.getBeforeFood.setVisibility(View.GONE);
                binding.getFood.setEnabled(true);
                binding.getFood.setTextColor(Color.parseColor("#F4D34E"));
                binding.getFood.setBackgroundResource(R.drawable.select_shape_fl_bg);
            }

            // Uses the same lazy setup and layout rule as the other line cards, with style 2 for
            // the meal-time labels.
            if (foodAdapter == null) {
                if (welfareBean.taskList.size() > 4) {
                    binding.foodList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                } else {
                    binding.foodList.setLayoutManager(new GridLayoutManager(getContext(), welfareBean.taskList.size()));
                }
                foodAdapter = new CoinLineAdapter(foodTasks, 2);
                binding.foodList.setAdapter(foodAdapter);
            }

            foodTasks.clear();
            foodTasks.addAll(welfareBean.taskList);
            foodAdapter.notifyDataSetChanged();

            binding.getFood.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (!VideoEntryHelper.checkAccess()) {
                        return;
                    }

                    // A claim for the current meal goes straight to the endpoint, with no ad.
                    LoadingDialog.show(getContext());
                    AppRepository.getInstance().getApiService()
                            .finishWelfareSignEat().subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((res) -> {
                                onFoodResult(welfareBean, res);
                            }, this::onFoodError).isDisposed();
                }

                // Finds the meal whose taskNum equals extraProgress in the bean bound before the
                // tap. If none matches, the list still reloads but no popup appears.
                private void onFoodResult(WelfareBean welfareBean, BaseResponse<?> response) {
                    LoadingDialog.dismiss();
                    if (response.getCode() == 200) {
                        loadWelfareData();
                        for (WelfareBean.TaskBean bean : welfareBean.taskList) {
                            if (bean.taskNum == welfareBean.extraProgress) {
                                showRewardDialog("恭喜！获得<font color='#F4D34E'>" + (bean.rewardNum) + "</font>金币");
                                break;
                            }
                        }
                    } else {
                        ToastUtil.showCenterToast(mContext, response.getMsg() + "，请稍后再试");
                    }
                }

                private void onFoodError(Throwable throwable) {
                    LoadingDialog.dismiss();
                    ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
                }
            });

            binding.getBeforeFood.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (VideoEntryHelper.isRestricted()) {
                        return;
                    }

                    if (!VideoEntryHelper.checkAccess()) {
                        return;
                    }

                    // Picks the first unfinished task whose number is below extraProgress. If none
                    // exists, the tap does nothing and no loading dialog opens.
                    WelfareBean.TaskBean canGetFoodTaskBean = welfareBean.taskList.stream().filter(bean -> {
                        return bean.number < welfareBean.extraProgress && !bean.isDone;
                    }).findFirst().orElse(null);

                    if (canGetFoodTaskBean != null) {
                        LoadingDialog.showLoading(getContext());

                        AdManager.getInstance().showRewardAd(2, getActivity(), welfareBean.taskNum + "", 0, 0, null,
                                new AdManager.AdCallback() {
                                    @Override
                                    public void onReward() {

                                        HashMap<String, String> params = new HashMap<>();
                                        // configId tells the make-up endpoint which meal is being
                                        // claimed.
                                        params.put("configId", canGetFoodTaskBean.configId + "");
                                        AppRepository.getInstance().getApiService()
                                                .finishWelfareRepairSignEat(params).subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe((res) -> {
                                                    onRepairResult(canGetFoodTaskBean, res);

                                                }, (e) -> {
                                                    onRepairError(e);
                                                }).isDisposed();

                                    }

                                    @Override
                                    public void onFail(int errType) {
                                        LoadingDialog.dismiss();
                                        if (errType == 1) {
                                            ToastUtil.showCenterToast(mContext, "获取广告失败！");
                                        } else {
                                            ToastUtil.showCenterToast(mContext, "获取奖励失败！");
                                        }
                                    }
                                });
                    }
                }

                private void onRepairResult(WelfareBean.TaskBean bean, BaseResponse<?> response) {
                    LoadingDialog.dismiss();
                    if (response.getCode() == 200) {
                        loadWelfareData();
                        showRewardDialog("恭喜！获得<font color='#F4D34E'>" + (bean.rewardNum) + "</font>金币");
                    } else {
                        ToastUtil.showCenterToast(mContext, response.getMsg() + "，请稍后再试");
                    }
                }

                private void onRepairError(Throwable throwable) {
                    LoadingDialog.dismiss();
                    ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
                }
            });

            // Runs last, so a finished current meal always shows the greyed "claimed" state,
            // whatever the branches above set.
            if (welfareBean.taskList.get(clickIndex).isDone) {
                binding.getFood.setEnabled(false);
                binding.getFood.setText("已领取");
                binding.getFood.setTextColor(Color.parseColor("#B9B9B9"));
                binding.getFood.setBackgroundResource(R.drawable.shape_r50_eeeeee);
            }
        } else {
            binding.eatTasksLl.setVisibility(View.GONE);
        }


        // 点赞剧集模块
        Integer dzIndex = flagIndexMap.get("THUMBS_UP_EPISODE");
        // Becomes true as soon as any of the four single-step tasks below is present. It controls
        // the shared container at the end.
        boolean needShowOtherTask = false;
        if (dzIndex != null) {
            binding.dzGroup.setVisibility(View.VISIBLE);
            needShowOtherTask = true;
            WelfareBean welfareBean = welfareList.get(dzIndex);

            binding.dzTitle.setText("点赞剧集(" + welfareBean.extraProgress + "/" + welfareBean.extraReached + ")");
            // These tasks show one fixed rewardCoin and no per-step list.
            binding.dzTotleNum.setText("+" + welfareBean.rewardCoin);
            binding.dzTip.setText("每日点赞" + welfareBean.extraReached + "部剧集");

            binding.gotoDz.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (!VideoEntryHelper.checkAccess()) {
                        return;
                    }

                    EventBus.getDefault().post("短剧", "watch_task");
                }
            });

            // A task counts as complete through the entry's own isDone, not through a task list.
            if (welfareBean.isDone) {
                binding.gotoDz.setEnabled(false);
                binding.gotoDz.setText("已完成");
                binding.gotoDz.setTextColor(Color.parseColor("#B9B9B9"));
                binding.gotoDz.setBackgroundResource(R.drawable.shape_r50_eeeeee);
            } else {
                reopenTask(binding.gotoDz);
            }
        } else {
            binding.dzGroup.setVisibility(View.GONE);
        }


        // 收藏剧集模块
        Integer collectIndex = flagIndexMap.get("COLLECT_EPISODE");
        if (collectIndex != null) {
            binding.collectGroup.setVisibility(View.VISIBLE);
            needShowOtherTask = true;
            WelfareBean welfareBean = welfareList.get(collectIndex);

            binding.collectTitle.setText("收藏新剧(" + welfareBean.extraProgress + "/" + welfareBean.extraReached + ")");
            binding.collectTotleNum.setText("+" + welfareBean.rewardCoin);
            binding.collectTip.setText("每日收藏" + welfareBean.extraReached + "部剧集");

            binding.gotoCollect.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (!VideoEntryHelper.checkAccess()) {
                        return;
                    }

                    EventBus.getDefault().post("短剧", "watch_task");
                }
            });

            if (welfareBean.isDone) {
                binding.gotoCollect.setEnabled(false);
                binding.gotoCollect.setText("已完成");
                binding.gotoCollect.setTextColor(Color.parseColor("#B9B9B9"));
                binding.gotoCollect.setBackgroundResource(R.drawable.shape_r50_eeeeee);
            } else {
                reopenTask(binding.gotoCollect);
            }
        } else {
            binding.collectGroup.setVisibility(View.GONE);
        }


        // 分享剧集模块
        Integer shareIndex = flagIndexMap.get("SHARE_EPISODE");
        if (shareIndex != null) {
            binding.shareGroup.setVisibility(View.VISIBLE);
            needShowOtherTask = true;
            WelfareBean welfareBean = welfareList.get(shareIndex);

            binding.shareTitle.setText("分享新剧(" + welfareBean.extraProgress + "/" + welfareBean.extraReached + ")");
            binding.shareTotleNum.setText("+" + welfareBean.rewardCoin);
            binding.shareTip.setText("每日分享" + welfareBean.extraReached + "部剧集");

            binding.gotoShare.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (!VideoEntryHelper.checkAccess()) {
                        return;
                    }

                    EventBus.getDefault().post("短剧", "watch_task");
                }
            });

            if (welfareBean.isDone) {
                binding.gotoShare.setEnabled(false);
                binding.gotoShare.setText("已完成");
                binding.gotoShare.setTextColor(Color.parseColor("#B9B9B9"));
                binding.gotoShare.setBackgroundResource(R.drawable.shape_r50_eeeeee);
            } else {
                reopenTask(binding.gotoShare);
            }
        } else {
            binding.shareGroup.setVisibility(View.GONE);
        }


        // 完善个人资料模块
        Integer userInfoIndex = flagIndexMap.get("PERSONAL_DATA");
        if (userInfoIndex != null) {
            binding.userInfoGroup.setVisibility(View.VISIBLE);
            needShowOtherTask = true;
            WelfareBean welfareBean = welfareList.get(userInfoIndex);

            // This card has no progress title. Only the reward and the button change.
            binding.userInfoTotleNum.setText("+" + welfareBean.rewardCoin);

            binding.gotoUserInfo.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (!VideoEntryHelper.checkAccess()) {
                        return;
                    }

                    Intent intent = new Intent(mContext, UserInfoActivity.class);
                    startActivity(intent);

                }
            });

            // No else branch here, so the button keeps its layout look until the task is done.
            if (welfareBean.isDone) {
                binding.gotoUserInfo.setEnabled(false);
                binding.gotoUserInfo.setText("已完成");
                binding.gotoUserInfo.setTextColor(Color.parseColor("#B9B9B9"));
                binding.gotoUserInfo.setBackgroundResource(R.drawable.shape_r50_eeeeee);
            }
        } else {
            binding.userInfoGroup.setVisibility(View.GONE);
        }

        // The group is hidden when none of the four single-step flags came back.
        if (needShowOtherTask) {
            binding.otherTasksLl.setVisibility(View.VISIBLE);
        } else {
            binding.otherTasksLl.setVisibility(View.GONE);
        }
    }

    /** Gives a task button back its layout look ("去完成") when a daily reset opens its task again. */
    private void reopenTask(TextView button) {
        button.setEnabled(true);
        button.setText("去完成");
        button.setTextColor(getContext().getColor(R.color.text_dark));
        button.setBackgroundResource(R.drawable.shape_r50_red);
    }

    /**
     * The listening card, read from the "LISTEN" flag. The total is the sum of task rewards plus
     * extraNum. The card counts as complete only when its last task is done.
     */
    public final void updateNovelTasks() {
        Integer index = flagIndexMap.get("LISTEN");

        if (index != null) {
            binding.novelTasksLl.setVisibility(View.VISIBLE);
            WelfareBean welfareBean = welfareList.get(index);
            int addUpGold = 0;
            int clickIndex = 0;
            for (WelfareBean.TaskBean bean : welfareBean.taskList) {
                addUpGold += bean.rewardNum;
                if (clickIndex == 0 && !bean.isDone) {
                    clickIndex = welfareBean.taskList.indexOf(bean);
                }
            }

            binding.novelTotleNum.setText("+" + (addUpGold + welfareBean.extraNum));
            binding.novelTip.setText("本次最高" + addUpGold + "金币+" + welfareBean.extraNum + "额外金币奖励");

            if (novelAdapter == null) {
                if (welfareBean.taskList.size() > 4) {
                    binding.novelList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                } else {
                    binding.novelList.setLayoutManager(new GridLayoutManager(getContext(), welfareBean.taskList.size()));
                }
                // Style 3 labels each step with its minute target.
                novelAdapter = new CoinLineAdapter(novelTasks, 3);
                binding.novelList.setAdapter(novelAdapter);
            }

            novelTasks.clear();
            novelTasks.addAll(welfareBean.taskList);
            novelAdapter.notifyDataSetChanged();

            binding.gotoNovel.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (!VideoEntryHelper.checkAccess()) {
                        return;
                    }

                    // Posts the "小说" string under the "watch_task" tag for the event bus
                    // subscribers.
                    EventBus.getDefault().post("小说", "watch_task");
                }
            });

            if (welfareBean.taskList.get(welfareBean.taskList.size() - 1).isDone) {
                binding.gotoNovel.setEnabled(false);
                binding.gotoNovel.setText("已完成");
                binding.gotoNovel.setTextColor(Color.parseColor("#B9B9B9"));
                binding.gotoNovel.setBackgroundResource(R.drawable.shape_r50_eeeeee);
            } else {
                reopenTask(binding.gotoNovel);
            }
        } else {
            binding.novelTasksLl.setVisibility(View.GONE);
        }
    }

    /**
     * The comics card mirrors the listening card. It reads the "WATCH_COMIC" flag and posts "漫画"
     * under the same event tag.
     */
    public final void updateComicsTasks() {
        Integer index = flagIndexMap.get("WATCH_COMIC");

        if (index != null) {
            binding.comicsTasksLl.setVisibility(View.VISIBLE);
            WelfareBean welfareBean = welfareList.get(index);
            int addUpGold = 0;
            int clickIndex = 0;
            for (WelfareBean.TaskBean bean : welfareBean.taskList) {
                addUpGold += bean.rewardNum;
                if (clickIndex == 0 && !bean.isDone) {
                    clickIndex = welfareBean.taskList.indexOf(bean);
                }
            }

            binding.comicsTotleNum.setText("+" + (addUpGold + welfareBean.extraNum));
            binding.comicsTip.setText("本次最高" + addUpGold + "金币+" + welfareBean.extraNum + "额外金币奖励");

            if (comicsAdapter == null) {
                if (welfareBean.taskList.size() > 4) {
                    binding.comicsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                } else {
                    binding.comicsList.setLayoutManager(new GridLayoutManager(getContext(), welfareBean.taskList.size()));
                }
                comicsAdapter = new CoinLineAdapter(comicsTasks, 3);
                binding.comicsList.setAdapter(comicsAdapter);
            }

            comicsTasks.clear();
            comicsTasks.addAll(welfareBean.taskList);
            comicsAdapter.notifyDataSetChanged();

            binding.gotoComics.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (!VideoEntryHelper.checkAccess()) {
                        return;
                    }

                    EventBus.getDefault().post("漫画", "watch_task");
                }
            });

            if (welfareBean.taskList.get(welfareBean.taskList.size() - 1).isDone) {
                binding.gotoComics.setEnabled(false);
                binding.gotoComics.setText("已完成");
                binding.gotoComics.setTextColor(Color.parseColor("#B9B9B9"));
                binding.gotoComics.setBackgroundResource(R.drawable.shape_r50_eeeeee);
            } else {
                reopenTask(binding.gotoComics);
            }
        } else {
            binding.comicsTasksLl.setVisibility(View.GONE);
        }
    }

    /**
     * The short-drama picks card. It is hidden when the flag is missing or its drama list is
     * empty. It shows the minutes still needed, extraReached − extraProgress; for example, 30 − 12
     * gives 18.
     */
    public final void updateVideoTasks() {
        Integer index = flagIndexMap.get("HOT_SHORT");

        if (index != null && welfareList.get(index).shortList.size() != 0) {
            binding.videoTasksLl.setVisibility(View.VISIBLE);
            WelfareBean welfareBean = welfareList.get(index);
            int addGold = welfareBean.extraNum;
            binding.videoTitle.setText("看以下" + welfareBean.shortList.size() + "部剧累计" + welfareBean.extraReached + "分钟可获得");
            binding.videoTotleNum.setText("+" + (addGold));

            if (welfareBean.isDone) {
                binding.videoTip.setText(Html.fromHtml("已完成，已领取<font color='#F4D34E'>" + addGold + "金币</font>"));
            } else {
                binding.videoTip.setText(Html.fromHtml("再看" + (welfareBean.extraReached - welfareBean.extraProgress) + "分钟可领<font color='#F4D34E'>" + addGold + "金币</font>"));
            }

            if (videoAdapter == null) {
                // A fixed three-column grid of covers.
                binding.videoList.setLayoutManager(new GridLayoutManager(getContext(), 3));
                videoAdapter = new CoinVideoAdapter(videoList);
                // Set only once. It reads videoList by position, and that list is refilled in
                // place, so taps stay in step with the data shown.
                videoAdapter.setOnItemClickListener((adapter, view, position) -> onVideoItemClick(adapter, view, position));
                binding.videoList.setAdapter(videoAdapter);
            }

            videoList.clear();
            videoList.addAll(welfareBean.shortList);
            videoAdapter.notifyDataSetChanged();
        } else {
            binding.videoTasksLl.setVisibility(View.GONE);
        }
    }

    private void onVideoItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (!VideoEntryHelper.checkAccess()) {
            return;
        }

        // Only the drama id is copied into the VideoBack passed to openVideo.
        VideoBack videoBack = new VideoBack();
        videoBack.id = videoList.get(position).id;
        VideoEntryHelper.openVideo(getContext(), videoBack);
    }

    /**
     * Draws the sign-in day cells. A past day that is done shows its amount in grey, and a past
     * day that is not done shows the red make-up label. Today, once done, is grey. Every other
     * cell shows its amount highlighted.
     */
    public class CoinAdapter extends BaseQuickAdapter<WelfareBean.TaskBean, BaseViewHolder> {

        /**
         * Set from extraProgress by setCurrentDay before each notifyDataSetChanged.
         */
        public int currentDay;

        public CoinAdapter(List<WelfareBean.TaskBean> data) {
            super(R.layout.item_money_coin_day_week, data);
        }

        @Override
        public void convert(BaseViewHolder holder, WelfareBean.TaskBean bean) {
            TextView coinNum = holder.getView(R.id.coinNum);
            if (bean.number < currentDay) {
                if (bean.isDone) {
                    coinNum.setBackgroundResource(R.drawable.shape_r50_eeeeee);
                    coinNum.setTextColor(Color.parseColor("#B9B9B9"));
                    coinNum.setText(bean.rewardNum + "");
                } else {
                    coinNum.setBackgroundResource(R.drawable.shape_r50_red);
                    coinNum.setTextColor(Color.WHITE);
                    coinNum.setText("补签");
                }
            } else if (bean.number == currentDay && bean.isDone) {
                coinNum.setBackgroundResource(R.drawable.shape_r50_eeeeee);
                coinNum.setTextColor(Color.parseColor("#B9B9B9"));
                coinNum.setText(bean.rewardNum + "");
            } else {
                coinNum.setBackgroundResource(R.drawable.shape_r50_ffefe7);
                coinNum.setTextColor(Color.parseColor("#F4D34E"));
                coinNum.setText(bean.rewardNum + "");
            }
            holder.setText(R.id.coinDay, "第" + bean.number + "天");
        }

        public void setCurrentDay(int day) {
            currentDay = day;
        }
    }

    /**
     * Draws the weekly cells in two states: done cells are grey and the rest are highlighted. Each
     * cell shows its amount and day number.
     */
    public class CoinWeekAdapter extends BaseQuickAdapter<WelfareBean.TaskBean, BaseViewHolder> {
        public int currentDay;

        public CoinWeekAdapter(List<WelfareBean.TaskBean> data) {
            super(R.layout.item_money_coin_day_week, data);
        }

        @Override
        public void convert(BaseViewHolder holder, WelfareBean.TaskBean bean) {
            TextView coinNum = holder.getView(R.id.coinNum);
            if (bean.isDone) {
                coinNum.setBackgroundResource(R.drawable.shape_r50_eeeeee);
                coinNum.setTextColor(Color.parseColor("#B9B9B9"));
            } else {
                coinNum.setBackgroundResource(R.drawable.shape_r50_ffefe7);
                coinNum.setTextColor(Color.parseColor("#F4D34E"));
            }
            coinNum.setText(bean.rewardNum + "");
            holder.setText(R.id.coinDay, "第" + bean.number + "天");
        }

        public void setCurrentDay(int day) {
            currentDay = day;
        }
    }

    public class CoinVideoAdapter extends BaseQuickAdapter<WelfareBean.ShortBean, BaseViewHolder> {

        public CoinVideoAdapter(List<WelfareBean.ShortBean> data) {
            super(R.layout.item_money_video, data);
        }

        @Override
        public void convert(BaseViewHolder helper, WelfareBean.ShortBean item) {
            // Loads the cover with a center crop and 6 dp rounded corners, both applied in that
            // order. It fades in over 300 ms and is cached on disk in every form.
            ImageView cover = helper.getView(R.id.iv_video);
            Glide.with(MoneyFragment.this.mContext)
                    .load(item.cover)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new CenterCrop(),
                            new RoundedCorners(DensityUtil.dp2px(MoneyFragment.this.mContext, 6.0F)))
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .into(cover);
            helper.setText(R.id.tv_name, item.name);
        }
    }

    /**
     * A horizontal step line with a coin per task. The label depends on style, and the line
     * segments between done and open steps are colored to show how far progress has reached.
     */
    public class CoinLineAdapter extends BaseQuickAdapter<WelfareBean.TaskBean, BaseViewHolder> {

        public int style;//0看广告，1看视频，2吃饭领取，3按分钟

        public CoinLineAdapter(List<WelfareBean.TaskBean> data, int style) {
            super(R.layout.item_money_coin_video, data);
            this.style = style;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The width is fixed when each holder is created, using the list size at that moment.
            // With more than four items, each cell gets a fifth of the screen width minus 10 dp.
            // Example: 1080 px and 10 dp = 30 px give 1050 / 5 = 210 px.
            BaseViewHolder baseViewHolder = super.onCreateViewHolder(parent, viewType);
            if (getData().size() > 4) {
                View view = baseViewHolder.getView(R.id.content);
                view.getLayoutParams().width = (DensityUtil.getScreenWidth(parent.getContext()) - DensityUtil.dp2px(parent.getContext(), 10.0F)) / 5;
            }
            return baseViewHolder;
        }

        @Override
        public void convert(BaseViewHolder helper, WelfareBean.TaskBean item) {
            // The position is found by looking up the element, so the next-item check below uses
            // that index.
            int indexOf = getData().indexOf(item);
            helper.setText(R.id.coinNum, "" + item.rewardNum);
            if (style == 0) {
                helper.setText(R.id.coinDay, "看" + item.taskNum + "次");
            } else if (style == 1) {
                helper.setText(R.id.coinDay, "看" + item.taskNum + "分钟");
            } else if (style == 2) {
                helper.setText(R.id.coinDay, buildTimeLabel(item));
            } else if (style == 3) {
                helper.setText(R.id.coinDay, item.taskNum + "分钟");
            }

            // A done step greys its start line and dot. Its end line is grey only when the next
            // step is also done, so the color change marks where progress stops. The last step has
            // no next one, so its end line is simply grey.
            if (item.isDone) {
                if (indexOf == getData().size() - 1) {
                    helper.getView(R.id.line_start).setBackgroundColor(Color.parseColor("#EEEEEE"));
                    helper.getView(R.id.line_dot).setBackgroundResource(R.drawable.shape_r50_eeeeee);
                    helper.getView(R.id.line_end).setBackgroundColor(Color.parseColor("#EEEEEE"));
                } else {
                    helper.getView(R.id.line_start).setBackgroundColor(Color.parseColor("#EEEEEE"));
                    helper.getView(R.id.line_dot).setBackgroundResource(R.drawable.shape_r50_eeeeee);
                    if (getData().get(indexOf + 1).isDone) {
                        helper.getView(R.id.line_end).setBackgroundColor(Color.parseColor("#EEEEEE"));
                    } else {
                        helper.getView(R.id.line_end).setBackgroundColor(Color.parseColor("#FFEFE7"));
                    }
                }
                helper.getView(R.id.coinLayout).setBackgroundResource(R.drawable.ic_money_coin_done_bg);
                helper.setTextColor(R.id.coinNum, Color.parseColor("#B9B9B9"));
            } else {
                helper.setTextColor(R.id.coinNum, Color.parseColor("#F4D34E"));
                helper.getView(R.id.line_start).setBackgroundColor(Color.parseColor("#FFEFE7"));
                helper.getView(R.id.line_dot).setBackgroundResource(R.drawable.shape_r50_ffefe7);
                helper.getView(R.id.line_end).setBackgroundColor(Color.parseColor("#FFEFE7"));
                helper.getView(R.id.coinLayout).setBackgroundResource(R.drawable.ic_money_coin_bg);
            }
        }

        /**
         * Builds a two-line meal label. The first line is the meal name for numbers 1 to 4, left
         * empty for any other number, followed by a claimed or unclaimed marker. The second line
         * is a range from start to taskNum as zero-padded hours. Example: number 2, start 11,
         * taskNum 13, not done gives the lunch label, "unclaimed", then 11:00-13:00.
         */
        public String buildTimeLabel(WelfareBean.TaskBean bean) {
            String textTime = "";
            switch (bean.number) {
                case 1:
                    textTime = "早餐";
                    break;

                case 2:
                    textTime = "午餐";
                    break;

                case 3:
                    textTime = "晚餐";
                    break;

                case 4:
                    textTime = "宵夜";
                    break;
            }

            if (bean.isDone) {
                textTime += "·已领\n";
            } else {
                textTime += "·未领\n";
            }

            // Hours below 10 get a leading zero, so 7 becomes "07:00".
            if (bean.start < 10) {
                textTime += "0" + bean.start + ":00";
            } else {
                textTime += bean.start + ":00";
            }


            if (bean.taskNum < 10) {
                textTime += "-0" + bean.taskNum + ":00";
            } else {
                textTime += "-" + bean.taskNum + ":00";
            }

            return textTime;
        }
    }

    /**
     * Shows a centered popup whose tip is rendered as HTML, so the callers' font tags color the
     * amount. The OK button, the back key and an outside tap all close it.
     */
    public void showRewardDialog(String tip) {
        new XPopup.Builder(getContext())
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .navigationBarColor(getContext().getColor(R.color.main_color_night))
                .asCustom(new CenterPopupView(getContext()) {
                    @Override
                    public void onCreate() {
                        super.onCreate();
                        ((android.widget.TextView) findViewById(R.id.tip)).setText(Html.fromHtml(tip));

                        findViewById(R.id.ok).setOnClickListener((v) -> onOkClick(v));
                    }

                    private void onOkClick(View v) {
                        dismiss();
                    }

                    @Override
                    public int getImplLayoutId() {
                        return R.layout.dialog_money_ok;
                    }
                })
                .show();
    }

    /**
     * A tap on a sign-in day cell. After the restriction and access checks it opens a loading
     * dialog, then requests the withdrawal config with a callback that keeps the cell position and
     * the bean. The dialog stays open for the following steps to close.
     */
    private void onSignClick(WelfareBean welfareBean, BaseQuickAdapter adapter, View view, int position) {
        if (VideoEntryHelper.isRestricted()) {
            return;
        }

        if (!VideoEntryHelper.checkAccess()) {
            return;
        }

        LoadingDialog.showLoading(getContext());
        AppRepository.getInstance().getWithdrawalConfig2(new WithdrawConfigCallback(this, position, welfareBean), false);
    }

    /**
     * Claims the treasure box. The loading dialog is closed on every result path.
     */
    public final void openBox() {
        LoadingDialog.show(mContext);

        getApiService()
                .openBox().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((res) -> onOpenBoxResult(res), (e) -> onOpenBoxError(e)).isDisposed();
    }

    /**
     * Responses that fail ResponseChecker go to handleInvalid. On code 200 the box hides and
     * boxTimeMillis goes back to -1, so requestBoxTime fetches the next box. Any other code shows
     * the server message.
     */
    private void onOpenBoxResult(com.library.net.bean.BaseResponse<Integer> response) {
        if (ResponseChecker.isValid(response)) {
            LoadingDialog.dismiss();
            if (response.getCode() == 200) {
                binding.rlBox.setVisibility(View.GONE);
                // Stops the box icon's animation now that the box is hidden.
                binding.ivBox.clearAnimation();
                boxTimeMillis = -1;
                requestBoxTime();
                // The coins just won show in the header, as after every other claim.
                loadUserInfo();
                showRewardDialog("恭喜！获得<font color='#F4D34E'>" + (response.getData()) + "</font>金币");
            } else {
                ToastUtil.showCenterToast(mContext, response.getMsg());
            }
        } else {
            LoadingDialog.dismiss();
            ResponseChecker.handleInvalid(response);
        }
    }

    private void onOpenBoxError(Throwable throwable) {
        // On failure, the stack trace is printed and a network error toast is shown.
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    /**
     * Re-signs a missed day after a rewarded ad, using the day-task cooldown. cooldown is in
     * seconds. While cooling down, the popup from checkAdCooldown shows and the caller's loading
     * dialog is closed here.
     */
    public final void repairSign(int position, WelfareBean welfareBean, int cooldown) {

        if (checkAdCooldown(0, cooldown)) {
            LoadingDialog.dismiss();
            return;
        }

        WelfareBean.TaskBean taskBean = welfareBean.taskList.get(position);
        // only a missed, unfinished earlier day can be re-signed
        if (taskBean.number < welfareBean.extraProgress && !taskBean.isDone) {
            AdManager.getInstance().showRewardAd(2, getActivity(), "" + welfareBean.taskNum, 0, 0, null,
                    new AdManager.AdCallback() {
                        @Override
                        public void onReward() {
                            HashMap<String, String> params = new HashMap<>();
                            // configId identifies the day being re-signed. The ad timestamp is
                            // stored at reward time, before the request, so the cooldown runs even
                            // if the claim then fails.
                            params.put("configId", welfareBean.taskList.get(position).configId + "");
                            MMKV.defaultMMKV().putLong("AD_DAY_TASK_WAITE_TIME", System.currentTimeMillis());
                            AppRepository.getInstance().getApiService()
                                    .finishWelfareRepairSign(params).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe((res) -> {
                                        onRepairResult(welfareBean, position, res);
                                    }, (e) -> {
                                        onRepairError(e);
                                    }).isDisposed();

                        }

                        @Override
                        public void onFail(int errType) {
                            // A failed ad also closes the loading dialog, so the user can tap
                            // again.
                            if (errType == 1) {
                                ToastUtil.showCenterToast(mContext, "获取广告失败！");
                            } else {
                                ToastUtil.showCenterToast(mContext, "获取奖励失败！");
                            }
                            LoadingDialog.dismiss();
                        }
                    });
        } else {
            // Any other day cell: close the caller's loading dialog.
            LoadingDialog.dismiss();
        }
    }

    /**
     * Success reloads the list and shows the reward of the day at the given position, taken from
     * the bean captured before the ad.
     */
    private void onRepairResult(WelfareBean welfareBean, int position, BaseResponse<?> response) {
        LoadingDialog.dismiss();
        if (response.getCode() == 200) {
            loadWelfareData();
            showRewardDialog("恭喜！获得<font color='#F4D34E'>" + welfareBean.taskList.get(position).rewardNum + "</font>金币");
        } else {
            ToastUtil.showCenterToast(mContext, response.getMsg() + "，请稍后再试");
        }
    }

    private void onRepairError(Throwable throwable) {
        LoadingDialog.dismiss();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
    }

    /**
     * Runs a rewarded ad for the ad-watch task, with the video cooldown key. On reward it stores
     * the time, then reports the bean's taskNum as the ad id.
     */
    public final void rewardWatchAd(int position, WelfareBean welfareBean, int cooldown) {

        if (checkAdCooldown(1, cooldown)) {
            LoadingDialog.dismiss();
            return;
        }

        AdManager.getInstance().showRewardAd(2, getActivity(), "" + welfareBean.taskNum, 0, 0, null, new AdManager.AdCallback() {
            @Override
            public void onReward() {
                FinishWatchAdBean body = new FinishWatchAdBean();
                body.adId = welfareBean.taskNum;
                MMKV.defaultMMKV().putLong("AD_VIDEO_TASK_WAITE_TIME", System.currentTimeMillis());
                AppRepository.getInstance().getApiService()
                        .finishWelfareWatchAd(body).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((res) -> onRewardResult(welfareBean, position, res), (e) -> {
                            onRewardError(e);
                        }).isDisposed();
            }

            @Override
            public void onFail(int errType) {
                LoadingDialog.dismiss();
                if (errType == 1) {
                    ToastUtil.showCenterToast(mContext, "获取广告失败！");
                } else {
                    ToastUtil.showCenterToast(mContext, "获取奖励失败！");
                }
            }
        });
    }

    /**
     * Success reloads the list and shows the reward at the given position from the bean bound
     * before the ad.
     */
    private void onRewardResult(WelfareBean welfareBean, int position, BaseResponse<?> response) {
        LoadingDialog.dismiss();
        if (response.getCode() == 200) {
            loadWelfareData();
            showRewardDialog("恭喜！获得<font color='#F4D34E'>" + welfareBean.taskList.get(position).rewardNum + "</font>金币");
        } else {
            ToastUtil.showCenterToast(getContext(), response.getMsg() + "，请稍后再试");
        }
    }

    private void onRewardError(Throwable throwable) {
        LoadingDialog.dismiss();
        ToastUtil.showCenterToast(getContext(), "网络异常，请稍后再试");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the box timer so it does not tick after the fragment is gone.
        cancelBoxTimer();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads whenever the fragment is shown again, so claims made elsewhere appear on the
        // cards.
        if (!hidden) {
            loadWelfareData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first load comes through loadData, so onResume only refreshes after a successful
        // first load.
        if (!firstLoad) {
            loadWelfareData();
        }
    }

    /**
     * Turns a number of seconds into a "MM分SS秒" string. Only minutes within the hour and seconds
     * appear; whole hours and days add nothing. Example: 754 gives 12分34秒, and 3725 gives 02分05秒.
     */
    public String formatTime(long seconds) {
        // seconds % 86400 is zero for whole days, and seconds % 3600 is the part within the
        // current hour.
        long dayRemainder = seconds % (60 * 60 * 24);
        long second = seconds % (60 * 60);
        long minute = 0;
        // For one day or more: a whole number of days gives 00分00秒. Otherwise the part within the
        // hour is split into minutes and seconds. Example: 90061 leaves 61 within the hour, giving
        // 01分01秒.
        if (seconds >= 86400) {
            long days = seconds / 86400;
            if (dayRemainder == 0) {
                second = 0;
            } else {
                long rest = seconds - days * 24 * 60 * 60;
                if (rest >= 3600 && rest < 86400) {
                    long hours = rest / 3600;
                    if (second == 0) {
                        second = 0;
                    } else if (second < 60) {
                        if (second >= 60) {
                            second = 0;
                        }
                    } else {
                        // For a remainder of 60 seconds or more within the hour, minutes and
                        // seconds are split; for example, 125 becomes 2 minutes and 5 seconds.
                        minute = second / 60;
                        second %= 60;
                        if (second == 0) {
                            second = 0;
                        }
                    }
                } else if (rest >= 3600) {
                    second = 0;
                } else {
                    // The leftover is under an hour here, so it splits straight into minutes and
                    // seconds.
                    minute = rest / 60;
                    second = rest % 60;
                    if (second == 0) {
                        second = 0;
                    }
                }
            }
        } else if (seconds >= 3600 && seconds < 86400) {   //大于等于1小时，小于24小时
            // Between one hour and one day, only the part within the hour is kept; for example,
            // 7384 leaves 184, giving 03分04秒.
            long hours = seconds / 3600;
            if (second != 0) {
                if (second >= 60) {
                    minute = second / 60;
                    second %= 60;
                    if (second == 0) {
                        second = 0;
                    }
                } else if (second >= 60) {
                    second = 0;
                }
            } else {
                second = 0;
            }
        } else if (seconds >= 3600) {
            second = 0;
        } else {
            // Under an hour, the full value splits directly; for example, 59 gives 00分59秒.
            minute = seconds / 60;
            second = seconds % 60;
            if (second == 0) {
                second = 0;
            }
        }
        // Values below 10 get a leading zero, so both fields always show at least two digits.
        return (minute < 10 ? "0" + minute : minute) + "分" + (second < 10 ? "0" + second : second) + "秒";
    }

}
