// Stand-in for XPopup's BasePopupView (com.lxj.xpopup, not served here): an overlay added to the
// current activity's decor view, holding getImplLayoutId() inflated in a container.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

/**
 * Shows by adding itself straight to the activity's decor view as a full-size overlay, and dismiss
 * removes it at once before calling onDismiss, unlike XPopup, which animates both. The container
 * built on the first show is kept across shows unless isDestroyOnDismiss drops it.
 */
public class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    private FrameLayout container;
    private int activityNavigationBarColor;
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            onBackPressed();
        }
    };

    public BasePopupView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
        setOnClickListener(v -> {
            if (Boolean.TRUE.equals(popupInfo.isDismissOnTouchOutside)) {
                dismiss();
            }
        });
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /** Where the content sits in the overlay; subclasses place it centre, bottom, side or full. */
    protected FrameLayout.LayoutParams getPopupLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    protected void onCreate() {
    }

    protected void onDismiss() {
    }

    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) (context instanceof Activity ? context : null);
    }

    public BasePopupView show() {
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("XPopup needs an Activity context");
        }
        if (getParent() != null) {
            return this;
        }
        if (container == null) {
            container = new FrameLayout(getContext()) {
                @Override
                protected void onMeasure(int widthSpec, int heightSpec) {
                    super.onMeasure(limit(widthSpec, popupInfo.maxWidth), limit(heightSpec, popupInfo.maxHeight));
                }
            };
            container.setClickable(true);
            LayoutParams params = getPopupLayoutParams();
            if (popupInfo.popupWidth > 0) {
                params.width = popupInfo.popupWidth;
            }
            if (popupInfo.popupHeight > 0) {
                params.height = popupInfo.popupHeight;
            }
            addView(container, params);
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), container, true);
            onCreate();
        }
        setBackgroundColor(Boolean.FALSE.equals(popupInfo.hasShadowBg) ? Color.TRANSPARENT : 0x7F000000);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (popupInfo.navigationBarColor != 0) {
            activityNavigationBarColor = activity.getWindow().getNavigationBarColor();
            activity.getWindow().setNavigationBarColor(popupInfo.navigationBarColor);
        }
        if (activity instanceof ComponentActivity) {
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backCallback);
        }
        requestFocus();
        return this;
    }

    public void dismiss() {
        if (getParent() == null) {
            return;
        }
        backCallback.remove();
        if (popupInfo.navigationBarColor != 0 && getActivity() != null) {
            getActivity().getWindow().setNavigationBarColor(activityNavigationBarColor);
        }
        ((ViewGroup) getParent()).removeView(this);
        if (popupInfo.isDestroyOnDismiss) {
            removeAllViews();
            container = null;
        }
        onDismiss();
    }

    private void onBackPressed() {
        if (Boolean.TRUE.equals(popupInfo.isDismissOnBackPressed)) {
            dismiss();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private static int limit(int spec, int max) {
        int mode = MeasureSpec.getMode(spec);
        // A max of zero or less leaves the spec alone; otherwise an oversized or unspecified size
        // is cut to max. For example, EXACTLY 900 with a max of 600 becomes EXACTLY 600, and
        // UNSPECIFIED becomes AT_MOST 600.
        if (max <= 0 || mode != MeasureSpec.UNSPECIFIED && MeasureSpec.getSize(spec) <= max) {
            return spec;
        }
        return MeasureSpec.makeMeasureSpec(max, mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
    }
}
