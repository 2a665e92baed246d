/*
 * Shows a sign-in reward dialog with two grids of the same item layout: a four-column grid of day
 * rewards on top and a three-column grid of coin rewards below. Before the view is created, the
 * caller must set context, topData and bottomData; onCreateView only reads them. The dialog cannot
 * be closed by touching outside it or by going back. Both the close image and the sign button only
 * dismiss it. The two inner adapters style each SignListBack item by its type field.
 */
package com.belrenix.ztdh.app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.BaseDialogFragmentCompat;
import com.library.net.bean.SignListBack;

import org.jetbrains.annotations.NotNull;

import app.helper.OnSingleClickListener;

import java.util.List;

public class SignInDialog extends BaseDialogFragmentCompat {
    public String logTag = "SignInDialog";
    /**
     * Used only as the context of the two GridLayoutManagers. This class never assigns it, so it
     * has to be set before the view is created.
     */
    public Context context;
    public RecyclerView topRecyclerView, bottomRecyclerView;
    public SignCoinAdapter bottomAdapter;
    public SignDayTagAdapter topAdapter;
    /**
     * Raw lists that are handed to the adapters through setList. Their elements are read as
     * SignListBack inside convert, so any other element type fails when a cell is bound.
     */
    public List topData, bottomData;
    public ImageView closeImage;
    public TextView signButton;
    public LinearLayout buttonLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature has to be requested before the dialog's content is set, which is why
        // this runs first in onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //点击周围触摸区域不消失
        getDialog().setCanceledOnTouchOutside(false);

        //设置不可取消，点击其他地方不会消失
        setCancelable(false);
        // Cancelling is turned off on the fragment and on its Dialog. Back presses and outside
        // touches therefore leave it open, and only the two click handlers below close it.
        getDialog().setCancelable(false);
        //去掉黑色边框
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View rootView = inflater.inflate(R.layout.dialog_signin, container);
        closeImage = rootView.findViewById(R.id.iv_close);
        signButton = rootView.findViewById(R.id.tv_signin);
        topRecyclerView = rootView.findViewById(R.id.topRecyvlerview);
        bottomRecyclerView = rootView.findViewById(R.id.bottomRecyclerview);
        buttonLayout = rootView.findViewById(R.id.ll_button);

        // With four columns, seven day items are laid out as a row of four followed by a row of
        // three.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        topRecyclerView.setLayoutManager(layoutManager);
        topAdapter = new SignDayTagAdapter();
        topRecyclerView.setAdapter(topAdapter);
        topAdapter.setList(topData);


        // The coin grid uses three columns, so six items fill two full rows.
        GridLayoutManager layoutManager1 = new GridLayoutManager(context, 3);
        bottomRecyclerView.setLayoutManager(layoutManager1);
        bottomAdapter = new SignCoinAdapter();
        bottomRecyclerView.setAdapter(bottomAdapter);
        bottomAdapter.setList(bottomData);

        closeImage = rootView.findViewById(R.id.iv_close);
        closeImage.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });

        // The sign button only dismisses the dialog. No sign-in request is made anywhere in this
        // class.
        signButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Adapter for Signin Dialog topList
     */
    public class SignDayTagAdapter extends BaseQuickAdapter<SignListBack, BaseViewHolder> {

        /**
         * Both adapters inflate item_signin and differ only in how they set the icon.
         */
        public SignDayTagAdapter() {
            super(R.layout.item_signin);
        }

        @Override
        public void convert(@NotNull BaseViewHolder helper, @Nullable SignListBack item) {
            LinearLayout linearLayout = helper.getView(R.id.ll_content);
            TextView text1 = helper.getView(R.id.tv_count);
            TextView text2 = helper.getView(R.id.tv_days);
            ImageView imageView = helper.getView(R.id.iv_image);
            text1.setText(item.rewardNum + "");
            // The day label wraps the item's number as "第N天", meaning day N.
            text2.setText("第" + item.number + "天");
            imageView.setImageResource(R.drawable.icon_money_tag);
            if (item.type == 1) {
                linearLayout.setBackgroundResource(R.drawable.shape_r8_ffefe7);
                text1.setTextColor(Color.parseColor("#FF93A2"));
            } else {
                if (item.type == 2) {
                    linearLayout.setBackgroundResource(R.drawable.shape_r8_appred);
                    text1.setTextColor(Color.WHITE);
                } else {
                    linearLayout.setBackgroundResource(R.drawable.shape_r8_ffefe7);
                    text1.setTextColor(Color.parseColor("#F4D34E"));
                }
            }
        }
    }

    /**
     * Adapter for Signin Dialog bottomList
     */
    public class SignCoinAdapter extends BaseQuickAdapter<SignListBack, BaseViewHolder> {

        public SignCoinAdapter() {
            super(R.layout.item_signin);
        }

        @Override
        public void convert(@NotNull BaseViewHolder helper, @Nullable SignListBack item) {
            LinearLayout linearLayout = helper.getView(R.id.ll_content);
            TextView text1 = helper.getView(R.id.tv_count);
            TextView text2 = helper.getView(R.id.tv_days);
            ImageView imageView = helper.getView(R.id.iv_image);
            text1.setText(item.rewardNum + "");
            text2.setText("第" + item.number + "天");
            if (item.type == 1) {
                linearLayout.setBackgroundResource(R.drawable.shape_r8_ffefe7);
                text1.setTextColor(Color.parseColor("#FF93A2"));
                imageView.setImageResource(R.drawable.icon_graycoin);
            } else {
                if (item.type == 2) {
                    linearLayout.setBackgroundResource(R.drawable.shape_r8_appred);
                    text1.setTextColor(Color.WHITE);
                    imageView.setImageResource(R.drawable.icon_goldcoin);
                } else {
                    linearLayout.setBackgroundResource(R.drawable.shape_r8_ffefe7);
                    text1.setTextColor(Color.parseColor("#F4D34E"));
                    imageView.setImageResource(R.drawable.icon_goldcoin);
                }
            }
        }
    }

}
