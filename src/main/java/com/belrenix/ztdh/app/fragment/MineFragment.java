/*
 * Shows the account tab: the current user or visitor, VIP state, balances, a banner ad and entry
 * points to other screens. onResume starts the data flow. With no saved token it first fetches
 * visitor credentials, stores the token and then calls loadUserInfo; otherwise it calls
 * loadUserInfo directly. loadUserInfo and loadPlatFormBack fill the shared userInfo and
 * platFormBack fields, and the click handlers read userInfo to choose between a member screen and
 * the login screen. The banner is either a Pangle express ad or a picture ad, decided by cached ad
 * config. The banner reloads when the tab is shown again after being closed.
 */
package com.belrenix.ztdh.app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.cash.ChargeVipActivity;
import com.belrenix.ztdh.app.activity.cash.InviteFriendsActivity;
import com.belrenix.ztdh.app.activity.cash.MyIncomeActivity;
import com.belrenix.ztdh.app.activity.cash.MyTeamActivity;
import com.belrenix.ztdh.app.activity.login.LoginCenterActivity;
import com.belrenix.ztdh.app.activity.setting.CooperateActivity;
import com.belrenix.ztdh.app.activity.setting.CustomerServiceActivity;
import com.belrenix.ztdh.app.activity.setting.HelpFeedBackActivity;
import com.belrenix.ztdh.app.activity.setting.SettingActivity;
import com.belrenix.ztdh.app.activity.setting.UserInfoActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseFragment;
import com.belrenix.ztdh.app.databinding.FragmentMineBinding;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.PicParamsBean;
import com.library.net.bean.PlatFormBack;
import com.library.net.bean.SwitchConfig;
import com.library.net.bean.UserInfoBean;
import com.library.net.bean.VisitorBack;
import com.library.net.http.ApiFactory;

import app.helper.OnSingleClickListener;
import app.helper.VideoEntryHelper;
import com.belrenix.ztdh.app.base.ResponseChecker;
import helper.AvatarTransformation;
import app.helper.ToastUtil;
import helper.DensityUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import ad.AdConfigReader;
import ad.AdPlacementUtil;
import ad.AdConfig;

import cache.CacheStore;

import org.simple.eventbus.EventBus;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class MineFragment extends BaseFragment<FragmentMineBinding> {
    /**
     * Null until loadUserInfo gets a value. The click handlers treat null or userType 0 as a
     * visitor and send the user to login. renderUserInfo dereferences it without a null check.
     */
    public UserInfoBean userInfo;
    /**
     * Set from the repository's return value and then from its callback in loadPlatFormBack. The
     * customer-service click fetches its own copy and does not read this field.
     */
    public PlatFormBack platFormBack;

    @Override
    public void initViews() {
        binding.titleLayout.leftIv.setVisibility(View.GONE);
        binding.titleLayout.rightIv.setVisibility(View.VISIBLE);
        binding.titleLayout.rightIv.setImageResource(R.drawable.icon_mine_setting);
        binding.titleLayout.rightIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Only a non-null userInfo with a non-zero userType counts as logged in, so the
                // settings screen is never opened before user info has arrived.
                if (userInfo != null  && userInfo.userType != 0) {
                    Intent intent = new Intent(context, SettingActivity.class);
                    intent.putExtra("type", userInfo.userType);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginCenterActivity.class);
                    startActivity(intent);
                }
            }
        });
        binding.loginLl.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (userInfo != null  && userInfo.userType != 0) {
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginCenterActivity.class);
                    startActivity(intent);
                }
            }
        });
        binding.iconVip.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (userInfo != null && userInfo.userType != 0) {
                    Intent intent = new Intent(context, ChargeVipActivity.class);
                    // Falls back to userName when nickName is null or empty, the same rule
                    // renderUserInfo uses for the displayed name.
                    intent.putExtra("name", TextUtils.isEmpty(userInfo.nickName) ? userInfo.userName : userInfo.nickName);
                    intent.putExtra("head", userInfo.avatar);
                    startActivity(intent);
                } else {
                    // Visitors get a centered toast before being sent to the login screen, unlike
                    // the title and login-row handlers, which redirect silently.
                    ToastUtil.showCenterToast(context, "当前为游客,请先登录");
                    Intent intent = new Intent(context, LoginCenterActivity.class);
                    startActivity(intent);
                }
            }
        });

        binding.goToChargeLl.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A visitor is sent to the login screen by isLoggedIn.
                if (!VideoEntryHelper.isLoggedIn()) {
                    return;
                }

                Intent intent = new Intent(context, MyIncomeActivity.class);
                startActivity(intent);
            }
        });


        binding.llHistory.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The three entries post on the same "goto_collect" tag and differ only in the
                // integer value (1 here, 0 and 2 below). Whatever subscribes to the tag must tell
                // them apart by that value.
                EventBus.getDefault().post(1, "goto_collect");
            }
        });
        binding.llCollect.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                EventBus.getDefault().post(0, "goto_collect");
            }
        });
        binding.llDz.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                EventBus.getDefault().post(2, "goto_collect");
            }
        });

        binding.llInvite.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Same gate as the charge row: isLoggedIn handles the visitor case, and this
                // handler only stops here.
                if (!VideoEntryHelper.isLoggedIn()) {
                    return;
                }

                Intent intent = new Intent(context, MyTeamActivity.class);
                startActivity(intent);
            }
        });
        binding.llShare.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(context, InviteFriendsActivity.class);
                startActivity(intent);
            }
        });
        binding.llKefu.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Fetches platform data on every click instead of reading the platFormBack field.
                // onError is empty, so a failed fetch gives the user no response.
                AppRepository.getInstance().getPlatform2(new AppRepository.ResultCallback<PlatFormBack>() {
                    @Override
                    public void onSuccess(boolean isCache, PlatFormBack entity) {
                        handlePlatForm(isCache, entity);
                    }

                    @Override
                    public void onError(Exception e) {
                    }

                    public void handlePlatForm(boolean isCache, PlatFormBack platFormBack) {
                        // customerType 0 opens the in-app service screen. Any other value opens
                        // customerUrl with whatever app handles the URI.
                        if (platFormBack.customerType == 0) {
                            Intent intent = new Intent(context, CustomerServiceActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(platFormBack.customerUrl));
                            // resolveActivity returning null means no installed app can open the
                            // URL. Skipping startActivity then avoids an
                            // ActivityNotFoundException, and the click does nothing.
                            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        }
                    }
                }, false);
            }
        });

        binding.llFeedback.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(context, HelpFeedBackActivity.class);
                startActivity(intent);
            }
        });
        binding.llCooperate.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(context, CooperateActivity.class);
                startActivity(intent);
            }
        });

        // Clearing the container and hiding rlBanner sets it to GONE. onHiddenChanged checks for
        // GONE and loads a new banner the next time the tab is shown.
        binding.ivClosead.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                binding.content.removeAllViews();
                binding.rlBanner.setVisibility(View.GONE);
            }
        });

        // Sets the welfare row's visibility from the switch config. initData makes a second
        // request for the VIP row. On error neither callback changes anything, so the rows keep
        // their layout defaults.
        AppRepository.getInstance().getSwitchConfig2(new AppRepository.ResultCallback<SwitchConfig>() {
            @Override
            public void onSuccess(boolean isCache, SwitchConfig data) {
                handleSwitchConfig(isCache, data);
            }

            @Override
            public void onError(Exception e) {
            }

            public void handleSwitchConfig(boolean isCache, SwitchConfig data) {
                if (data.welfareEnabled) {
                    binding.goToChargeLl.setVisibility(View.VISIBLE);
                } else {
                    binding.goToChargeLl.setVisibility(View.GONE);
                }

            }
        },false);
    }

    @Override
    public void initData() {
        // The first banner load happens here. Later loads happen only in onHiddenChanged.
        loadBannerAd();

        AppRepository.getInstance().getSwitchConfig2(new AppRepository.ResultCallback<SwitchConfig>() {
            @Override
            public void onSuccess(boolean isCache, SwitchConfig data) {
                handleSwitchConfig(isCache, data);
            }

            @Override
            public void onError(Exception e) {
            }

            public void handleSwitchConfig(boolean isCache, SwitchConfig data) {
                // vipEnabled shows or hides the whole VIP block. renderUserInfo still fills its
                // contents either way.
                if (data.vipEnabled) {
                    binding.vipLl.setVisibility(View.VISIBLE);
                } else {
                    binding.vipLl.setVisibility(View.GONE);
                }

            }
        }, false);
    }

    public final void loadPlatFormBack() {
        // The repository returns a value right away (possibly null) and may later call back. The
        // callback notifies when nothing was held yet or when the data changed. For example, if
        // the call returns null and the callback brings data with isUpdated false, the callback
        // notifies because the field was null. If a value was returned and the callback reports no
        // update, only the notification after the call runs.
        platFormBack = AppRepository.getInstance().getPlatform2(new AppRepository.SimpleResultCallback<PlatFormBack>() {
            @Override
            public void onSuccess(boolean isUpdated, PlatFormBack data) {
                handlePlatFormBack(isUpdated, data);
            }

            @Override
            public void onError(Exception e) {
            }

            public void handlePlatFormBack(boolean isUpdated, PlatFormBack back) {
                // A null field means nothing has been reported yet, so the first value is always
                // announced whatever isUpdated says.
                boolean shouldNotify = (platFormBack == null) ? true : isUpdated;
                platFormBack = back;
                if (shouldNotify) {
                    onPlatFormUpdated();
                }
            }
        }, false);

        // Announces a value the repository returned synchronously, without waiting for the
        // callback.
        if (platFormBack != null) {
            onPlatFormUpdated();
        }
    }

    public final void loadUserInfo () {
        // Same return-then-callback pattern as loadPlatFormBack, here with the flag true. Each
        // notification renders the user and then refreshes platform data, so user info always
        // precedes platform data. When both a returned value and an updated callback arrive,
        // renderUserInfo runs twice.
        userInfo = AppRepository.getInstance().requestUserInfo(new AppRepository.SimpleResultCallback<UserInfoBean>() {
            @Override
            public void onSuccess(boolean isUpdated, UserInfoBean data) {
                handleUserInfo(isUpdated, data);
            }

            @Override
            public void onError(Exception e) {
            }

            public void handleUserInfo(boolean isUpdated, UserInfoBean user) {
                boolean shouldNotify = (userInfo == null) ? true : isUpdated;
                userInfo = user;
                if (shouldNotify) {
                    renderUserInfo();
                    loadPlatFormBack();
                }
            }
        }, true);
        if (userInfo != null) {
            renderUserInfo();
            loadPlatFormBack();
        }
    }

    /**
     * Called whenever platform data first appears or changes. The body is empty, so these calls
     * have no effect on the screen.
     */
    public final void onPlatFormUpdated() {}

    //游客信息
    public final void loadVisitorInfo() {
        // The request runs on the io scheduler and its result is handled on the main thread, where
        // views can be touched. The returned Disposable is not kept, so leaving the screen does
        // not cancel the request.
        getApiService().getVisitorInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleVisitorResponse, this::handleVisitorError)
                .isDisposed();
    }

    private void handleVisitorResponse(BaseResponse response) {
        if (ResponseChecker.isSuccess(response)) {
            // The payload is cast to VisitorBack without a type check. A response of another type
            // would throw ClassCastException here.
            VisitorBack back = (VisitorBack) response.getData();
            back.toString();
            VisitorBack data = (VisitorBack) response.getData();
            // Shows the login prompt and the visitor's ID right away. renderUserInfo overwrites
            // both once loadUserInfo gets data.
            binding.tvName.setText("点击登录");
            binding.tvId.setText("ID: " + data.id);
            // The visitor token goes into the request header before loadUserInfo runs, so that
            // request is made with this token. It is saved too, so the next resume keeps this visitor.
            ApiFactory.apiHeaderToken = data.token;
            CacheStore.saveToken(cacheKey, data.token);

            //加载用户信息
            loadUserInfo();
        } else {
            // A non-success response is passed to ResponseChecker.handleFailure, and no token is
            // stored. The next onResume will request a visitor again.
            ResponseChecker.handleFailure(response);
        }
    }

    /**
     * Network or parse failures print the stack trace and show a generic network-error toast. The
     * screen keeps whatever it showed before.
     */
    private void handleVisitorError(Throwable t) {
        t.printStackTrace();
        ToastUtil.showCenterToast(context, "网络异常，请稍后再试");
    }


    /**
     * Requires userInfo to be non-null. Both callers in loadUserInfo check this before calling.
     */
    public final void renderUserInfo() {
        if (!TextUtils.isEmpty(userInfo.avatar)) {
            // Loads the avatar with Picasso. A failed load falls back to the default head
            // drawable, the same image used when no avatar URL is set.
            com.squareup.picasso.Picasso.with(context).load(userInfo.avatar).transform(new AvatarTransformation()).error(R.drawable.icon_new_head).into(binding.ivHead);
        } else {
            binding.ivHead.setImageResource(R.drawable.icon_new_head);
        }

        binding.tvId.setText("ID: " + userInfo.id);
        // An empty or null balance string shows "0". goldBalance is concatenated as-is, so a
        // number such as 12 shows as "12".
        binding.charge.setText(TextUtils.isEmpty(userInfo.balance) ? "0" : userInfo.balance);
        binding.coinCharge.setText(userInfo.goldBalance+"");


        // userType 0 is the visitor case. If any of the three login options is enabled, the name
        // slot shows the login prompt. Otherwise the visitor's nickName is shown, since no login
        // path exists.
        if (userInfo.userType == 0) {
            if (AppRepository.getInstance().isFeatureEnabled() || AppRepository.getInstance().isSmsEnabled() || AppRepository.getInstance().isOnekeyEnabled()) {
                binding.tvName.setText("点击登录");
            } else {
                binding.tvName.setText(userInfo.nickName);
            }

            // Visitors get no VIP badge and the same non-VIP card styling as a member without VIP.
            binding.vip.setVisibility(View.GONE);
            binding.vipTitle.setText("开通VIP");
            binding.vipExp.setText("登录账号后享受会员权益");
            binding.iconVip.setImageResource(R.drawable.ic_vip_bg);
            binding.vipTitle.setTextColor(Color.parseColor("#212121"));
            binding.vipExp.setTextColor(Color.parseColor("#764E1F"));
        } else {
            binding.vip.setVisibility(View.VISIBLE);
            // Only isVip equal to 1 counts as VIP. Any other value gets the non-VIP card.
            // vipExpire is shown as a count of days, so 30 reads as a 30-day expiry.
            if (userInfo.isVip  == 1) {
                binding.vip.setImageResource(R.drawable.icon_mine_is_vip);
                binding.vipTitle.setText("尊贵的VIP会员");
                binding.vipExp.setText("到期时间：" + "" + userInfo.vipExpire + "天");
                binding.iconVip.setImageResource(R.drawable.ic_is_vip_bg);
                binding.vipTitle.setTextColor(Color.parseColor("#FFFFFFFF"));
                binding.vipExp.setTextColor(Color.parseColor("#99FFFFFF"));
            } else {
                binding.vip.setImageResource(R.drawable.icon_mine_no_vip);
                binding.vipTitle.setText("开通VIP");
                binding.vipExp.setText("畅享平台所有精彩内容");
                binding.iconVip.setImageResource(R.drawable.ic_vip_bg);
                binding.vipTitle.setTextColor(Color.parseColor("#212121"));
                binding.vipExp.setTextColor(Color.parseColor("#764E1F"));
            }


            // Same nickName-else-userName fallback as the VIP click handler.
            if (!TextUtils.isEmpty(userInfo.nickName)) {
                binding.tvName.setText(userInfo.nickName);
            } else {
                binding.tvName.setText(userInfo.userName);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, a banner is loaded only when none is showing, so a banner the user
        // has not closed is kept. User info is refreshed every time.
        if (!hidden) {
            if (binding.rlBanner.getVisibility() == View.GONE) {
                loadBannerAd();
            }
            loadUserInfo();
        }
    }

    /**
     * Holds the most recently loaded express banner. Each successful load replaces it, and
     * bindExpressAdListener reads it.
     */
    public TTNativeExpressAd expressAd;

    public final void loadBannerAd() {
        // The banner type comes from the current user info combined with cached ad switch config.
        // Only the value "1" selects the Pangle express ad. Any other value, including null, takes
        // the picture-ad path.
        String adType = AdConfigReader.read(AppRepository.getInstance().getUserInfo2(), AdConfigReader.BANNER_SECTION, AdConfigReader.AD_TYPE_FIELD, CacheStore.getAdSwitchConfig(cacheKey));
        if (!"1".equals(adType)) {
            PicParamsBean picParamsBean = AdPlacementUtil.getPicParams(AppRepository.getInstance().getUserInfo2(), AdPlacementUtil.BANNER_PLACEMENT, CacheStore.getPicAdConfig(cacheKey));
            // No picture-ad parameters means no banner of either kind, so the area is hidden. That
            // also makes onHiddenChanged try again on the next show.
            if (picParamsBean != null) {
                showPicBanner(picParamsBean);
            } else {
                binding.rlBanner.setVisibility(View.GONE);
            }
            return;
        }
        // The requested size is the screen width minus 32dp by 170dp. On a 1080px-wide screen at
        // density 3 that is 1080 - 96 = 984 by 510 pixels. onError is empty, so a failed load
        // leaves the banner area as it was.
        TTAdSdk.getAdManager().createAdNative(context).loadBannerExpressAd(new AdSlot.Builder()
                .setCodeId(AdConfig.getCodeId(AdConfig.CODE_SECTION, AdConfig.BANNER_CODE, CacheStore.getAdCodeConfig(cacheKey)))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 32), DensityUtil.dp2px(context, 170))
                .build(), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int errCode, String errMsg) {
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first returned ad is used. A null or empty list leaves the banner
                // unchanged.
                if (ads == null || ads.size() <= 0) {
                    return;
                }

                expressAd = ads.get(0);
                bindExpressAdListener();
            }
        });
    }

    /**
     * Does nothing if no express ad has loaded. The interaction callbacks below are empty, so
     * clicks, shows and render failures cause no screen change.
     */
    public final void bindExpressAdListener() {
        if (null != expressAd) {
            expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                }
                @Override
                public void onAdShow(View view, int type) {
                }
                @Override
                public void onRenderFail(View view, String msg, int code) {
                }
                @Override
                public void onRenderSuccess(View view, float width, float height) {
                }
            });

            // bind dislike callback
            expressAd.setDislikeCallback(getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    // Choosing a dislike reason removes and hides the ad the same way the close
                    // button does.
                    binding.content.removeAllViews();
                    binding.rlBanner.setVisibility(View.GONE);
                }

                @Override
                public void onShow() {
                }

                @Override
                public void onCancel() {
                }
            });

            View bannerView = expressAd.getExpressAdView();
            // The view is put into the container before render() is called, and only when both the
            // ad view and the container exist.
            if (null != bannerView && null != binding.content) {
                binding.rlBanner.setVisibility(View.VISIBLE);
                binding.content.removeAllViews();
                binding.content.addView(bannerView);
                expressAd.render();
            }
        }
    }

    public final void showPicBanner(PicParamsBean bean) {
        // Shows the close button, which only this picture path makes visible here. The aspect
        // ratio 792:304 sets the container height from its width. For example, a 984px width gives
        // 984 * 304 / 792 ≈ 378px.
        binding.rlBanner.setVisibility(View.VISIBLE);
        binding.ivClosead.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams lp= (ConstraintLayout.LayoutParams) binding.content.getLayoutParams();
        lp.dimensionRatio = "792:304";
        binding.content.setLayoutParams(lp);


        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);

        imageView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // bean.ad.params is used as the click target URI and opened only if some app
                // resolves it. The click is reported with 1 whether or not anything opened.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.ad.params));
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    startActivity(intent);
                }
                AppRepository.getInstance().reportAdsWatch(1, bean.ad.id);
            }
        });
        // The impression is reported with 0 as soon as the banner is set up, before Glide has
        // loaded the image.
        AppRepository.getInstance().reportAdsWatch(0, bean.ad.id);
        // Glide caches both source and transformed images on disk. It applies a center crop and
        // then 6dp rounded corners, and fades in over 300ms.
        com.bumptech.glide.Glide.with(getContext()).load(bean.ad.url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.shape_default_6dp)
                .transform(
                        new CenterCrop(),
                        new RoundedCorners(DensityUtil.dp2px(context, 6))
                )
                .transition(DrawableTransitionOptions.withCrossFade(300)).into(imageView);

        // Removing old children first keeps only one banner view in the container across repeated
        // loads.
        binding.content.removeAllViews();
        binding.content.addView(imageView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty saved token means no visitor or account credentials yet. The visitor request
        // stores one and then calls loadUserInfo. A saved token skips straight to loadUserInfo.
        if (TextUtils.isEmpty(CacheStore.getToken(cacheKey))) {
            // empty user, update one
            loadVisitorInfo();
        } else {
            loadUserInfo();
        }
    }



}
