/*
 * Shows one video category: a square banner, a header with title and description, and a paged
 * three-column grid of videos, plus a share popup fed by platform info. initView reads the
 * category id, title, description and cover from the Intent extras, then wires the grid, the
 * pull-refresh and load-more handlers and the load-service retry. bodyMethod then fetches the
 * current video page and the platform info. requestVideoList uses the inherited pageIndex as
 * shared paging state: refresh and retry reset it, load-more increments it, and a failed later
 * page steps it back. The share popup is built once, on demand, and reads platformBack when it is
 * created.
 */
package com.belrenix.ztdh.app.activity.video;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.EmptyStatusView;
import com.belrenix.ztdh.app.base.LoadingState;
import com.belrenix.ztdh.app.databinding.AcTypelistnewBinding;
import com.library.net.bean.BasePageBean2;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.ListBack;
import com.library.net.bean.PlatFormBack;
import com.library.net.bean.VideoBack;
import com.lxj.xpopup.core.BasePopupView;

import helper.DensityUtil;
import app.helper.OnSingleClickListener;
import app.helper.ScreenUtils;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;
import app.helper.VideoEntryHelper;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import loadstate.LoadService;
import loadstate.LoadServiceHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import com.lxj.xpopup.XPopup;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * 视频类别列表界面
 */
public class VideoTypeListActivity extends BaseActivity<AcTypelistnewBinding> {
    /**
     * Category id from the "id" extra, 0 when it is missing; sent as the list request's condition.
     */
    public int typeId;
    public VideoAdapter adapter;
    public String title;
    public String desc;
    public String cover;
    /**
     * Passed to VideoAdapter as its data; the request callback clears or appends to this list and
     * then notifies the adapter, and item clicks index into it.
     */
    public List videos = new ArrayList();
    /**pageSize*/
    public int pageSize = 40;
    /**
     * Created lazily by showShareDialog and reused for every later show.
     */
    public BasePopupView shareDialog;
    /**
     * Wraps the scroll view with loading, empty and success states; its retry callback reloads
     * from the first page.
     */
    public LoadService loadingManager;
    /**平台信息缓存*/
    public PlatFormBack platformBack;
    /**
     * Runs both requests; the load-service retry also calls this, from the first page, so a retry
     * reloads platform info too.
     */
    @Override
    public void bodyMethod() {
        requestVideoList();
        loadPlatformInfo();
    }

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setLightStatusBar(getWindow(), false);
    }

    /**
     * Enables the view's drawing cache and returns that cache bitmap; SharePermissionCallback uses
     * it to capture the share content.
     */
    public Bitmap screenShot(View view){
        view.setDrawingCacheEnabled(true);
        return view.getDrawingCache();
    }
    /**
     * Gates the success and error state switches in requestVideoList; the empty state for an empty
     * first page is shown regardless.
     */
    public boolean showLoading = true;
    @Override
    public void initView() {
        // Retry shows the loading state, goes back to the first page and reruns both requests.
        loadingManager = LoadServiceHelper.getDefault().register(mViewBinding.scrollView, v -> {
            loadingManager.showCallback(LoadingState.class);
            resetPageIndex();
            bodyMethod();
        });
        typeId = getIntent().getIntExtra("id", 0);
        title = getIntent().getStringExtra("title");
        desc = getIntent().getStringExtra("desc");
        cover = getIntent().getStringExtra("cover");

        Glide.with(mContext).load(cover).into(mViewBinding.ivBanner);
        RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) mViewBinding.ivBanner.getLayoutParams();
        // Width and height are both set to the first value from ScreenUtils.getScreenSize, so the
        // banner is square.
        param1.height = param1.width = ScreenUtils.getScreenSize(this)[0];
        mViewBinding.ivBanner.setLayoutParams(param1);
        mViewBinding.titleLayout.leftIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        mViewBinding.titleLayout.rightIv.setImageResource(R.drawable.icon_share_white);
        mViewBinding.titleLayout.rightIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showShareDialog();
            }
        });
        // Three items per row.
        mViewBinding.recyclerview.setLayoutManager(new GridLayoutManager(mContext, 3));
        adapter = new VideoAdapter(videos);
        mViewBinding.recyclerview.setAdapter(adapter);
        mViewBinding.recyclerview.setHasFixedSize(true);
        mViewBinding.recyclerview.setItemViewCacheSize(20);
        mViewBinding.recyclerview.setDrawingCacheEnabled(true);
        mViewBinding.recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mViewBinding.recyclerview.setItemAnimator(null);
        mViewBinding.recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loads pause while a fling settles and resume only when the list goes idle.
                // A drag changes nothing, so requests paused during settling stay paused through a
                // new drag until scrolling stops.
                if(newState == RecyclerView.SCROLL_STATE_SETTLING){
                    Glide.with(VideoTypeListActivity.this).pauseRequests();
                }else if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    Glide.with(VideoTypeListActivity.this).resumeRequests();
                }
            }
        });
        // Header and footer are inflated without a parent and handed to the adapter below.
        View topView = LayoutInflater.from(mContext).inflate(R.layout.layout_top, null);
        View footView = LayoutInflater.from(mContext).inflate(R.layout.layout_footview, null);
        TextView tv_type = topView.findViewById(R.id.tv_type);
        TextView tv_discrib = topView.findViewById(R.id.tv_discrib);

        tv_type.setText(title);
        // A null or empty desc shows placeholder text instead.
        if(TextUtils.isEmpty(desc)){
            tv_discrib.setText("暂无简介");
        }else{
            tv_discrib.setText(desc);
        }
        adapter.setHeaderView(topView);
        adapter.setFooterView(footView);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            VideoBack item = (VideoBack) videos.get(position);
            VideoEntryHelper.openVideoByType(VideoTypeListActivity.this, item);
        });
        mViewBinding.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts at the first page, so the response replaces the list; platform
                // info is not reloaded here.
                resetPageIndex();
                requestVideoList();
            }
        });
        mViewBinding.refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more advances pageIndex before requesting; a failed request undoes this
                // step.
                pageIndexPlus();
                requestVideoList();
            }
        });

    }

    /**
     * 视频类别列表
     */
    public final void requestVideoList() {
        // Request body: condition carries the category id, pageNum the current pageIndex, and
        // pageSize is 40.
        BasePageBean2 bean = new BasePageBean2();
        bean.condition = typeId;
        bean.pageNum = pageIndex;
        bean.pageSize = pageSize;
        // The request runs on the io scheduler, and the result is handled on the main thread,
        // where the list and views are touched.
        getApiService().recommendSubList(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<BaseResponse<ListBack<VideoBack>>>) rsp -> {
                    if (mErrorManager.isSuccess(rsp)) {
                        ListBack<VideoBack> ret = rsp.getData();
                        List<VideoBack> records = ret.records;
                        // The first page replaces the list. It is cleared first, then the load
                        // service shows the empty state for zero records, or success when
                        // showLoading is set.
                        if (pageIndex == 1) {
                            videos.clear();
                            if (records.size() == 0)
                                loadingManager.showCallback(EmptyStatusView.class);
                            else
                                if(showLoading){
                                    loadingManager.showSuccess();
                                }
                        }

                        // Later pages append to what is already shown.
                        videos.addAll(records);
                        adapter.notifyDataSetChanged();
                        // A short page marks the end. For example, 25 records with pageSize 40
                        // disables further load-more, while exactly 40 leaves it on until a later
                        // page returns fewer.
                        if (records.size() < pageSize) {
                            mViewBinding.refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    } else {
                        // A failed later page steps back, so the next load-more asks for the same
                        // page again. For example, pageIndex 3 becomes 2, and the next load-more
                        // requests 3 again. Page one stays at one.
                        if (pageIndex > 1) pageIndex--;
                        if(showLoading){
                            loadingManager.showCallback(EmptyStatusView.class);
                        }
                        mErrorManager.showError(rsp);
                    }

                    // Both finish calls run after every response, so whichever indicator started
                    // the request stops.
                    mViewBinding.refreshLayout.finishRefresh();
                    mViewBinding.refreshLayout.finishLoadMore();
                }, error -> {
                    // On a network error the list stays as it was and a later page index steps back.
                    if (pageIndex > 1) pageIndex--;
                    error.printStackTrace();
                    ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
                    if(showLoading){
                        loadingManager.showCallback(EmptyStatusView.class);
                    }
                    mViewBinding.refreshLayout.finishRefresh();
                    mViewBinding.refreshLayout.finishLoadMore();
                })
                .isDisposed();
    }

    /**
     * Binds each VideoBack to a grid cell, loading the cover image and setting the name text.
     */
    public class VideoAdapter extends BaseQuickAdapter<VideoBack, BaseViewHolder> {

        public VideoAdapter(List<VideoBack> videos) {
            super(R.layout.item_other_video, videos);
        }

        @Override
        public void convert(BaseViewHolder helper, VideoBack item) {
            ImageView iv_video = helper.getView(R.id.iv_video);
            // The cover is center-cropped and then given 6dp rounded corners, in that order, and
            // fades in over 300ms. The placeholder shows until it loads.
            Glide.with(mContext).load(item.cover)
                    .override(iv_video.getWidth(),iv_video.getHeight())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.shape_default_6dp)
                    .transform(new CenterCrop(), new RoundedCorners(DensityUtil.dp2px(mContext, 6.0F)))
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .into(iv_video);
            helper.setText(R.id.tv_name, item.name);
        }
    }

    /**
     * 请求平台信息
     */
    public final void loadPlatformInfo(){
        // The value returned by getPlatform2 is stored at once. The callback overwrites it only
        // when refreshed is true or platformBack is still null.
        platformBack = AppRepository.getInstance().getPlatform2(new AppRepository.SimpleResultCallback<PlatFormBack>() {
            @Override
            public void onSuccess(boolean refreshed, PlatFormBack data) {
                if(refreshed || platformBack == null){
                    platformBack = data;
                }
            }
        },true);
    }


    /**
     * 分享dialog
     */
    public final void showShareDialog() {
        // Built once, with this activity as both owner and context; later calls only show the same
        // popup again.
        if (shareDialog == null) {
            shareDialog = new XPopup.Builder(this)
                    .dismissOnTouchOutside(true)
                    .dismissOnBackPressed(true)
                    .navigationBarColor(getColor(R.color.main_color_night))
                    .maxHeight(DensityUtil.getScreenHeight(this))
                    .asCustom(new ShareDialog(this,this));
        }
        shareDialog.show();
    }
}
