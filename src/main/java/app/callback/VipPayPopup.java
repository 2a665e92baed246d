/*
 * Shows a bottom popup that lists payment types for a VIP purchase and reports the one the user
 * picks. loadPayTypes resets the state and fetches a switch config, then fills payTypes from the
 * codes in infos and checks the first kept one. Tapping a row moves the check and selectedIndex.
 * The pay button closes the popup and hands payTypes.get(selectedIndex) to payListener.
 * showAtBottom dims the activity window to 0.5, and the dismiss listener puts it back to 1.
 * adapter, payTypes and selectedIndex are static, so every instance shares them.
 */
package app.callback;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.AppRepository;
import com.library.net.bean.PayTypeBean;
import com.library.net.bean.SwitchConfig;
import com.library.net.bean.VipListBack;

import app.helper.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class VipPayPopup extends PopupWindow {
    public Context          context;
    public View             contentView;
    public RecyclerView     recyclerView;
    public TextView         payButton;
    /**
     * Each constructor replaces this shared adapter. Row click handlers call
     * adapter.getItemPosition, so they look up positions in the most recently built popup's
     * adapter.
     */
    public static PayTypeAdapter adapter;
    public VipListBack vipListBack;
    /**
     * Holds the kept payment types in display order. loadPayTypes clears and refills it, and
     * selectedIndex indexes into it.
     */
    public static List<PayTypeBean> payTypes = new ArrayList<>();
    /**
     * Position of the checked type in payTypes. Each load resets it to 0, which matches the first
     * kept type being the checked one.
     */
    public static int selectedIndex = 0;

    public VipPayPopup(Context context) {
        super(context);
        this.context = context;
        contentView = View.inflate(context, R.layout.dialog_charge_vip, null);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        // A focusable popup receives key events such as back, which lets it close on back press.
        setFocusable(true);
        setOutsideTouchable(true);

        setContentView(contentView);

        ImageView closeButton = contentView.findViewById(R.id.iv_close);
        payButton = contentView.findViewById(R.id.tv_pay);
        recyclerView = contentView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PayTypeAdapter();
        recyclerView.setAdapter(adapter);
        closeButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first fires the dismiss listener, which restores the window alpha.
                // The range check means an empty list or a missing listener just closes the popup.
                dismiss();
                if (payListener != null && selectedIndex >= 0 && selectedIndex < payTypes.size()) {
                    payListener.onPayTypeChosen(payTypes.get(selectedIndex));
                }
            }
        });
        // Runs however the popup closes, whether by the close button, the pay button or an outside
        // touch, so the dimming from showAtBottom is undone.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                applyAlpha(VipPayPopup.this, 1f);
            }
        });
    }

    public static void applyAlpha(VipPayPopup popupWindow, float v) {
        popupWindow.setWindowAlpha(v);
    }

    public final void setWindowAlpha(float alpha) {
        // The constructor's context must be an Activity; any other Context fails this cast with
        // ClassCastException.
        Activity activity = (Activity) context;
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    /**
     * Builds the list from infos, keeping its order and skipping unsupported codes. For example,
     * infos {"APPLE","ALI","BAIHE"} with payAliEnabled true gives ALI (checked) and BAIHE; with it
     * false, only BAIHE (checked) remains.
     */
    public void loadPayTypes(VipListBack data, final String[] infos) {
        vipListBack = data;
        // The list is emptied and the button disabled until the config arrives, so the button
        // cannot be used while the request is pending.
        selectedIndex = 0;
        payTypes.clear();
        adapter.setList(payTypes);
        payButton.setEnabled(false);
        AppRepository.getInstance().getSwitchConfig2(new AppRepository.ResultCallback<SwitchConfig>() {
            @Override
            public void onSuccess(boolean isCache, SwitchConfig data) {
                payTypes.clear();
                for (int i = 0; i < infos.length; i++) {
                    if(infos[i].equals("APPLE")){
                        continue;
                    }
                    // ALI and WECHAT are kept only when the config enables them; APPLE is always
                    // skipped.
                    if(!data.payAliEnabled && infos[i].equals("ALI")){
                        continue;
                    }
                    if(!data.payWxEnabled && infos[i].equals("WECHAT")){
                        continue;
                    }
                    PayTypeBean payTypeBean = new PayTypeBean();
                    payTypeBean.setType(infos[i]);
                    // Only the first kept entry starts checked, matching selectedIndex 0.
                    if (payTypes.isEmpty()) {
                        payTypeBean.setChecked(true);
                    } else {
                        payTypeBean.setChecked(false);
                    }
                    payTypes.add(payTypeBean);
                }
                adapter.setList(payTypes);
                // The button is enabled only when at least one type survives the filtering.
                payButton.setEnabled(!payTypes.isEmpty());
            }

            @Override
            public void onError(Exception e) {
                // With no config, APPLE, ALI and WECHAT are all dropped. For example,
                // {"ALI","WECHAT","BAIHE_ALI"} leaves just BAIHE_ALI.
                payTypes.clear();
                for (int i = 0; i < infos.length; i++) {
                    if(infos[i].equals("APPLE")||infos[i].equals("ALI")||infos[i].equals("WECHAT")){
                        continue;
                    }
                    PayTypeBean payTypeBean = new PayTypeBean();
                    payTypeBean.setType(infos[i]);
                    if (payTypes.isEmpty()) {
                        payTypeBean.setChecked(true);
                    } else {
                        payTypeBean.setChecked(false);
                    }
                    payTypes.add(payTypeBean);
                }
                adapter.setList(payTypes);
                payButton.setEnabled(!payTypes.isEmpty());
            }
        }, true);
        // The price label is set right away, before the config callback runs; data.price fills the
        // %s.
        payButton.setText(String.format("¥ %s 立即支付", data.price));
    }

    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }

    public void showAtBottom(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // Dims the activity behind the popup to half opacity.
        setWindowAlpha(0.5f);
    }

    /**
     * When this is null, the pay button only closes the popup.
     */
    public PayListener payListener;

    public interface PayListener {
        void onPayTypeChosen(PayTypeBean payTypeBean);
    }

    /** The listener under the name ChargeVipActivity gives it: the chosen type arrives in onPay. */
    public interface PayTypeListener extends PayListener {
        void onPay(PayTypeBean payTypeBean);

        @Override
        default void onPayTypeChosen(PayTypeBean payTypeBean) {
            onPay(payTypeBean);
        }
    }

    /**
     * Binds each type code to an icon and label. Codes other than the five matched get no icon or
     * label set here.
     */
    public static class PayTypeAdapter extends BaseQuickAdapter<PayTypeBean, BaseViewHolder> {

        public PayTypeAdapter() {
            super(R.layout.item_paytype);
        }

        @Override
        public void convert(BaseViewHolder holder, final PayTypeBean payTypeBean) {
            LinearLayout llContent = holder.getView(R.id.ll_content);
            ImageView ivTag = holder.getView(R.id.iv_tag);
            TextView tvType = holder.getView(R.id.tv_type);
            ImageView ivCheck = holder.getView(R.id.iv_check);
            // The check mark's selected state follows the bean's checked flag.
            ivCheck.setSelected(payTypeBean.isChecked);
            if (payTypeBean.getType().equals("ALI")) {
                ivTag.setImageResource(R.drawable.icon_ali);
                tvType.setText("支付宝");
            } else if (payTypeBean.getType().equals("WECHAT")) {
                ivTag.setImageResource(R.drawable.icon_wechat);
                tvType.setText("微信支付");
            } else if (payTypeBean.getType().equals("BAIHE_ALI")) {
                ivTag.setImageResource(R.drawable.icon_ali);
                tvType.setText("百合支付宝");
            } else if (payTypeBean.getType().equals("BAIHE_WECHAT")) {
                ivTag.setImageResource(R.drawable.icon_wechat);
                tvType.setText("百合微信");
            }else  if (payTypeBean.getType().equals("BAIHE")) {
                ivTag.setImageResource(R.drawable.icon_baihe_pay);
                tvType.setText("百合支付");
            }
            llContent.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Tapping the row that is already selected changes nothing.
                    if (selectedIndex == adapter.getItemPosition(payTypeBean)) {
                        return;
                    }
                    // 否则,去全部置为不选中,然后选中点击的
                    for (int i = 0; i < payTypes.size(); i++) {
                        // Clears every flag so that exactly one row ends up checked.
                        payTypes.get(i).setChecked(false);
                    }
                    selectedIndex = adapter.getItemPosition(payTypeBean);
                    payTypeBean.setChecked(true);
                    // A full refresh redraws both the old and the new check marks.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
