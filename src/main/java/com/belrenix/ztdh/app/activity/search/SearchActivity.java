/*
 * Runs the search screen: a text field with live suggestions, plus stored history, hot words,
 * three ranking lists and a banner. Debounced text changes go to requestTips, which fills oldList;
 * filterTips copies matches into newList, the list the suggestion adapter shows. Submitting by
 * button, keyboard action or suggestion tap goes through tvSearch, while history and hot-word
 * chips open SearchInputActivity directly; every path passes the keyword as the "word" extra.
 * isTrue decides whether text changes fetch suggestions, allList collects rank groups for
 * HotAdapter, and mTTAd holds the SDK banner until onDestroy.
 */
package com.belrenix.ztdh.app.activity.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.adapter.RcAdapterWholeChange;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.databinding.AcSearchBinding;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.CheckTypePageBean;
import com.library.net.bean.HotSearchBack;
import com.library.net.bean.ListBack;
import com.library.net.bean.PicParamsBean;
import com.library.net.bean.SearchTipsBack;
import com.library.net.bean.VideoBack;

import helper.DensityUtil;
import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;
import app.helper.VideoEntryHelper;

import io.github.xiaofeidev.round.RoundImageView;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cache.CacheStore;

import ad.AdConfig;
import ad.AdConfigReader;
import ad.AdPlacementUtil;
import util.ClipboardUtil;

import dialog.LoadingDialog;

import textwatch.TextChangeObservable;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * 搜索页
 */
public class SearchActivity extends BaseActivity<AcSearchBinding> {
    /**
     * Suggestion adapter built in initTipsAdapter over newList; filterTips hands it the current
     * key, or null when the key is empty.
     */
    public RcAdapterWholeChange rcAdapterWholeChange;

    /**
     * 热搜的内容
     */
    public List<HotSearchBack> tempList = new ArrayList<>();

    /**
     * 是否执行搜索联想
     */
    public boolean isTrue = true;

    /**
     * Full suggestion set from the latest requestTips call; replaced by a fresh list at the start
     * of each request and filled from its response.
     */
    public List<SearchTipsBack> oldList = new ArrayList<>();

    /**
     * Subset of oldList that the suggestion adapter displays; the adapter was given this same
     * instance, so filterTips clears and refills it in place instead of reassigning it.
     */
    public List<SearchTipsBack> newList = new ArrayList<>();

    /**
     * Express banner from the ad SDK, kept so showBanner can render it and onDestroy can destroy
     * it; null when the SDK path is off or nothing loaded.
     */
    public TTNativeExpressAd mTTAd;

    /**
     * Ranking groups shown side by side; each successful rank response adds one group and the list
     * is re-sorted by type.
     */
    public List<RankGroup> allList = new ArrayList<>();

    public HotAdapter hotAdapter;

    /**
     * Wires the click listeners; initHeadView calls this before setting the hint and text
     * watchers.
     */
    private void initData() {

        mViewBinding.ivBack.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });


        mViewBinding.tvSearch.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Trimmed text wins; when it is empty the hint is searched instead (initHeadView
                // may fill it from the "key" extra), and only when both are empty does the toast
                // show and the search stop.
                String content = mViewBinding.etText.getText().toString().trim();
                if (TextUtils.isEmpty(mViewBinding.etText.getText().toString().trim())) {
                    content = mViewBinding.etText.getHint().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.showCenterToast(mContext, "请输入搜索内容");
                        return;
                    }
                }

                ClipboardUtil.hideKeyboard((Activity) mContext);

                // Saving before leaving lets onResume list the keyword in history once the user
                // returns from SearchInputActivity.
                saveSearchKeyword(content);

                // Setting isTrue back to true undoes the false set by onTipClicked; clearing the
                // field also fires afterTextChanged, which hides the clear icon and the suggestion
                // list.
                mViewBinding.recyclerview.setVisibility(View.GONE);
                // 恢复搜索联想
                isTrue = true;
                // 点击搜索跳转之后赋值 让下次点击搜索内容跳转获取到的内容为空
                mViewBinding.etText.setText("");


                // Tapping a suggestion or using the keyboard search action also ends here, since
                // both trigger this click.
                Intent intent = new Intent(mContext, SearchInputActivity.class);
                intent.putExtra("word", content);
                startActivity(intent);
            }
        });


        // 点击清空
        mViewBinding.ivSearchClear.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                // 恢复搜索联想
                isTrue = true;
                // 清空数据的时候会调用 ontextchange 跳转到搜索获取搜索联想 借助这个变量来分开处理
                mViewBinding.etText.setText("");
                // 设置清空按钮隐藏
                mViewBinding.ivSearchClear.setVisibility(View.GONE);
                // 联想列表
                mViewBinding.recyclerview.setVisibility(View.GONE);
                ClipboardUtil.hideKeyboard(SearchActivity.this);
            }
        });

        // 搜索输入框添加编辑监听
        mViewBinding.etText.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(v, actionId, event));


        mViewBinding.ivClear.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // After clearing storage, refreshSearchHistory finds nothing and hides the history
                // section.
                CacheStore.clearSearchHistory(mSetting);
                refreshSearchHistory();
            }
        });

        mViewBinding.ivClosead.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Removes whichever banner view is present, picture or SDK, and hides its
                // container; mTTAd itself is kept until onDestroy.
                mViewBinding.content.removeAllViews();
                mViewBinding.rlBanner.setVisibility(View.GONE);
            }
        });

    }


    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setLightStatusBar(getWindow(), false);

        initData();
        Intent intent = getIntent();
        String keyWord = intent.getStringExtra("key");
        if (!TextUtils.isEmpty(keyWord)) {
            // A non-empty "key" extra becomes the hint, which tvSearch falls back to when the
            // field is empty.
            mViewBinding.etText.setHint(keyWord);
        }

        // Posting defers showKeyboard until the field has passed through the current UI pass, so
        // the focus request and soft-input call act on a view that is in the window.
        mViewBinding.etText.post(() -> showKeyboard());


        mViewBinding.etText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // This watcher toggles visibility on each edit with no delay, while the debounced
                // observer below makes the network request; both treat empty and non-empty text
                // the same way.
                if (s.toString().length() > 0) {
                    mViewBinding.ivSearchClear.setVisibility(View.VISIBLE);
                    mViewBinding.recyclerview.setVisibility(View.VISIBLE);
                } else {
                    mViewBinding.ivSearchClear.setVisibility(View.GONE);
                    mViewBinding.recyclerview.setVisibility(View.GONE);
                }
            }
        });

        // 观察Observer
        Observer observer = new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object text) {
                // When isTrue is false a value is ignored entirely, visibility changes included.
                if (!isTrue) {
                    return;
                }
                CharSequence content = (CharSequence) text;
                if (content.toString().length() > 0) {
                    mViewBinding.ivSearchClear.setVisibility(View.VISIBLE);
                    mViewBinding.recyclerview.setVisibility(View.VISIBLE);
                    // Only non-empty text reaches requestTips, so clearing the field never sends a
                    // request.
                    requestTips(content.toString());
                } else {
                    mViewBinding.ivSearchClear.setVisibility(View.GONE);
                    mViewBinding.recyclerview.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        // Each change restarts a 300 ms timer, so typing "abc" quickly yields one value "abc"
        // instead of three; skip(1) drops the first value that survives the timer, and observeOn
        // moves delivery to the main thread so the observer may touch views.
        TextChangeObservable.create(mViewBinding.etText)
                .debounce(300, TimeUnit.MILLISECONDS)   //防抖时间间隔
                .skip(1) // 注意当文本有初始值时 observer会马上执行，这一行就是跳过执行
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }


    /**
     * 初始化数据
     */
    @Override
    public void initView() {

        // The loaders run independently of each other; filterTips relies on rcAdapterWholeChange,
        // which initTipsAdapter creates.
        refreshSearchHistory();
        loadHotSearch();
        reloadRankLists();
        setBanner();
        initTipsAdapter();
    }


    /**
     * 根据接口返回的数据加载图片
     */
    public final void showPicBanner(PicParamsBean bean) {
        // Shows a server-configured picture in the banner slot; setBanner calls this when the SDK
        // banner is switched off and a placement exists.
        mViewBinding.rlBanner.setVisibility(View.VISIBLE);
        mViewBinding.ivClosead.setVisibility(View.VISIBLE);

        ConstraintLayout.LayoutParams realLayoutParams = (ConstraintLayout.LayoutParams) mViewBinding.content.getLayoutParams();
        // The ratio sets the container height from its width: a 990 px wide container gets 990 ×
        // 304 / 792 = 380 px.
        realLayoutParams.dimensionRatio = "792:304";
        mViewBinding.content.setLayoutParams(realLayoutParams);

        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(lp);
        imageView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 打开广告链接
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.ad.params));
                // resolveActivity returns null when no app handles the URI, and the start is then
                // skipped to avoid ActivityNotFoundException; the click is reported either way.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }

                // 广告点击后调用
                AppRepository.getInstance().reportAdsWatch(1, bean.ad.id);
            }
        });

        // The display report with 0 is sent as soon as the view is built, before the image has
        // loaded; clicks send 1 with the same ad id.
        AppRepository.getInstance().reportAdsWatch(0, bean.ad.id);

        // Center crop runs before the 6 dp rounded corners so the corners apply to the cropped
        // image; the placeholder shows until the image arrives.
        Glide.with(this).load(bean.ad.url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.shape_default_6dp).transform(new CenterCrop(), new RoundedCorners(DensityUtil.dp2px(mContext, 6))).transition(DrawableTransitionOptions.withCrossFade(300)).into(imageView);

        // Clearing old children first keeps one banner view in the container.
        mViewBinding.content.removeAllViews();
        mViewBinding.content.addView(imageView);
    }


    public final void refreshSearchHistory() {
        String historyStr = CacheStore.getSearchHistory(mSetting);
        // No stored history hides the whole section and leaves the old chips untouched.
        if (TextUtils.isEmpty(historyStr)) {
            mViewBinding.layoutSearchHistory.setVisibility(View.GONE);
            return;
        }
        mViewBinding.layoutSearchHistory.setVisibility(View.VISIBLE);
        // History is one string joined with ";", so "a;b;c" gives three entries.
        String[] history = historyStr.split(";");

        mViewBinding.searchContainer.removeAllViews();
        // The loop runs from the last stored entry down, so "a;b;c" shows c, b, a.
        for (int i = history.length - 1; i >= 0; i--) {
            View keyView = createHistoryItem(history[i]);
            mViewBinding.searchContainer.addView(keyView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume picks up keywords saved by a search made before leaving the screen.
        refreshSearchHistory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only an SDK banner that was loaded has anything to destroy.
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }

    @Override
    public void bodyMethod() {

    }

    /**
     * 横幅
     * 请求广告，调用Banner广告请求接口之后，
     * 在回调中返回广告view，将返回的view展示在需要展示的view中即可
     */
    public final void setBanner() {
        // When the config value read is not "1", no SDK request is made and the configured picture
        // placement is used instead; a missing placement hides the banner slot.
        if (!"1".equals(AdConfigReader.readConfig(AppRepository.getInstance().getUserInfo2(), AdConfigReader.SWITCH_KEY, AdConfigReader.SWITCH_DEFAULT, CacheStore.getSwitchCache(mSetting)))) {
            PicParamsBean bean = AdPlacementUtil.findPlacement(AppRepository.getInstance().getUserInfo2(), AdPlacementUtil.BANNER_PLACEMENT_KEY, CacheStore.getPlacementCache(mSetting));
            if (bean != null) {
                showPicBanner(bean);
            } else {
                mViewBinding.rlBanner.setVisibility(View.GONE);
            }
            return;
        }
        // The SDK requests an express banner sized to the screen width minus 32 dp by 170 dp; if
        // dp2px gives 3 px per dp on a 1080 px screen, that is 984 × 510.
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(mContext);
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()//广告位id
                .setCodeId(AdConfig.getCodeId(AdConfig.CODE_ID_KEY, AdConfig.CODE_ID_DEFAULT, CacheStore.getCodeIdCache(mSetting)))
                .setSupportDeepLink(true)
                //期望模板广告view的size
                .setImageAcceptedSize(DensityUtil.getScreenWidth(mContext) - DensityUtil.dp2px(mContext, 32), DensityUtil.dp2px(mContext, 170))
                .build();
        //请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list leaves the slot as laid out; only the first ad is used.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                //取第0个
                mTTAd = ads.get(0);
                // Rendering happens from the load callback, so the banner appears only after the
                // SDK responds.
                showBanner();

            }
        });
    }

    public final void showBanner() {
        // The listeners are set before the view is added and rendered.
        if (mTTAd != null) {
            //设置广告互动监听回调
            mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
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
            //dislike设置
            mTTAd.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {
                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {

                    // Choosing a dislike reason removes the ad and hides its container, the same
                    // as the close button.
                    mViewBinding.content.removeAllViews();
                    mViewBinding.rlBanner.setVisibility(View.GONE);

                }

                @Override
                public void onCancel() {

                }
            });

            //获取广告view　接入方建议将广告view添加到自己的容器中
            View bannerView = mTTAd.getExpressAdView();
            if (bannerView != null) {
                if (mViewBinding.content != null) {
                    mViewBinding.content.removeAllViews();
                    mViewBinding.content.addView(bannerView);
                    // render is called only after the view sits in the container, and only when
                    // the SDK returned a view.
                    mTTAd.render();
                }
            }
        }
    }

    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        // Sends the keyboard's search action through tvSearch so it shares the hint fallback,
        // history saving and navigation; returning true consumes the action, while any other
        // action falls through to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            mViewBinding.tvSearch.performClick();
            return true;
        }
        return false;
    }

    private void showKeyboard() {
        // showSoftInput acts on the focused view, so the field is made focusable and given focus
        // first.
        mViewBinding.etText.setFocusable(true);
        mViewBinding.etText.setFocusableInTouchMode(true);
        mViewBinding.etText.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mViewBinding.etText, 0);
    }

    /**
     * Builds a tappable keyword chip used for both history and hot words; a tap opens
     * SearchInputActivity at once, without saving to history or changing the field.
     */
    public final View createHistoryItem(String item) {
        View itemView = View.inflate(mContext, R.layout.item_search_history, null);
        TextView txtSearchKey = itemView.findViewById(R.id.txtSearchKey);
        txtSearchKey.setText(item);
        txtSearchKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchInputActivity.class);
                intent.putExtra("word", item);
                startActivity(intent);
            }
        });
        return itemView;
    }

    /**
     * 筛选集合中的内容 根据输入的字段获取联想内容的集合并更新适配器
     */
    public final void filterTips(String key) {
        newList.clear();
        // An empty key copies all of oldList and clears highlighting with a null filter.
        if (key.equals("")) {
            // 刷新数据时 执行初始化操作(联想集合就等于全局的集合 不做过滤操作 所以也不要高亮) 全局的集合数据在网络请求的时候就已经获取完成了
            newList.addAll(oldList);
            rcAdapterWholeChange.filter(null);
        } else {
            // 执行过滤操作（包含关键字计入集合 不包含不加入集合）
            for (SearchTipsBack tag : oldList) {
                // contains is a case-sensitive substring test: with values "abc", "xbz" and "cd",
                // key "b" keeps the first two.
                if (tag.value.contains(key)) {
                    newList.add(tag);
                }
            }
            rcAdapterWholeChange.filter(key);
        }
    }

    /**
     * 获取搜索提示
     *
     * @param word 输入的内容
     */
    public final void requestTips(String word) {
        // A fresh list means each response replaces the previous suggestions instead of adding to
        // them.
        oldList = new ArrayList<>();
        Map<String, Object> parmas = new HashMap<>();
        parmas.put("value", word);
        getApiService().searchTips(parmas).subscribeOn(Schedulers.io()) // 决定在哪个线程执行
                .observeOn(AndroidSchedulers.mainThread()) // 决定在那个线程回调
                .subscribe(response -> {
                    if (mErrorManager.isSuccess(response)) {
                        oldList.addAll((List) response.getData());
                        // Filtering uses the word the request was made with.
                        filterTips(word);
                    } else {
                        mErrorManager.showError(response);
                    }
                    // The loading dialog is dismissed after success or a server error; network
                    // failures go to onTipsError, which dismisses it too.
                    LoadingDialog.dismiss();
                }, this::onTipsError).isDisposed();
    }


    public final void reloadRankLists() {
        loadRankLists();
    }

    public final void initTipsAdapter() {
        // The adapter receives newList itself, which is why filterTips mutates that list instead
        // of replacing it.
        rcAdapterWholeChange = new RcAdapterWholeChange(newList);
        rcAdapterWholeChange.setOnItemClickListener((adapter, view, position) -> onTipClicked(adapter, view, position));

        VideoEntryHelper.setupLinearRecycler(mViewBinding.recyclerview);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.view_common_empty, null);
        // The empty view shows when newList has no entries.
        rcAdapterWholeChange.setEmptyView(emptyView);

        mViewBinding.recyclerview.setAdapter(rcAdapterWholeChange);
    }

    /**
     * 保存搜索的内容 不保存重复内容
     *
     * @param searchText 搜索的内容
     */
    public final void saveSearchKeyword(String searchText) {
        String serText = CacheStore.getSearchHistory(mSetting);
        // Matching is exact against each stored entry: with history "a;b", searching "b" returns
        // without saving, but "B" is saved. tvSearch trims the text before it gets here.
        if (!TextUtils.isEmpty(serText)) {
            String[] temp = serText.split(";");
            for (int i = 0; i < temp.length; i++) {
                if (searchText.equals(temp[i])) {
                    return;
                }
            }
        }
        CacheStore.saveSearchHistory(mSetting, searchText);
    }

    private void onTipsError(Throwable e) {
        e.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    public final void loadRankLists() {

        // The outer rank list scrolls horizontally, and each call builds a new HotAdapter over
        // allList.
        mViewBinding.hotList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        hotAdapter = new HotAdapter(allList);
        mViewBinding.hotList.setAdapter(hotAdapter);// 设置适配器

        CheckTypePageBean pb = new CheckTypePageBean();
        // All three rank requests share this page object: page pageIndex, 10 items, VIP titles
        // included.
        pb.pageNum = pageIndex;
        pb.pageSize = 10;
        CheckTypePageBean.ConditionBean condition = new CheckTypePageBean.ConditionBean();
        condition.includeVip = true;

        // The three requests run at once and may finish in any order; each result handler adds its
        // own group.
        pb.condition = condition;

        // 搜索热门
        getApiService().hotSearchRank(pb).subscribeOn(Schedulers.io()) // 决定在哪个线程执行
                .observeOn(AndroidSchedulers.mainThread()) // 决定在那个线程回调
                .subscribe(this::loadHotRank, SearchActivity::printHotError).isDisposed();


        // 实时热门
        getApiService().realHotRank(pb).subscribeOn(Schedulers.io()) // 决定在哪个线程执行
                .observeOn(AndroidSchedulers.mainThread()) // 决定在那个线程回调
                .subscribe(this::loadRealtimeRank, SearchActivity::printRealHotError).isDisposed();

        // 新剧热度榜
        getApiService().newDramaRank(pb).subscribeOn(Schedulers.io()) // 决定在哪个线程执行
                .observeOn(AndroidSchedulers.mainThread()) // 决定在那个线程回调
                .subscribe(this::loadNewDramaRank, SearchActivity::printNewDramaError).isDisposed();


    }

    /**
     * Builds the type 1 group from the response records; a failed response adds nothing.
     */
    private void loadHotRank(BaseResponse response) {
        if (mErrorManager.isSuccess(response)) {
            ListBack data = (ListBack) response.getData();
            RankGroup hot = new RankGroup();
            hot.type = 1;
            hot.videos.addAll(data.records);
            allList.add(hot);
            // Sorting by type fixes the display order whatever the arrival order: if realtime (2)
            // arrives, then new drama (3), then hot (1), the list goes [2], [2, 3], [1, 2, 3].
            Collections.sort(allList, (o1, o2) -> Integer.compare(o1.type, o2.type));
            hotAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Failures are only logged, so that rank is simply missing from the row.
     */
    private static void printHotError(Throwable e) {
        e.printStackTrace();
    }

    /**
     * Same as loadHotRank but builds the type 2 group.
     */
    private void loadRealtimeRank(BaseResponse response) {
        if (mErrorManager.isSuccess(response)) {
            ListBack data = (ListBack) response.getData();
            RankGroup hot = new RankGroup();
            hot.type = 2;
            hot.videos.addAll(data.records);
            allList.add(hot);
            Collections.sort(allList, (o1, o2) -> Integer.compare(o1.type, o2.type));
            hotAdapter.notifyDataSetChanged();
        }
    }

    private static void printRealHotError(Throwable e) {
        e.printStackTrace();
    }

    /**
     * Same as loadHotRank but builds the type 3 group.
     */
    private void loadNewDramaRank(BaseResponse response) {
        if (mErrorManager.isSuccess(response)) {
            ListBack data = (ListBack) response.getData();
            RankGroup hot = new RankGroup();
            hot.type = 3;
            hot.videos.addAll(data.records);
            allList.add(hot);
            Collections.sort(allList, (o1, o2) -> Integer.compare(o1.type, o2.type));
            hotAdapter.notifyDataSetChanged();
        }
    }

    private static void printNewDramaError(Throwable e) {
        e.printStackTrace();
    }

    private void onTipClicked(BaseQuickAdapter adapter, View view, int position) {

        // The list is hidden and the keyboard closed before the field is filled programmatically.
        mViewBinding.recyclerview.setVisibility(View.GONE);
        // 点击联想之前执行赋值 防止edittext内容变化调用搜索联想
        ClipboardUtil.hideKeyboard((Activity) mContext);

        // isTrue is false while the field holds the chosen text, so the debounced observer ignores
        // that change; the tvSearch click sets it back to true.
        isTrue = false;
        mViewBinding.etText.setText(newList.get(position).value);
        // The cursor moves to the end of the inserted text.
        mViewBinding.etText.setSelection(newList.get(position).value.length());
        // Searching through tvSearch saves the suggestion to history and opens the results screen
        // with it.
        mViewBinding.tvSearch.performClick();
    }

    public final void loadHotSearch() {
        getApiService().hotSearch()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleHotSearchResponse, this::onHotSearchError);
    }

    /**
     * Hot words are shown only when the response both passes isSuccess and carries code 200; an
     * empty list or another code hides the hot section.
     */
    private void handleHotSearchResponse(BaseResponse response) {
        if (mErrorManager.isSuccess(response)) {
            tempList = (List<HotSearchBack>) response.getData();
            if (response.getCode() == 200) {
                if (tempList.size() > 0) {
                    mViewBinding.layoutHot.setVisibility(View.VISIBLE);
                    mViewBinding.hotContainer.removeAllViews();
                    for (int i = 0; i < tempList.size(); i++) {
                        // Hot words reuse the history chip, so tapping one opens
                        // SearchInputActivity with that word.
                        View keyView = createHistoryItem(tempList.get(i).value);
                        mViewBinding.hotContainer.addView(keyView);
                    }
                } else {
                    mViewBinding.layoutHot.setVisibility(View.GONE);
                }
            } else {
                mViewBinding.layoutHot.setVisibility(View.GONE);
            }
        } else {
            mErrorManager.showError(response);
        }
        // The dialog is dismissed on each outcome, matching onHotSearchError.
        LoadingDialog.dismiss();
    }

    private void onHotSearchError(Throwable e) {
        e.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    /**
     * One ranking column: type 1, 2 or 3 picks the title and background in HotAdapter and the
     * count label in HotItemAdapter.
     */
    public class RankGroup {
        public int type;
        public List<VideoBack> videos = new ArrayList<>();

        public RankGroup() {
        }
    }

    /**
     * Binds each RankGroup into a fixed-width card that holds its own vertical list of videos.
     */
    public class HotAdapter extends BaseQuickAdapter<RankGroup, BaseViewHolder> {

        public int itemWidth;

        public HotAdapter(List<RankGroup> data) {
            super(R.layout.item_search_hot_list, data);
            int screen = DensityUtil.getScreenWidth(SearchActivity.this);
            int padding = DensityUtil.dp2px(SearchActivity.this, 52);
            // Integer division runs before multiplying: a 1080 px screen minus 156 px of padding
            // gives 924 / 6 = 154, times 5 = 770 px per card.
            itemWidth = ((screen - padding)/6) * 5;
        }

        @Override
        public void convert(BaseViewHolder helper, RankGroup item) {
            // 设置内容区固定宽度
            View content = helper.getView(R.id.content);
            // The width is reassigned only when the measured width differs, which skips a layout
            // request once the card is already sized.
            if (content.getWidth() != itemWidth) {
                ViewGroup.LayoutParams contentParams = content.getLayoutParams();
                contentParams.width = itemWidth;
                content.setLayoutParams(contentParams);
            }

            TextView title = helper.getView(R.id.title);
            RecyclerView list = helper.getView(R.id.list);
            RoundImageView topBg = helper.getView(R.id.topBg);

            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setNestedScrollingEnabled(false);

            // A new inner adapter is built on each bind, so the list always shows the videos of
            // the group being bound.
            HotItemAdapter hotItemAdapter = new HotItemAdapter(item.videos, item.type);
            hotItemAdapter.setOnItemClickListener((adapter, view, position) -> {
                onHotItemClick(item, adapter, view, position);
            });
            list.setAdapter(hotItemAdapter);

            if (item.type == 1) {
                title.setText("热搜榜");
                topBg.setImageResource(R.drawable.shape_linear_orgin);
            } else if (item.type == 2) {
                title.setText("实时热榜");
                topBg.setImageResource(R.drawable.shape_linear_blue);
            } else if (item.type == 3) {
                title.setText("新剧榜");
                topBg.setImageResource(R.drawable.shape_linear_green);
            }

        }

        private void onHotItemClick(RankGroup item, BaseQuickAdapter adapter, View view, int position) {
            // position indexes item.videos, the same list handed to the inner adapter.
            VideoEntryHelper.openVideoByType(getContext(), item.videos.get(position));
        }
    }

    public class HotItemAdapter extends BaseQuickAdapter<VideoBack, BaseViewHolder> {

        public int rankType;

        /**
         * rankType mirrors RankGroup.type and selects the color, icon and count field for each
         * row.
         */
        public HotItemAdapter(List<VideoBack> data, int type) {
            super(R.layout.item_search_hot, data);
            this.rankType = type;
            setEmptyView(R.layout.view_common_empty);
        }

        @Override
        public void convert(BaseViewHolder helper, VideoBack item) {
            TextView tvNum = helper.getView(R.id.tv_num);
            // Type 1 shows search count, type 2 hot value and type 3 play count, each formatted by
            // VideoEntryHelper.formatCount; any other type leaves tvNum as inflated.
            if (rankType == 1) {
                tvNum.setTextColor(Color.parseColor("#FF8400"));
                tvNum.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_search_hot), null, null, null);
                tvNum.setText("搜索" + VideoEntryHelper.formatCount(item.hotSreachNum));
            } else if (rankType == 2) {
                tvNum.setTextColor(Color.parseColor("#FF4000"));
                tvNum.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_phb_hot), null, null, null);
                tvNum.setText("热门值" + VideoEntryHelper.formatCount(item.hotNum));
            } else if (rankType == 3) {
                tvNum.setTextColor(Color.parseColor("#4571FB"));
                tvNum.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_search_now), null, null, null);
                tvNum.setText(VideoEntryHelper.formatCount(item.playNum) + "人看过");
            }

            ImageView iv = helper.getView(R.id.iv_video);
            // A null cover is swapped for an empty string; the placeholder shows while loading and
            // the error drawable shows when loading fails. override uses the view's current size.
            Glide.with(mContext)
                    .asDrawable()
                    .load(item.cover != null ? item.cover : "")
                    .override(iv.getWidth(), iv.getHeight())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.drama_cover_default)
                    .error(R.drawable.drama_cover_default)
                    .transform(new CenterCrop(), new RoundedCorners(DensityUtil.dp2px(mContext, 6)))
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .into(iv);

            // A typeId of "4" appends a VIP marker to the title.
            helper.setText(R.id.tv_name, item.name + ("4".equals(item.typeId) ? "  VIP" : ""));
        }
    }
}
