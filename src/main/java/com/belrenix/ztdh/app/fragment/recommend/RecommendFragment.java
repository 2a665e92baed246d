/*
 * Shows a tabbed recommendation screen and runs full-screen video ads on a timer. loadData fetches
 * the recommend list off the main thread; parseRecommendResponse builds the page fragments and tab
 * titles, and onRecommendLoaded hands them to setupTabs, which binds the pager and custom tab
 * views. In parallel, it picks an ad plan from the cached token and config: an interstitial whose
 * close starts the plan for a "second" ad, or that second ad reloaded each time countdownSeconds,
 * decremented once a second on a Timer thread, reaches zero. A weakly held Handler rotates
 * hot-search keywords every three seconds, and onDestroy releases the ads and stops the timer.
 */
package com.belrenix.ztdh.app.fragment.recommend;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.google.android.material.tabs.TabLayout;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.search.CheckTypeActivity;
import com.belrenix.ztdh.app.activity.search.SearchActivity;
import com.belrenix.ztdh.app.base.ResponseChecker;
import com.belrenix.ztdh.app.base.BaseFragment;
import com.belrenix.ztdh.app.base.ErrorState;
import com.belrenix.ztdh.app.base.LoadingState;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.databinding.FmRecommendBinding;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.HotSearchBack;
import com.library.net.bean.RecommendListBack;
import com.library.net.bean.UserInfoBean;

import app.helper.OnSingleClickListener;
import app.helper.VideoEntryHelper;
import app.helper.ToastUtil;

import loadstate.LoadService;
import loadstate.LoadServiceHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ad.AdConfig;
import ad.AdConfigReader;
import cache.CacheStore;

public class RecommendFragment extends BaseFragment<FmRecommendBinding> {
    private LoadService loadService;

    /**
     * Filled by parseRecommendResponse on the IO thread with the non-null items of the last
     * successful response; each success replaces the list rather than appending to it.
     */
    private List recommendList=new ArrayList();
    /**
     * Pager pages in tab order: positions 0 and 1 are the two fixed fragments, and position i+2
     * belongs to recommendList item i; selectTab casts position 1 to JCPHBFragment.
     */
    private List fragments;
    private List hotSearchList;
    /**
     * Same length and order as fragments, so tabTitles[i] labels the page at position i.
     */
    private String[] tabTitles;
    /**
     * Only ever incremented; showNextHotSearch takes it modulo the list size, so with three
     * keywords the shown entries cycle 0, 1, 2, 0.
     */
    private int hotSearchIndex;
    /**
     * Tab selected once setup finishes; it is 0 unless an item matches the title literal in
     * parseRecommendResponse, in which case it is that item's tab position.
     */
    private int defaultTabIndex;
    /**
     * Created with the fragment; it holds the fragment only weakly, so queued delayed messages do
     * not keep the fragment reachable.
     */
    private RecommendHandler handler=new RecommendHandler(this);
    private UserInfoBean userInfo;

    /**
     * The Timer runs its task on its own background thread, so countdownSeconds is written from
     * both that thread and the main thread.
     */
    private Timer countdownTimer;
    /**
     * Minutes read from the SECOND_PAUSE config: -1 when the value is empty, 0 means load one ad
     * with no countdown, and a positive value means repeat every that many minutes.
     */
    private int remainingMinutes;
    /**
     * Seconds left before the next second ad; always set as remainingMinutes * 60, so 3 minutes
     * gives 180 ticks.
     */
    private int countdownSeconds;
    /**
     * Both ad fields are kept so that onDestroy can release their mediation managers.
     */
    private TTFullScreenVideoAd interstitialAd;
    private TTFullScreenVideoAd secondAd;
    /**
     * Set by loadData or initCountdown before loadInterstitialAd reads it.
     */
    private String interstitialCodeId;
    private int initialPage = 1;

    /**
     * Rebuilt by initInterstitialListeners or initSecondAdListeners before each load, so every
     * request gets fresh listener objects.
     */
    TTAdNative.FullScreenVideoAdListener interstitialAdListener;
    TTFullScreenVideoAd.FullScreenVideoAdInteractionListener  interstitialListener;
    TTAdNative.FullScreenVideoAdListener  secondAdListener;
    TTFullScreenVideoAd.FullScreenVideoAdInteractionListener  secondInteractionListener;



    /**
     * Starts the recommend request, chooses the ad plan, starts the hot-search rotation and
     * refreshes the floating entry. The retry handler in initViews calls it again, which repeats
     * all of these steps.
     */
    @Override
    public void loadData() {
        requestRecommend();
        // Without a token, the user type is forced to 0 and the ad plan is decided here from
        // config alone.
        if (  TextUtils.isEmpty(CacheStore.getToken(sp))){
            CacheStore.setUserType(sp,0);
            interstitialCodeId = AdConfig.getCodeId(AdConfig.GROUP, AdConfig.INTERSTITIAL,CacheStore.getAdChannel(sp));
            String interstitialAdPauseMinutes=AdConfigReader.getValue(AppRepository.getInstance().getUserInfo2(),AdConfigReader.GROUP, AdConfigReader.INTERSTITIAL_PAUSE,CacheStore.getUserType(sp));
            if (!TextUtils.isEmpty(interstitialAdPauseMinutes)){
                // Integer.parseInt throws NumberFormatException for a non-numeric config value,
                // and nothing in this method catches it.
                int pauseMinutes =Integer.parseInt(interstitialAdPauseMinutes);
                // Only a positive pause loads the interstitial; zero or a negative value falls
                // through to the second-ad plan.
                if (pauseMinutes>0){ //小于0就是关闭
                    loadInterstitialAd();
                }else {
                    String secodeAdPauseMinutes=AdConfigReader.getValue(AppRepository.getInstance().getUserInfo2(),AdConfigReader.GROUP, AdConfigReader.SECOND_PAUSE,CacheStore.getUserType(sp));
                    // An empty value maps to -1, which matches neither branch below, so no second
                    // ad is requested.
                    remainingMinutes = TextUtils.isEmpty(secodeAdPauseMinutes) ? -1 : Integer.parseInt(secodeAdPauseMinutes);
                    if( remainingMinutes >0) {
                        loadSecondAd();
                        // For example, 2 minutes gives 120 seconds; startCountdown loads the next
                        // ad when that count reaches zero.
                        countdownSeconds =  remainingMinutes * 60;
                        startCountdown();
                    }else if(  remainingMinutes==0){
                        // Zero loads a single ad and starts no timer.
                        loadSecondAd();
                    }
                }
            }else {
                // The same second-ad plan as above, reached when the interstitial pause value is
                // empty.
                String secodeAdPauseMinutes=AdConfigReader.getValue(AppRepository.getInstance().getUserInfo2(),AdConfigReader.GROUP, AdConfigReader.SECOND_PAUSE,CacheStore.getUserType(sp));
                if(!TextUtils.isEmpty(secodeAdPauseMinutes)) {
                    int pauseMinutes =Integer.parseInt(secodeAdPauseMinutes);
                    if( pauseMinutes>0) {
                        loadSecondAd();
                        countdownSeconds =  pauseMinutes * 60;
                        startCountdown();
                    }else if( pauseMinutes==0){
                        loadSecondAd();
                    }
                }
            }
        }else {
            // initCountdown runs from the callback on success and, separately, whenever the
            // returned value is non-null, so either path can start the ad plan.
            userInfo=AppRepository.getInstance().loadUserInfo(new AppRepository.SimpleResultCallback<UserInfoBean>(){
                @Override
                public void onResult(boolean success, UserInfoBean result) {
                    if (success) {
                        userInfo = result;
                        initCountdown();
                    }
                }
            },false);
            if (userInfo!=null){
                initCountdown();
            }
        }

        // Each result replaces hotSearchList and shows the next keyword, which queues the rotation
        // message; a null or empty result stops at the first check in showNextHotSearch.
        AppRepository.getInstance().loadHotSearch(new AppRepository.SimpleResultCallback<List<HotSearchBack>>(){
            @Override
            public void onResult(boolean success, List<HotSearchBack> result) {

                hotSearchList=result;
                showNextHotSearch();
            }
        });
        // Uses the activity window's decor view as the container; onHiddenChanged repeats or
        // removes the entry as the fragment's visibility changes.
        VideoEntryHelper.loadSwitchConfig(0,false, (ViewGroup) getActivity().getWindow().getDecorView());
    }

    /**
     * Registers the pager with the load-state service; its retry callback shows the loading state
     * and reruns loadData.
     */
    @Override
    public void initViews() {
        loadService = LoadServiceHelper.getInstance().register(binding.viewPagerList, view -> {
            loadService.showState(LoadingState.class);
            loadData();
        });
        binding.search.setOnClickListener(new OnSingleClickListener(){
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(context, SearchActivity.class);
                // Passes the hint keyword currently on screen, so the search screen opens with the
                // rotating hot-search value.
                intent.putExtra("key",binding.keyWords.getText());
                startActivity(intent);
            }
        });
        binding.filter.setOnClickListener(new OnSingleClickListener(){
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(context, CheckTypeActivity.class);
                startActivity(intent);
            }
        });
    }
    /**
     * Cancels and drops the timer and zeroes the count. It is called from inside the timer task
     * just before rescheduling, and from onDestroy.
     */
    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownSeconds = 0;
    }


    /**
     * Chooses the ad plan for a logged-in user and needs userInfo to be non-null. An empty
     * interstitial code id skips the interstitial; otherwise an INTERSTITIAL_PAUSE of zero or more
     * loads it, and an empty or negative value falls back to the SECOND_PAUSE plan.
     */
    private void initCountdown() {
        CacheStore.setUserType(sp,userInfo.userType);
        interstitialCodeId = AdConfig.getCodeId(AdConfig.GROUP, AdConfig.INTERSTITIAL,CacheStore.getAdChannel(sp));
        if (TextUtils.isEmpty(interstitialCodeId)) {
            String secodeAdPauseMinutes=AdConfigReader.getValue(AppRepository.getInstance().getUserInfo2(),AdConfigReader.GROUP, AdConfigReader.SECOND_PAUSE,CacheStore.getUserType(sp));
            remainingMinutes = TextUtils.isEmpty(secodeAdPauseMinutes) ? -1 : Integer.parseInt(secodeAdPauseMinutes);
            if(remainingMinutes >0){
                loadSecondAd();
                countdownSeconds = remainingMinutes * 60;
                startCountdown();
            }else if(remainingMinutes==0){
                loadSecondAd();
            }

        } else {
            String interstitialAdPauseMinutes=AdConfigReader.getValue(AppRepository.getInstance().getUserInfo2(),AdConfigReader.GROUP, AdConfigReader.INTERSTITIAL_PAUSE,CacheStore.getUserType(sp));
            if (!TextUtils.isEmpty(interstitialAdPauseMinutes) && Integer.parseInt(interstitialAdPauseMinutes)>=0){
                loadInterstitialAd();
            }else {
                String secodeAdPauseMinutes=AdConfigReader.getValue(AppRepository.getInstance().getUserInfo2(),AdConfigReader.GROUP, AdConfigReader.SECOND_PAUSE,CacheStore.getUserType(sp));
                remainingMinutes = TextUtils.isEmpty(secodeAdPauseMinutes) ? -1 : Integer.parseInt(secodeAdPauseMinutes);
                if( remainingMinutes >0){
                    loadSecondAd();
                    countdownSeconds = remainingMinutes * 60;
                    startCountdown();
                }else if(  remainingMinutes==0){
                    loadSecondAd();
                }
            }
        }
    }

    /**
     * Ticks once per second, starting immediately. At zero it stops itself, loads the next second
     * ad, resets the count to remainingMinutes * 60 and starts a fresh Timer, so ads repeat on
     * that period.
     */
    private void startCountdown() {
        // Cancelling first keeps a single ticking timer when this is called again, for example
        // from onAdClose while a countdown is already running.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Because the first tick fires with no delay, a count of 60 becomes 59 at once and
                // reaches zero after about 59 seconds.
                countdownSeconds--;
                if (countdownSeconds <= 0) {
                    stopCountdown();
                    // This runs on the Timer thread, so loadSecondAd is called from there rather
                    // than from the main thread.
                    loadSecondAd();
                    countdownSeconds = remainingMinutes * 60;
                    startCountdown();
                }
            }
        }, 0, 1000);
    }


    /**
     * Builds the load listener and the interaction listener for the second ad. loadSecondAd calls
     * this before it sends the request, so the interaction field is already set when the cached
     * callback reads it.
     */
    private void initSecondAdListeners(){
        secondAdListener=new TTAdNative.FullScreenVideoAdListener() {        //全屏视频广告监听
            @Override
            public void onError(int code, String message) {
                new StringBuilder().append("InterstitialFull onError code = ").append(code).append(" msg = ").append(message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {     //视频广告缓存成功，回调后可进行广告展示
                // Shows the ad as soon as it is cached, against whatever activity the fragment has
                // at that moment.
                secondAd = ttFullScreenVideoAd;
                secondAd.setFullScreenVideoAdInteractionListener(secondInteractionListener);
                secondAd.showFullScreenVideoAd(getActivity());
            }
        };
        secondInteractionListener =  new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {  //全屏视频广告交互回调
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdVideoBarClick() {
            }

            // Closing a second ad does nothing here; the next one comes only from a running
            // countdown.
            @Override
            public void onAdClose() {
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onSkippedVideo() {
            }
        };

    }
    /**
     * Same shape as the second-ad listeners, except that closing the interstitial starts the
     * second-ad plan.
     */
    private void initInterstitialListeners(){
        interstitialAdListener=new TTAdNative.FullScreenVideoAdListener() {        //全屏视频广告监听
            @Override
            public void onError(int code, String message) {
                new StringBuilder().append("InterstitialFull onError code = ").append(code).append(" msg = ").append(message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {     //视频广告缓存成功，回调后可进行广告展示
                // Stored so that onDestroy can release it.
                interstitialAd = ttFullScreenVideoAd;
                interstitialAd.setFullScreenVideoAdInteractionListener(interstitialListener);
                interstitialAd.showFullScreenVideoAd(getActivity());
            }
        };
        interstitialListener =  new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {  //全屏视频广告交互回调
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdVideoBarClick() {
            }

            @Override
            public void onAdClose() {
                //待广告关闭后，重新开启倒计时
                if ( TextUtils.isEmpty(CacheStore.getToken(sp))){
                    // Both branches read the same SECOND_PAUSE value, so the presence of a token
                    // does not change the result; the user type comes from the earlier loadData or
                    // initCountdown.
                    String secodeAdPauseMinutes=AdConfigReader.getValue(AppRepository.getInstance().getUserInfo2(),AdConfigReader.GROUP, AdConfigReader.SECOND_PAUSE,CacheStore.getUserType(sp));
                    remainingMinutes = TextUtils.isEmpty(secodeAdPauseMinutes) ? -1 : Integer.parseInt(secodeAdPauseMinutes);
                }else {
                    String secodeAdPauseMinutes=AdConfigReader.getValue(AppRepository.getInstance().getUserInfo2(),AdConfigReader.GROUP, AdConfigReader.SECOND_PAUSE,CacheStore.getUserType(sp));
                    remainingMinutes = TextUtils.isEmpty(secodeAdPauseMinutes) ? -1 : Integer.parseInt(secodeAdPauseMinutes);
                }
                // A positive value starts a repeating countdown, zero loads one ad, and -1 from an
                // empty value or a negative value loads nothing further.
                if (remainingMinutes>0){
                    loadSecondAd();
                    countdownSeconds =   remainingMinutes* 60;
                    startCountdown();
                }else if(remainingMinutes==0){
                    loadSecondAd();
                }
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onSkippedVideo() {
            }
        };

    }
    /**
     * Needs fragments and tabTitles from a successful parseRecommendResponse, because it indexes
     * tabTitles by tab position.
     */
    private void setupTabs() {
        MyFragmentAdapter adapter=new MyFragmentAdapter(getChildFragmentManager(),this.fragments);
        binding.viewPagerList.setAdapter(adapter);
        // Keeps one page on each side of the current one alive.
        binding.viewPagerList.setOffscreenPageLimit(1);
        // Creates one tab per adapter page; the loop below then replaces each tab with a custom
        // view.
        binding.tabLayout.setupWithViewPager(binding.viewPagerList);
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabView(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabView(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Every tab gets a custom view, but only positions 0 and 1 get icons, matching the two
        // fixed fragments.
        for (int i = 0; i < binding.tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = binding.tabLayout.getTabAt(i);
            if (tab != null) {
                View tabView = LayoutInflater.from(context).inflate(R.layout.item_recommend_tablayout, null);
                TextView tabTitle = tabView.findViewById(R.id.tab_title);
                ImageView tabImg = tabView.findViewById(R.id.tab_img);
                View bg = tabView.findViewById(R.id.bg);
                tabTitle.setText(tabTitles[i]);
                if (i == 0) {
                    tabImg.setVisibility(View.VISIBLE);
                    tabImg.setImageResource(tab.isSelected() ? R.drawable.ic_jc_duanju_select : R.drawable.ic_jc_duanju);
                } else if (i == 1) {
                    tabImg.setVisibility(View.VISIBLE);
                    tabImg.setImageResource(tab.isSelected() ? R.drawable.ic_jc_paihangbang_select : R.drawable.ic_jc_paihangbang);
                } else {
                    tabImg.setVisibility(View.GONE);
                }
                bg.setSelected(tab.isSelected()) ;
                // getResources() needs the fragment to be attached at this point.
                tabTitle.setTextColor(tab.isSelected() ? Color.WHITE : getResources().getColor(R.color.main_text_detail_color_night));
                tabTitle.setTypeface(tab.isSelected() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                tab.setCustomView(tabView);
            }
        }
        // defaultTabIndex is always a valid position: it is computed as recommendList.size() + 2
        // just before that item is added, so the third non-null item (index 2) gives tab 4.
        binding.tabLayout.getTabAt(defaultTabIndex).select();
    }

    /**
     * map runs parseRecommendResponse on the io scheduler, and the Boolean result is delivered on
     * the main thread to onRecommendLoaded or onRecommendError.
     */
    private void requestRecommend() {
        getApi().recommendList()
                .map(response -> parseRecommendResponse(response))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onRecommendLoaded(result), error -> onRecommendError(error))
                .isDisposed();
    }

    /**
     * Runs on the IO thread and there replaces recommendList, fragments, tabTitles and
     * defaultTabIndex. When the response is not a success it returns false and leaves them
     * untouched. Null items are skipped, so tab positions count only non-null items.
     */
    private Boolean parseRecommendResponse(BaseResponse result){
        if (ResponseChecker.isSuccess(result)) {
            recommendList = new ArrayList<>();
            defaultTabIndex=0;
            List<RecommendListBack> list = (List) result.getData();
            if (list != null) {
                for (RecommendListBack item : list) {
                    if (item == null) {
                        continue;
                    }
                    // If several items match, the last one decides the default tab.
                    if (TextUtils.equals(item.title, "优选")) {
                        defaultTabIndex = recommendList.size() + 2;
                    }
                    recommendList.add(item);
                }
            }
            this.fragments = new ArrayList<>();
            JCDJFragment djFragment = new JCDJFragment();
            Bundle djBundle = new Bundle();
            djBundle.putInt("index", 0);
            djBundle.putString("name", "短剧");
            djFragment.setArguments(djBundle);

            JCPHBFragment phbFragment = new JCPHBFragment();
            Bundle phbBundle = new Bundle();
            phbBundle.putInt("index", 1);
            phbBundle.putString("name", "排行榜");
            phbFragment.setArguments(phbBundle);
            this.fragments.add(djFragment);
            this.fragments.add(phbFragment);
            // The two extra slots hold the fixed tabs.
            tabTitles = new String[recommendList.size() + 2];
            tabTitles[0] = "短剧";
            tabTitles[1] = "排行榜";
            for (int i = 0; i < recommendList.size(); i++) {
                RecommendListBack itemNew = (RecommendListBack) recommendList.get(i);
                // Titles listed in getTabTypeOf map to 4 or 1 and open JCPHBCommonFragment with
                // that type; any other title gives -1 and opens JCCommonFragment keyed by the
                // item's id.
                int tabType = getTabTypeOf(itemNew.title);
                Fragment fragment;
                Bundle bundle = new Bundle();
                if (tabType >= 0) {
                    fragment = new JCPHBCommonFragment();
                    bundle.putInt("index", tabType);
                } else {
                    fragment = new JCCommonFragment();
                    bundle.putInt("index", itemNew.id);
                }
                bundle.putString("name", itemNew.title);
                fragment.setArguments(bundle);
                this. fragments.add(fragment);
                tabTitles[i + 2] = itemNew.title;
            }
            return true;

        }
        return false;
    }


    /**
     * On true it shows the content and builds the tabs; on false it shows the error state, whose
     * retry reruns loadData.
     */
    private void onRecommendLoaded(Boolean result) {
        if(result){
            loadService.showSuccess();
            setupTabs();
        }else{
            loadService.showState(ErrorState.class);
        }
    }
    /**
     * Both network and parse failures end here, with the error state and a centered toast.
     */
    private void onRecommendError(Throwable e) {
        e.printStackTrace();
        loadService.showState(ErrorState.class);
        ToastUtil.showCenterToast(context,"网络异常，请稍后再试");
    }

    /**
     * Shows one keyword and queues message 0 three seconds later; RecommendHandler calls back
     * here, forming a loop that ends once the list is empty or the fragment is collected. Each
     * loadData call adds another chain of messages alongside any already queued. For example, with
     * 3 keywords and hotSearchIndex 7, 7 % 3 = 1 shows the second entry.
     */
    private void showNextHotSearch() {
        if (this.hotSearchList == null || this.hotSearchList.isEmpty()) {
            return;
        }
        String key = ((HotSearchBack)this. hotSearchList.get(hotSearchIndex % this.hotSearchList.size())).value;
        binding.keyWords.setText( key);
        hotSearchIndex++;
        handler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * Accepts "name" or "name:sub". For "X:2" it selects the tab titled X and passes "2" to the
     * fixed second fragment's selectSubTab; a plain name passes "0". It needs tabTitles and
     * fragments to be set, and selectSubTab still runs when no title matches.
     */
    public void selectTab(String name) {
        String index = "0";
        if (name.contains(":")) {
            String[] items = name.split(":");
            name = items[0];
            index = items[1];
        }

        for(int i = 0; i < this.tabTitles.length; ++i) {
            if (name.equals(this.tabTitles[i])) {
                binding.tabLayout.getTabAt(i).select();
                break;
            }
        }

        ((JCPHBFragment)this.fragments.get(1)).selectSubTab(index);
    }

    /**
     * Null becomes an empty string and whitespace is trimmed before matching; two titles map to 4,
     * three map to 1, and every other title maps to -1.
     */
    private int getTabTypeOf(String title) {
        title = title == null ? "" : title.trim();
        if (!TextUtils.equals(title, "新剧") && !TextUtils.equals(title, "新剧榜")) {
            return !TextUtils.equals(title, "优质好剧") && !TextUtils.equals(title, "优质好剧榜") && !TextUtils.equals(title, "口碑榜") ? -1 : 1;
        } else {
            return 4;
        }
    }
    /**
     * Requests a full-screen video with the configured code id, orientation value 1 and muted
     * mediation at volume 0.7 with bid notification. The listeners are rebuilt first, and the ad
     * shows itself from onFullScreenVideoCached.
     */
    private void loadInterstitialAd(){
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(interstitialCodeId)
                .setOrientation(1)
                .setMediationAdSlot(new MediationAdSlot.Builder()

                        .setMuted(true)
                        .setVolume(0.7f)
                        .setBidNotify(true)
                        .build())
                .build();

        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(getActivity());
        initInterstitialListeners();
        ttAdNative.loadFullScreenVideoAd(adSlot,interstitialAdListener);

    }
    /**
     * Rechecks the config on every call, including timer ticks, so a config that becomes empty or
     * negative stops further loads while the timer keeps cycling.
     */
    private void loadSecondAd( ){

        String secondAdFail=AdConfigReader.getValue(AppRepository.getInstance().getUserInfo2(),AdConfigReader.GROUP, AdConfigReader.SECOND_PAUSE,CacheStore.getUserType(sp));
        String secondCodeId = AdConfig.getCodeId(AdConfig.GROUP, AdConfig.SECOND,CacheStore.getAdChannel(sp));
        // Requests an ad only while a SECOND_PAUSE of zero or more minutes is set and the code id
        // is not "-1".
        if(!TextUtils.isEmpty(secondAdFail)&&Integer.parseInt(secondAdFail)>=0&&!"-1".equals(secondCodeId)){
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(secondCodeId)
                    .setOrientation(1)
                    .setMediationAdSlot(new MediationAdSlot.Builder()

                            .setMuted(true)
                            .setVolume(0.7f)
                            .setBidNotify(true)
                            .build())
                    .build();

            TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(getActivity());
            initSecondAdListeners();
            ttAdNative.loadFullScreenVideoAd(adSlot,secondAdListener);
        }


    }

    /**
     * Recognizes the two fixed tabs by their title text rather than by position, and relies on the
     * custom view that setupTabs installed.
     */
    private void updateTabView(TabLayout.Tab tab) {
        View tabView = tab.getCustomView();
        TextView tabTitle = tabView.findViewById(R.id.tab_title);
        ImageView tabImg = tabView.findViewById(R.id.tab_img);
        View bg = tabView.findViewById(R.id.bg);
        if(tabTitle.getText().toString().equals("短剧")){
            tabImg.setImageResource(tab.isSelected()?R.drawable.ic_jc_duanju_select:R.drawable.ic_jc_duanju);
        }else if(tabTitle.getText().toString().equals("排行榜")){
            tabImg.setImageResource(tab.isSelected()?R.drawable.ic_jc_paihangbang_select:R.drawable.ic_jc_paihangbang);
        }
        bg.setSelected(tab.isSelected());
        tabTitle.setTextColor(tab.isSelected() ? Color.WHITE : getResources().getColor(R.color.main_text_detail_color_night));
        tabTitle.setTypeface(tab.isSelected() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

    }
    /**
     * Releases the mediation managers of any ad that has been cached, then stops the countdown so
     * the timer thread makes no further loadSecondAd calls.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (interstitialAd != null) {
            if (interstitialAd.getMediationManager() != null) {
                interstitialAd.getMediationManager().destroy();
            }
        }
        if (secondAd != null) {
            if (secondAd.getMediationManager() != null) {
                secondAd.getMediationManager().destroy();
            }
        }

        stopCountdown();
    }


    /**
     * Shows the floating entry again when the fragment becomes visible and removes it when hidden,
     * using the activity's decor view as in loadData.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            VideoEntryHelper.loadSwitchConfig(0,false, (ViewGroup) getActivity().getWindow().getDecorView());
        } else {
            VideoEntryHelper.removeTaskIcon((ViewGroup) getActivity().getWindow().getDecorView());
        }
    }



    /**
     * Serves pages directly from the shared fragments list; behavior flag 1 lets only the current
     * page reach the resumed state. destroyItem is overridden as empty, so the adapter does not
     * remove pages that leave the offscreen window.
     */
    private class MyFragmentAdapter extends FragmentStatePagerAdapter {
        private List fragments;

        public MyFragmentAdapter(FragmentManager   fragmentManager,List fragments) {
            super(fragmentManager, 1);
            this.fragments = fragments;
        }

        public int getCount() {
            return this.fragments.size();
        }

        public Fragment getItem(int position) {
            return (Fragment)this.fragments.get(position);
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    /**
     * Uses the looper of the thread that constructs the fragment, and every message it receives
     * advances the hot-search keyword, whatever its what value.
     */
    private static class RecommendHandler extends Handler {
        private final WeakReference fragmentRef;

        public RecommendHandler(RecommendFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the fragment has been collected, no further message is sent, so the rotation
            // loop ends.
            RecommendFragment fragment = (RecommendFragment)this.fragmentRef.get();
            if (fragment != null) {
                fragment.showNextHotSearch();
            }

        }
    }
}
