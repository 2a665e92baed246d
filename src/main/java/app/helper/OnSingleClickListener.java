/*
 * Forwards a click to onSingleClick only when more than 1200 ms have passed since the last
 * forwarded click; the first click always passes.
 */
package app.helper;

import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {
    public long lastClickTime;

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        if (System.currentTimeMillis() - lastClickTime > 1200) {
            lastClickTime = System.currentTimeMillis();
            onSingleClick(v);
        }
    }
}
