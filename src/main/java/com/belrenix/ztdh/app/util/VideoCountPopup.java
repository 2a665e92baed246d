/*
 * Bottom sheet for picking an episode: it shows the show's cover, title, episode count, up to two
 * category labels and a description above a four-column grid of episode cells. onCreate copies the
 * caller's list into countList, marks only the entry at selectedIndex as selected, binds the
 * header and fills the grid. toggleOrder reverses countList in place, while sourceList keeps the
 * caller's order so CountTabClickListener can report original indexes. Both lists hold the same
 * CountBean objects, so the selection flags written here are visible to the caller.
 */
package com.belrenix.ztdh.app.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrenix.ztdh.app.R;
import com.alvotix.expandabletextview.widget.ExpandableTextView;
import com.library.net.bean.CountBean;
import com.library.net.bean.VideoBack;
import com.lxj.xpopup.core.BottomPopupView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import helper.DensityUtil;

import app.callback.IndexCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 分集选择弹窗
 */
class VideoCountPopup extends BottomPopupView {
    private final Context appContext;
    private final VideoBack videoBack;
    /**
     * Kept in the caller's order; indexes reported back through callback come from this list.
     */
    final List<CountBean> sourceList;
    private final int selectedIndex;
    final IndexCallback callback;
    private final DialogManager dialogManager;

    // UI组件引用
    private RecyclerView countRecycler;
    private CountTabAdapter countAdapter;
    private ImageView daoIcon;
    private TextView daoText;
    private ImageView coverImage;
    private TextView titleView;
    private TextView episodeCountView;
    private TextView typeView;
    private TextView typeView2;
    private ExpandableTextView descView;

    // 数据
    private List<CountBean> countList = new ArrayList<>();
    private boolean reversed = false;

    VideoCountPopup(DialogManager dialogManager, Context context, List<CountBean> countList,
                    int selectedIndex, Context appContext, VideoBack videoBack, IndexCallback callback) {
        super(context);
        this.dialogManager = dialogManager;
        this.sourceList = countList;
        this.selectedIndex = selectedIndex;
        this.appContext = appContext;
        this.videoBack = videoBack;
        this.callback = callback;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_video_count;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        // 初始化数据列表
        countList.clear();
        countList.addAll(sourceList);
        for (CountBean bean : countList) {
            bean.setSelect(false);
        }
        // selectedIndex must be within 0 and size minus 1, otherwise get throws and the popup
        // never finishes building; an empty list always throws here.
        countList.get(selectedIndex).setSelect(true);

        // 初始化UI组件
        daoIcon = findViewById(R.id.iv_dao);
        daoText = findViewById(R.id.tv_dao);
        findViewById(R.id.iv_dialogcountsclose).setOnClickListener(new VideoCountCloseListener(this));
        coverImage = findViewById(R.id.img);
        titleView = findViewById(R.id.title);
        episodeCountView = findViewById(R.id.totleNum);
        typeView = findViewById(R.id.type);
        typeView2 = findViewById(R.id.type2);
        descView = findViewById(R.id.desc);

        // 设置视频信息
        Glide.with(appContext)
                .load(videoBack.cover)
                .transform(new CenterCrop(), new RoundedCorners(DensityUtil.dp2px(appContext, 6.0F)))
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .into(coverImage);
        titleView.setText(videoBack.name);

        if (TextUtils.isEmpty(videoBack.desc)) {
            descView.B("暂无简介", false, null);
        } else {
            descView.B(videoBack.desc, false, null);
        }

        // totalEpisode is formatted with %s, so a value of 24 shows as 24集.
        episodeCountView.setText(String.format("%s集", videoBack.totalEpisode));

        // 设置分类标签
        if (TextUtils.isEmpty(videoBack.classify)) {
            typeView.setVisibility(View.GONE);
            typeView2.setVisibility(View.GONE);
        } else {
            typeView.setVisibility(View.VISIBLE);
            // ASCII commas are checked first, then full-width ones. Only the first two parts are
            // shown, so A,B,C shows A and B, and A, splits to just A and hides the second label.
            if (videoBack.classify.contains(",")) {
                String[] typeArr = videoBack.classify.split(",");
                typeView.setText(typeArr[0]);
                if (typeArr.length > 1) {
                    typeView2.setVisibility(View.VISIBLE);
                    typeView2.setText(typeArr[1]);
                } else {
                    typeView2.setVisibility(View.GONE);
                }
            } else if (videoBack.classify.contains("，")) {
                String[] typeArr = videoBack.classify.split("，");
                typeView.setText(typeArr[0]);
                if (typeArr.length > 1) {
                    typeView2.setVisibility(View.VISIBLE);
                    typeView2.setText(typeArr[1]);
                } else {
                    typeView2.setVisibility(View.GONE);
                }
            } else {
                typeView.setText(videoBack.classify);
            }
        }

        // 设置分集列表
        countRecycler = findViewById(R.id.dialogcountRecyclerview);
        countAdapter = new CountTabAdapter();
        countRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        countRecycler.setAdapter(countAdapter);
        // The adapter receives countList itself, so later reversals only need
        // notifyDataSetChanged.
        countAdapter.setNewInstance(countList);
        // Before any reversal, the grid order matches the source order, so selectedIndex is also
        // the grid position.
        countRecycler.scrollToPosition(selectedIndex);

        // 排序按钮
        findViewById(R.id.ll_dao).setOnClickListener(v -> toggleOrder());
    }

    /**
     * Each call reverses countList and scrolls to wherever the selected bean now sits; with 10
     * episodes and selectedIndex 2, it lands on position 7 after reversing and on 2 after
     * restoring. The label flips between 倒序 and 正序, and reversed records which order is showing.
     */
    private void toggleOrder() {
        if (reversed) {
            // 恢复正序
            Collections.reverse(countList);
            countAdapter.notifyDataSetChanged();
            countRecycler.scrollToPosition(countList.indexOf(sourceList.get(selectedIndex)));
            daoIcon.setImageResource(R.drawable.icon_count_dao);
            daoText.setText("倒序");
            reversed = false;
        } else {
            // 设置倒序
            Collections.reverse(countList);
            countAdapter.notifyDataSetChanged();
            countRecycler.scrollToPosition(countList.indexOf(sourceList.get(selectedIndex)));
            daoText.setText("正序");
            reversed = true;
        }
    }

    /**
     * 分集Tab适配器 - 内部类
     */
    class CountTabAdapter extends BaseQuickAdapter<CountBean, BaseViewHolder> {
        /**
         * Reference to the outer popup, so CountTabClickListener can reach callback, sourceList
         * and dismiss from the adapter.
         */
        final VideoCountPopup popup = VideoCountPopup.this;

        CountTabAdapter() {
            super(R.layout.item_dialog_count_tab_grid);
        }

        /**
         * Binds one cell: the title text, a lock badge when isLock, and the selected badge from
         * R.drawable.selected only for the selected bean. Each bind sets a fresh click listener
         * for that bean, so a recycled cell always reports its current item.
         */
        @Override
        public void convert(BaseViewHolder helper, CountBean item) {
            TextView typeTextView = helper.getView(R.id.tv_type);
            RelativeLayout layout = helper.getView(R.id.rl_type);
            ImageView iconImageView = helper.getView(R.id.iv_tag);
            typeTextView.setText(item.getTitle());

            if (item.isLock) {
                helper.getView(R.id.lock).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.lock).setVisibility(View.GONE);
            }

            if (item.isSelect) {
                iconImageView.setVisibility(View.VISIBLE);
                Glide.with(getContext()).asDrawable().load(R.drawable.selected).into(iconImageView);
            } else {
                iconImageView.setVisibility(View.GONE);
            }

            layout.setOnClickListener(new CountTabClickListener(this, item));
        }
    }
}
