/*
 * Binds a list of VideoModel items to ViewPager pages, one page per item, and inflates
 * video_item_tik_tok only when no detached page is waiting for reuse. destroyItem parks a removed
 * page in recycledViews, and instantiateItem takes the oldest parked page back, finding its
 * widgets again through the ViewHolder stored as the view's tag. Ad items get only the ad
 * container and a spinning loading view. Content items get a thumbnail, texts, tags and a ranking
 * strip filled from the model. The object handed to the pager is the page view itself, which
 * isViewFromObject relies on.
 */
package com.belrenix.ztdh.app.video;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.belrenix.ztdh.app.R;
import com.alvotix.expandabletextview.widget.ExpandableTextView;
import com.library.net.bean.VideoModel;
import com.library.net.view.DYLoadingView;

import app.helper.VideoEntryHelper;
import app.helper.VipTagUtils;

import ad.AdManager;

import java.util.ArrayList;
import java.util.List;

public class Tiktok2Adapter extends PagerAdapter {
    /**
     * Raw list whose elements are cast to VideoModel on each bind; a null list reports zero pages.
     */
    public List videoList;
    /**
     * Detached pages waiting for reuse, taken back in first-in first-out order.
     */
    public List recycledViews = new ArrayList<>();
    /**
     * Copied into each content page's TikTokView at bind time, so a new message reaches a page
     * only when that page is next instantiated.
     */
    public String vipMessage = "";

    // 布局复用利器 ViewHolder
    public static class ViewHolder {
        /**
         * Adapter position of the item most recently bound into this page, rewritten on every
         * instantiateItem.
         */
        public int position;
        public FrameLayout container;
        public TikTokView  tikTokView;
        public View zanLayout;
        public ImageView zanIcon;
        public TextView zanCount;
        public View collectLayout;
        public ImageView collectIcon;
        public TextView collectCount;
        public View forwardLayout;
        public ImageView forwardIcon;
        public TextView forwardCount;
        public TextView title;
        public TextView filings;
        public ExpandableTextView description;
        public TextView moreText;
        public TextView totalEpisode;
        public TextView primaryTag;
        public TextView secondaryTag;
        public View hotLayout;
        public TextView hotText;
        public ImageView listTypeIcon;
        public TextView listTitle;
        public ImageView rowIcon;
        public FrameLayout adContent;
        public FrameLayout adFrame;
        public DYLoadingView loadingView;
        public View scrollTip;

        /**
         * The action-bar and text widgets are looked up inside tikTokView, while the ad views,
         * loading view and scroll tip are looked up on the page root. The holder then tags the
         * root so a recycled page yields the same holder through getTag.
         */
        public ViewHolder(View view) {
            tikTokView = view.findViewById(R.id.tiktok_View);
            container = view.findViewById(R.id.container);
            zanLayout = tikTokView.findViewById(R.id.rlZan);
            zanIcon = tikTokView.findViewById(R.id.iv_zan);
            zanCount = tikTokView.findViewById(R.id.tv_zan_count);
            collectLayout = tikTokView.findViewById(R.id.rlCollect);
            collectIcon = tikTokView.findViewById(R.id.iv_collect);
            collectCount = tikTokView.findViewById(R.id.tv_collect_count);
            forwardLayout = tikTokView.findViewById(R.id.rlForward);
            forwardIcon = tikTokView.findViewById(R.id.iv_forward);
            forwardCount = tikTokView.findViewById(R.id.tv_forward_count);
            title = tikTokView.findViewById(R.id.tv_title);
            filings = tikTokView.findViewById(R.id.beian);
            totalEpisode = tikTokView.findViewById(R.id.totleNum);
            primaryTag = tikTokView.findViewById(R.id.type);
            secondaryTag = tikTokView.findViewById(R.id.type2);
            description = tikTokView.findViewById(R.id.tv_desc);
            moreText = tikTokView.findViewById(R.id.tv_more);
            hotLayout = tikTokView.findViewById(R.id.hotLl);
            hotText = tikTokView.findViewById(R.id.hotTv);
            listTypeIcon = tikTokView.findViewById(R.id.videoListTypeIv);
            listTitle = tikTokView.findViewById(R.id.videoListTitle);
            rowIcon = tikTokView.findViewById(R.id.row);
            adFrame = view.findViewById(R.id.adFrame);
            loadingView = view.findViewById(R.id.dyLoading);
            adContent = view.findViewById(R.id.adContent);
            scrollTip = view.findViewById(R.id.scrollTip);
            view.setTag(this);
        }
    }

    public Tiktok2Adapter(List videoList) {
        this.videoList = videoList;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The pager passes back the object instantiateItem returned, which is the page view.
        View view = (View) object;
        container.removeView(view);
        VideoModel videoModel = (VideoModel) videoList.get(position);
        // The view is parked for reuse instead of dropped, and its old content stays until the
        // next bind overwrites it.
        recycledViews.add(view);
    }


    @Override
    public int getCount() {
        return videoList == null ? 0 : videoList.size();
    }

    public void setVipMessage(String message) {
        vipMessage = message == null ? "" : message;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        View view =null;
        // Reuse takes the oldest parked page; with none parked, view stays null and a fresh layout
        // is inflated below.
        if (recycledViews.size() > 0) {
            view = (View) recycledViews.get(0);
            recycledViews.remove(0);
        }

        ViewHolder holder;
        if (view == null) {
            // attachToRoot is false because the page is added to the container explicitly at the
            // end of this method.
            view = LayoutInflater.from(context).inflate(R.layout.video_item_tik_tok, container, false);
            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        VideoModel videoModel = (VideoModel) videoList.get(position);
        holder.position = position;
        // Because pages are reused, each branch sets the visibility of the views it governs so
        // nothing from the previous item shows through.
        if (videoModel.isAd()) {
            holder.adContent.setVisibility(View.VISIBLE);
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.scrollTip.setVisibility(View.INVISIBLE);
            holder.tikTokView.setVisibility(View.GONE);
            holder.loadingView.startLoading();
        } else {
            // Called once per content page instantiated, which with a ViewPager includes
            // neighbouring pages created before they are on screen.
            AdManager.getInstance().onContentItemShown();
            holder.adContent.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.GONE);
            holder.loadingView.stopLoading();
            holder.tikTokView.setVisibility(View.VISIBLE);

            holder.tikTokView.setThumb(videoModel.getThumb());
            holder.tikTokView.setVipMessage(vipMessage);
            holder.title.setText(videoModel.getTitle());
            // A null or empty description is passed on as an empty string.
            holder.description.B(TextUtils.isEmpty(videoModel.getDesc()) ? "" : videoModel.getDesc(), false, null);

            holder.totalEpisode.setText(videoModel.getTotalEpisode() + "集");
            String typeLabel = VipTagUtils.getModelTypeLabel(videoModel);
            if (TextUtils.isEmpty(typeLabel)) {
                holder.primaryTag.setVisibility(View.GONE);
                holder.secondaryTag.setVisibility(View.GONE);
            } else {
                // A label like "A,B,C" shows A and B and drops anything after the second comma; a
                // single value hides the secondary tag.
                String[] tagA = typeLabel.split(",");
                holder.primaryTag.setVisibility(View.VISIBLE);
                holder.primaryTag.setText(tagA[0]);
                if(tagA.length > 1) {
                    holder.secondaryTag.setVisibility(View.VISIBLE);
                    holder.secondaryTag.setText(tagA[1]);
                } else {
                    holder.secondaryTag.setVisibility(View.GONE);
                }
            }

            holder.filings.setText(videoModel.getFilings());

            // List type 0 is the hot ranking: the rank comes straight from getRank and the heat
            // value goes through VideoEntryHelper.formatCount.
            if (videoModel.getListType() == 0) {
                holder.hotLayout.setVisibility(View.VISIBLE);
                holder.listTypeIcon.setImageResource(R.drawable.ic_phb_hot);
                holder.listTitle.setText("实时热榜");
                holder.rowIcon.setImageResource(R.drawable.ic_hot_right_row);
                holder.hotText.setTextColor(Color.parseColor("#FF8D00"));
                holder.hotText.setText("TOP" + videoModel.getRank() + " | 热度值" + VideoEntryHelper.formatCount(videoModel.getHotNum()));

            } else if (videoModel.getListType() == 1) {
                holder.hotLayout.setVisibility(View.VISIBLE);
                holder.listTypeIcon.setImageResource(R.drawable.ic_search_new);
                holder.listTitle.setText("口碑榜");
                holder.rowIcon.setImageResource(R.drawable.ic_hot_right_row_gr);
                holder.hotText.setTextColor(Color.parseColor("#069E53"));
                // This ranking uses the zero-based index, so index 0 shows as TOP1, followed by
                // the raw hotNum as a collect count.
                holder.hotText.setText("TOP" + (videoModel.getIndex() + 1) + " | " + videoModel.getHotNum() + "人收藏");
            } else {
                // Any other list type hides the ranking strip, which a reused page may still show
                // from an earlier item.
                holder.hotLayout.setVisibility(View.GONE);
            }


        }


        // The page is added only after binding, and the same view is returned as the key object.
        container.addView(view);
        return view;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
