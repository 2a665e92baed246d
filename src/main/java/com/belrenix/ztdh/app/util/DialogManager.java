/*
 * Builds and shows the app's XPopup dialogs: the queued home-screen popups, the share-card sheets,
 * the daily recommend dialog, a category list sheet and the episode picker. The home flow runs
 * through PopupQueue: showHomePopups fetches the switch config, adds the notice tip, the sign tip
 * and the version-check task in that order, then calls showNext. State lives on the singleton
 * returned by getInstance. indexPopupShown limits the notice tip to once per instance, and
 * shareBean holds the ShareInfo of the latest share dialog. MMKV keys carry the daily sign-tip and
 * recommend limits across restarts, and isSameDay is the calendar-day test behind both limits.
 */
package com.belrenix.ztdh.app.util;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.AppRepository;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.CheckTypeBack;
import com.library.net.bean.CountBean;
import com.library.net.bean.ProtocolBack;
import com.library.net.bean.SwitchConfig;
import com.library.net.bean.VideoBack;
import com.library.net.bean.WelfareBean;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.tencent.mmkv.MMKV;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import helper.DensityUtil;
import app.helper.OnSingleClickListener;
import app.helper.VideoEntryHelper;

import app.callback.IndexCallback;

import h9.PopupQueue;

import com.lxj.xpopup.XPopup;

import com.chad.library.adapter.base.listener.OnItemClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.simple.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 弹窗管理器 统一管理所有弹窗
 */
public class DialogManager {
    /**
     * Shared logger; the share popups also log capture failures through it.
     */
    public static final Logger LOG = LoggerFactory.getLogger(DialogManager.class);

    /**
     * Holder class: instance is created when the holder is first initialized, which happens on the
     * first getInstance call.
     */
    public static abstract class InstanceHolder {
        public static final DialogManager instance = new DialogManager();
    }

    public static DialogManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The constructor is public, so only code that goes through getInstance shares indexPopupShown
     * and shareBean.
     */
    public DialogManager() {
    }

    // 首页公告弹窗相关
    public boolean indexPopupShown = false;

    /**
     * Queue task for the notice tip; show reads context, which showHomePopups sets through
     * setContext before adding the task.
     */
    public PopupQueue.PopupTask homeTipListener = new PopupQueue.PopupTask() {

        @Override
        public void show() {
            // No shadow background and no dismissal on an outside touch, and the view is destroyed
            // on dismiss.
            new XPopup.Builder(context)
                    .dismissOnBackPressed(true)
                    .dismissOnTouchOutside(false)
                    .navigationBarColor(context.getColor(R.color.main_color_night))
                    .hasShadowBg(false)
                    .isDestroyOnDismiss(true)
                    .asCustom(new CenterPopupView(context) {

                        @Override
                        public int getImplLayoutId() {
                            return R.layout.dialog_home_tip;
                        }

                        @Override
                        public void onCreate() {
                            findViewById(R.id.close).setOnClickListener(new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    dismiss();
                                }
                            });

                            TextView tip = (TextView) findViewById(R.id.tip);
                            // The notice text loads after the popup is created and fills the tip
                            // view when it arrives; on an error the view keeps what the layout
                            // gives it.
                            AppRepository.getInstance().getProtocol2("SYS_NOTICE", new AppRepository.ResultCallback<ProtocolBack>() {
                                @Override
                                public void onError(Exception e) {
                                }

                                @Override
                                public void onSuccess(boolean fromCache, ProtocolBack data) {
                                    bindNotice(fromCache, data);
                                }

                                public void bindNotice(boolean fromCache, ProtocolBack data) {
                                    if (tip != null) {
                                        // Empty content clears the text; otherwise the content is
                                        // parsed as HTML in compact mode.
                                        tip.setText(TextUtils.isEmpty(data.content) ? "" : Html.fromHtml(data.content, Html.FROM_HTML_MODE_COMPACT));
                                    }
                                }
                            }, false);
                        }

                        @Override
                        public void onDismiss() {
                            super.onDismiss();
                            // After this popup closes, show() is called on the object getPopup()
                            // returns for this task.
                            homeTipListener.getPopup().show();
                        }
                    })
                    .show();
        }
    };

    // 首页签到弹窗相关
    public PopupQueue.PopupTask signTipListener = new PopupQueue.PopupTask() {
        @Override
        public void show() {
            new XPopup.Builder(context)
                    .dismissOnBackPressed(true)
                    .dismissOnTouchOutside(false)
                    .navigationBarColor(context.getColor(R.color.main_color_night))
                    .hasShadowBg(false)
                    .isDestroyOnDismiss(true)
                    .asCustom(new CenterPopupView(context) {

                        @Override
                        public int getImplLayoutId() {
                            return R.layout.dialog_home_sign_tip;
                        }

                        @Override
                        public void onCreate() {
                            findViewById(R.id.close).setOnClickListener(new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    dismiss();
                                }
                            });

                            ImageView tip = (ImageView) findViewById(R.id.ivTip);
                            // A tap on the image posts an empty string tagged fuli_task on the
                            // default EventBus, then closes the popup.
                            tip.setOnClickListener(new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    EventBus.getDefault().post("", "fuli_task");
                                    dismiss();
                                }
                            });
                            // The image URL comes from the switch config, fetched again here; the
                            // image is center-cropped and rounded by 10 dp, and all variants are
                            // cached on disk.
                            AppRepository.getInstance().getSwitchConfig2(new AppRepository.ResultCallback<SwitchConfig>() {
                                @Override
                                public void onError(Exception e) {
                                }

                                @Override
                                public void onSuccess(boolean fromCache, SwitchConfig data) {
                                    bindTip(fromCache, data);
                                }

                                public void bindTip(boolean fromCache, SwitchConfig data) {
                                    if (tip != null) {
                                        Glide.with(getContext())
                                                .load(data.indexTipImg)
                                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                                                .transform(new CenterCrop(), new RoundedCorners(DensityUtil.dp2px(context, 10.0F)))
                                                .into(tip);
                                    }
                                }
                            }, false);
                        }

                        @Override
                        public void onDismiss() {
                            super.onDismiss();
                            // As with the notice tip, closing this popup calls show() on this
                            // task's getPopup() result.
                            signTipListener.getPopup().show();
                        }
                    })
                    .show();
        }
    };

    /**
     * Last task in the home sequence; it only asks AppRepository to check the app version, passing
     * false as the second argument.
     */
    public PopupQueue.PopupTask noticeListener = new PopupQueue.PopupTask() {

        @Override
        public void show() {
            AppRepository.getInstance().checkVersion(context, false);
        }
    };


    /**
     * ShareInfo of the most recent share dialog, replaced by each showShareTaskDialog or
     * showVideoShareDialog call and cleared when the video share popup is dismissed.
     */
    public WeChatHelper.ShareInfo shareBean;

    public WeChatHelper.ShareInfo getShareBean() {
        return shareBean;
    }

    public void showShareTaskDialog(Activity activity, WeChatHelper.ShareInfo shareInfo) {
        // With a URL and a logged-in user that has a recommend code, the code is appended as a
        // query, so a URL u becomes u?recommend=<code>; the caller's ShareInfo object itself is
        // changed.
        if (!TextUtils.isEmpty(shareInfo.url) && AppRepository.getInstance().getUserInfo2() != null && !TextUtils.isEmpty(AppRepository.getInstance().getUserInfo2().recommend)) {
            shareInfo.url = shareInfo.url + "?recommend=" + AppRepository.getInstance().getUserInfo2().recommend;
        }

        // The generic share card always carries userName "0" and miniPath "M16", overwriting
        // whatever the caller set.
        shareInfo.userName = "0";
        shareInfo.miniPath = "M16";

        shareBean = shareInfo;
        // The sheet spans the full screen width and closes on back or outside touch.
        new XPopup.Builder(activity)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .navigationBarColor(activity.getColor(R.color.main_color_night))
                .popupWidth(DensityUtil.getScreenWidth(activity))
                .asCustom(new ShareTaskPopup(this, activity, shareInfo, activity))
                .show();
    }

    /**
     * 显示首页弹窗
     */
    public void showHomePopups(Context context) {
        // The config request decides which home popups join the queue; on either outcome the
        // version-check task is queued and showNext is called.
        AppRepository.getInstance().getSwitchConfig2(new AppRepository.ResultCallback<SwitchConfig>() {
            @Override
            public void onError(Exception e) {
                // 错误时也显示通知弹窗
                noticeListener.setContext(context);
                // Without a config, only the version-check task is queued.
                PopupQueue.getInstance().add(noticeListener);
                PopupQueue.getInstance().showNext();
            }

            @Override
            public void onSuccess(boolean fromCache, SwitchConfig data) {
                handleSwitchConfig(fromCache, data);
            }

            public void handleSwitchConfig(boolean fromCache, SwitchConfig data) {
                // 首页公告弹窗
                if (data.indexPopupEnabled && !indexPopupShown) {
                    // The notice tip needs the config flag and is queued at most once per
                    // instance; queueing it sets indexPopupShown right away.
                    homeTipListener.setContext(context);
                    PopupQueue.getInstance().add(homeTipListener);
                    indexPopupShown = true;
                }

                // 签到弹窗 - 每天第一次显示
                boolean shouldShowSignTip = !isSameDay(
                        MMKV.defaultMMKV().getLong("HOME_SING_DIALOG", 0),
                        System.currentTimeMillis()
                );

                // The sign tip joins only on a new calendar day. With no stored time, the default
                // 0 formats to a 1970 date (or a late 1969 one), which differs from today, so the
                // first call with the flag on queues it.
                if (data.indexTipEnabled && shouldShowSignTip) {
                    signTipListener.setContext(context);
                    PopupQueue.getInstance().add(signTipListener);
                    // The time is stored when the tip is queued, not when it is seen, so a second
                    // call on the same day skips the tip even if the first one never displayed it.
                    MMKV.defaultMMKV().putLong("HOME_SING_DIALOG", System.currentTimeMillis());
                }

                // 通知弹窗
                noticeListener.setContext(context);
                // The version-check task is always queued last, after any tips.
                PopupQueue.getInstance().add(noticeListener);

                // 显示第一个弹窗
                PopupQueue.getInstance().showNext();
            }
        }, false);
    }

    /**
     * 显示推荐短剧弹窗
     */
    public boolean showRecommendDialog(Activity activity) {
        // RECOMMEND_TIME holds the last show time and RECOMMEND_NUM holds the shows left for that
        // day.
        long lastShowTime = MMKV.defaultMMKV().getLong("RECOMMEND_TIME", 0);
        long currentTime = System.currentTimeMillis();

        // 检查是否已经达到每日显示次数限制
        int showCount;
        // On a new day the counter is reset to 5 before it is read.
        if (!isSameDay(lastShowTime, currentTime)) {
            // 新的一天，重置计数器
            MMKV.defaultMMKV().putInt("RECOMMEND_NUM", 5);
        }
        showCount = MMKV.defaultMMKV().getInt("RECOMMEND_NUM", 5);

        // The dialog shows only while the counter is at least 0 and welfare tasks remain. Each
        // show stores the time and one less, so 5 becomes 4, and at 0 the stored value becomes -1,
        // which blocks further shows until the day changes.
        if (showCount >= 0 && AppRepository.getInstance().hasWelfareTasks()) {
            MMKV.defaultMMKV().putLong("RECOMMEND_TIME", System.currentTimeMillis());
            MMKV.defaultMMKV().putInt("RECOMMEND_NUM", showCount - 1);

            // The method returns true once the dialog is built and shown; the video grid fills
            // later, when the network answers.
            new XPopup.Builder(activity)
                    .dismissOnBackPressed(true)
                    .dismissOnTouchOutside(false)
                    .navigationBarColor(activity.getColor(R.color.main_color_night))
                    .popupWidth(DensityUtil.getScreenWidth(activity))
                    .asCustom(new CenterPopupView(activity) {

                        @Override
                        public int getImplLayoutId() {
                            return R.layout.dialog_recommend_short_video;
                        }

                        public RecyclerView videoList;
                        public TextView videoTitle;
                        public TextView goBack;
                        public TextView watchMore;
                        public View close;
                        // Backing list shared with videoAdapter, so clearing and refilling it and
                        // then calling notifyDataSetChanged updates the grid.
                        public List<WelfareBean.ShortBean> shortList = new ArrayList<>();
                        public CoinVideoAdapter videoAdapter;

                        @Override
                        public void onCreate() {
                            super.onCreate();
                            videoList = (RecyclerView) findViewById(R.id.videoList);
                            videoTitle = (TextView) findViewById(R.id.videoTitle);
                            goBack = (TextView) findViewById(R.id.goBack);
                            watchMore = (TextView) findViewById(R.id.watchMore);
                            close = findViewById(R.id.close);

                            // Go back only closes the dialog; watch more and close both finish the
                            // hosting activity.
                            goBack.setOnClickListener(new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    dismiss();
                                }
                            });

                            watchMore.setOnClickListener(new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    activity.finish();
                                }
                            });

                            close.setOnClickListener(new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    activity.finish();
                                }
                            });

                            // Hot shorts load on the io scheduler and are handled on the main
                            // thread, where errors are only printed.
                            AppRepository.getInstance().getApiService().getHotShort()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(resp -> handleHotShortResponse(activity, resp),
                                            throwable -> logHotShortError(throwable))
                                    .isDisposed();

                            // Three-column grid, which matches the cap of three videos applied to
                            // each response.
                            videoList.setLayoutManager(new GridLayoutManager(getContext(), 3));
                            videoAdapter = new CoinVideoAdapter(shortList);
                            videoAdapter.setOnItemClickListener((adapter, view, position) ->
                                    onVideoClick(activity, adapter, view, position));
                            videoList.setAdapter(videoAdapter);
                        }

                        private void logHotShortError(Throwable throwable) {
                            throwable.printStackTrace();
                        }

                        private void handleHotShortResponse(Activity activity, BaseResponse<WelfareBean> response) {
                            // Only code 200 changes anything; other codes leave the grid empty and
                            // the dialog open.
                            if (response.getCode() == 200) {
                                // The response is stored first so that hasWelfareTasks answers
                                // from the new data; if none remain, the activity is finished
                                // without filling the dialog.
                                AppRepository.getInstance().setWelfare(response);
                                if (!AppRepository.getInstance().hasWelfareTasks()) {
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                    return;
                                }

                                if (videoTitle != null) {
                                    // Minutes watched and coin amount are wrapped in font color
                                    // tags, so values of 30 and 100 render as 看剧累计30分钟，得100金币可提现
                                    // with both numbers colored.
                                    String title = "看剧累计<font color='#F4D34E'>" +
                                            response.getData().extraReached +
                                            "</font>分钟，得<font color='#F4D34E'>" +
                                            response.getData().extraNum +
                                            "金币</font>可提现";
                                    videoTitle.setText(Html.fromHtml(title));
                                    shortList.clear();
                                    // At most three videos are kept: five returned items yield the
                                    // first three.
                                    if (response.getData().shortList.size() > 3) {
                                        shortList.addAll(response.getData().shortList.subList(0, 3));
                                    } else {
                                        shortList.addAll(response.getData().shortList);
                                    }
                                    videoAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                        private void onVideoClick(Activity activity, BaseQuickAdapter<?, ?> adapter,
                                                  View view, int position) {
                            // A tap does nothing unless VideoEntryHelper reports a login.
                            if (!VideoEntryHelper.isLoggedIn()) {
                                return;
                            }
                            // Only the id is copied into a new VideoBack before it is opened, and
                            // the hosting activity is finished afterwards.
                            VideoBack videoBack = new VideoBack();
                            videoBack.id = shortList.get(position).id;
                            VideoEntryHelper.openVideoByType(getContext(), videoBack);
                            activity.finish();
                        }

                        // Grid adapter for the recommended videos: each cover is center-cropped
                        // with 6 dp corners and a 300 ms cross-fade, with the name beneath.
                        public class CoinVideoAdapter extends BaseQuickAdapter<WelfareBean.ShortBean, BaseViewHolder> {
                            public CoinVideoAdapter(List<WelfareBean.ShortBean> shortList) {
                                super(R.layout.item_recommend_video, shortList);
                            }

                            @Override
                            public void convert(BaseViewHolder helper, WelfareBean.ShortBean item) {
                                ImageView imageView = helper.getView(R.id.iv_video);
                                Glide.with(activity)
                                        .load(item.cover)
                                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                                        .transform(new CenterCrop(), new RoundedCorners(DensityUtil.dp2px(activity, 6.0F)))
                                        .transition(DrawableTransitionOptions.withCrossFade(300))
                                        .into(imageView);
                                helper.setText(R.id.tv_name, item.name);
                            }
                        }
                    })
                    .show();
            return true;
        }
        // False tells the caller nothing was shown, either because the daily counter is below 0 or
        // because no welfare tasks remain.
        return false;
    }

    /**
     * 显示类型列表弹窗
     */
    public BasePopupView showTypeList(Context appContext, List<CheckTypeBack.ChildrenDTO.ChildrenBean> childrens, OnItemClickListener itemClickListener) {
        // Convenience form that lets back and outside touch close the sheet.
        return showTypeListPopup(appContext, childrens, itemClickListener, true);
    }

    /**
     * isNeedDarkBackGround only decides whether back and outside touch close the sheet; the shadow
     * background stays off either way. The built popup is shown and returned so callers can
     * dismiss it themselves.
     */
    public BasePopupView showTypeListPopup(Context appContext, List<CheckTypeBack.ChildrenDTO.ChildrenBean> childrens, OnItemClickListener itemClickListener, boolean isNeedDarkBackGround) {
        BasePopupView basePopupView = new XPopup.Builder(appContext)
                .dismissOnBackPressed(isNeedDarkBackGround)
                .dismissOnTouchOutside(isNeedDarkBackGround)
                .navigationBarColor(appContext.getColor(R.color.main_color_night))
                .hasShadowBg(false)
                .isDestroyOnDismiss(true).asCustom(new BottomPopupView(appContext) {
                    @Override
                    public int getImplLayoutId() {
                        return R.layout.dialog_type_list;
                    }

                    @Override
                    public void onCreate() {
                        findViewById(R.id.close).setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                dismiss();
                            }
                        });

                        RecyclerView list = findViewById(R.id.list);
                        // Three-column grid over the caller's list, passed to the adapter as
                        // given.
                        list.setLayoutManager(new GridLayoutManager(appContext, 3));
                        TypeListAdapter adapter = new TypeListAdapter(childrens);

                        adapter.setOnItemClickListener((adapter1, view, position) ->
                                onItemClick(itemClickListener, adapter1, view, position));

                        list.setAdapter(adapter);
                    }

                    // Forwards the click to the caller first and then closes the sheet, so the
                    // caller's handler runs while the sheet is still showing.
                    private void onItemClick(OnItemClickListener itemClickListener, BaseQuickAdapter<?, ?> adapter1, View view, int position) {
                        itemClickListener.onItemClick(adapter1, view, position);
                        dismiss();
                    }
                });
        basePopupView.show();
        return basePopupView;
    }

    /**
     * 显示分集弹窗
     */
    public void showCountDialog(Context context, List<CountBean> countList, int selectedIndex,
                                VideoBack videoBack, IndexCallback callback) {
        // The same context is passed as both the popup's context and its appContext; the sheet
        // spans the full screen width and closes on back or outside touch.
        new XPopup.Builder(context)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .navigationBarColor(context.getColor(R.color.main_color_night))
                .popupWidth(DensityUtil.getScreenWidth(context))
                .asCustom(new VideoCountPopup(this, context, countList, selectedIndex,
                        context, videoBack, callback))
                .show();
    }

    /**
     * 显示分享弹窗
     */
    public void showVideoShareDialog(Activity activity, WeChatHelper.ShareInfo shareInfo) {
        // Same recommend-code append as showShareTaskDialog, but userName and miniPath keep the
        // caller's values, and VideoSharePermissionCallback sends those two as movieId and typeId.
        if (!TextUtils.isEmpty(shareInfo.url) && AppRepository.getInstance().getUserInfo2() != null && !TextUtils.isEmpty(AppRepository.getInstance().getUserInfo2().recommend)) {
            shareInfo.url = shareInfo.url + "?recommend=" + AppRepository.getInstance().getUserInfo2().recommend;
        }
        shareBean = shareInfo;
        new XPopup.Builder(activity)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .navigationBarColor(activity.getColor(R.color.main_color_night))
                .popupWidth(DensityUtil.getScreenWidth(activity))
                .asCustom(new VideoShareTaskPopup(this, activity, shareInfo, activity))
                .show();
    }

    // 判断两个时间戳是否为同一天
    public static boolean isSameDay(long time1, long time2) {
        // Days are compared as yyyy-MM-dd strings in the default time zone, so 23:59 and 00:01 of
        // the next local day count as different days.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String date1 = dateFormat.format(new Date(time1));
        String date2 = dateFormat.format(new Date(time2));
        return date1.equals(date2);
    }

    /**
     * Binds each category entry's name into item_type_list cells for the type list sheet.
     */
    public class TypeListAdapter extends BaseQuickAdapter<CheckTypeBack.ChildrenDTO.ChildrenBean, BaseViewHolder> {
        public TypeListAdapter(List<CheckTypeBack.ChildrenDTO.ChildrenBean> list) {
            super(R.layout.item_type_list, list);
        }

        @Override
        public void convert(BaseViewHolder helper, CheckTypeBack.ChildrenDTO.ChildrenBean item) {
            helper.setText(R.id.name, item.name);
        }
    }
}
