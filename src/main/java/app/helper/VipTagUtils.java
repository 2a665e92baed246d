/*
 * Decides whether a video counts as VIP or free and renders the VIP tag. Ids are compared as
 * strings, some only after stripSPrefix removes a leading S. applyVipTag uses isVipVideo to show
 * or hide an ImageView tag, and the label functions turn classify text into the member label. Each
 * tag or badge decodes a fresh rounded VIP bitmap through createVipDrawable.
 */
package app.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.belrenix.ztdh.app.R;
import com.library.net.bean.CheckTypeBack;
import com.library.net.bean.VideoBack;
import com.library.net.bean.VideoModel;

import java.util.List;

public abstract class VipTagUtils {

    public static void applyVipTag(ImageView imageView, VideoBack videoBack) {
        // Cleared and hidden first so a reused view never keeps a tag from an earlier video.
        imageView.setImageDrawable(null);
        imageView.setVisibility(View.GONE);
        if (!isVipVideo(videoBack)) return;
        showVipTag(imageView);
    }

    public static void showTag(ImageView imageView, VideoBack videoBack) {
        applyVipTag(imageView, videoBack);
    }

    public static String getTypeLabel(VideoBack videoBack, List<CheckTypeBack.ChildrenDTO.ChildrenBean> types) {
        if (videoBack == null) return "";
        // For provider videos the label is the first matching child type's name, or the member
        // label when no child matches.
        if (isVipProvider(videoBack)) {
            String name = findVipChildName(types);
            return TextUtils.isEmpty(name) ? "会员" : name;
        }
        return replaceTypeLabel(videoBack.classify);
    }

    public static String getModelTypeLabel(VideoModel videoModel) {
        if (videoModel == null) return "";

        // Here source is numeric, and typeId is compared without stripping an S prefix.
        if (videoModel.getSource() == 3 && "4".equals(videoModel.getTypeId())) return "会员";
        return replaceTypeLabel(videoModel.getClassify());
    }

    public static String replaceTypeLabel(String label) {
        if (label == null) return "";
        // Every occurrence of the word is replaced, not just the first.
        return label.replace("擦边", "会员");
    }
    public static String findVipChildName(List<CheckTypeBack.ChildrenDTO.ChildrenBean> types) {
        if (types == null) return null;
        for (CheckTypeBack.ChildrenDTO.ChildrenBean child : types) {
            // Children without a name are skipped; the first child whose stripped provider type id
            // is 4 or stripped id is 168 supplies the name, trimmed.
            if (child == null || TextUtils.isEmpty(child.name)) continue;
            if ("4".equals(stripSPrefix(child.providerTypeId))
                    || "168".equals(stripSPrefix(child.id))) {
                return child.name.trim();
            }
        }
        return null;
    }

    public static boolean isVipProvider(VideoBack videoBack) {
        return "4".equals(stripSPrefix(videoBack.providerTypeId))
                || "4".equals(stripSPrefix(videoBack.typeId));
    }

    public static void setVipBadge(TextView badge) {
        Drawable drawable = createVipDrawable(badge.getContext());
        float density = badge.getResources().getDisplayMetrics().density;
        // Bounds must be set before setCompoundDrawablesRelative; the badge is 28 by 14 dp and
        // sits at the end side.
        drawable.setBounds(0, 0, (int) (density * 28), (int) (density * 14));

        badge.setCompoundDrawablePadding((int) (density * 4));
        badge.setCompoundDrawablesRelative(null, null, drawable, null);
        badge.setContentDescription("推荐，VIP会员专区，支持15秒试看");
    }

    public static String stripSPrefix(String id) {
        if (TextUtils.isEmpty(id)) return "";
        String value = id.trim();
        // After trimming, only one leading S is removed: " S4 " gives "4" and "SS4" gives "S4";
        // null or empty gives an empty string.
        return value.startsWith("S") ? value.substring(1) : value;
    }

    public static boolean isVipVideo(VideoBack videoBack) {
        if (videoBack == null) return false;
        // Unlike isVipProvider, these ids are not stripped, so a typeId of S4 alone does not count
        // as VIP here; labels match VIP by flag or name, ignoring case.
        if (videoBack.vipRequired || "4".equals(videoBack.typeId) || "4".equals(videoBack.providerTypeId)) return true;
        if (videoBack.labelList == null) return false;

        for (VideoBack.LabelListBean label : videoBack.labelList) {
            if (label == null) continue;
            if ("VIP".equalsIgnoreCase(label.flag) || "VIP".equalsIgnoreCase(label.name)) return true;
        }
        return false;
    }

    public static void showVipTag(ImageView imageView) {
        imageView.setImageDrawable(createVipDrawable(imageView.getContext()));
        imageView.setVisibility(View.VISIBLE);
        imageView.setContentDescription("VIP会员短剧");
    }
    public static boolean isFreeVideo(VideoBack videoBack) {
        if (videoBack == null) return false;
        // Source 2 or 3 is free. Otherwise typeId must be empty or start with S, and source must
        // be empty or 0: typeId S12 with source 0 is free, but 12 with source 0 is not.
        if ("2".equals(videoBack.source) || "3".equals(videoBack.source)) return true;

        return (videoBack.typeId == null || videoBack.typeId.isEmpty() || videoBack.typeId.startsWith("S"))
                && (videoBack.source == null || videoBack.source.isEmpty() || "0".equals(videoBack.source));
    }

    public static RoundedBitmapDrawable createVipDrawable(Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_tag_vip);
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        drawable.setCornerRadius(6 * context.getResources().getDisplayMetrics().density);
        return drawable;
    }
}
