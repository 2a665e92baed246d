package com.belrenix.ztdh.app.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable text range that runs the given listener. It draws nothing itself (no link colour,
 * no underline), so the text keeps the colour its other spans give it.
 */
public class IntentSpan extends ClickableSpan {

    private final View.OnClickListener listener;

    public IntentSpan(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        listener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
    }
}
