/*
 * EditText still handles focus, the keyboard and editing, but onDraw never calls super, so the
 * usual text is not drawn and the boxes replace it. The length filter keeps the text at or under
 * CODE_LENGTH, so there is never more text than boxes. The watcher redraws after each change and,
 * whenever the text reaches full length, calls the listener, again after any delete and retype.
 */
package com.belrenix.ztdh.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Verification-code input: CODE_LENGTH digit boxes drawn side by side, the typed digits centred in
 * them and the box of the next digit highlighted. When the last digit is typed the
 * OnTextFinishListener gets the code and its length.
 */
public class CodeEditText extends EditText {
    public static final int CODE_LENGTH = 6;

    public interface OnTextFinishListener {
        void onTextFinish(CharSequence text, int length);
    }

    private OnTextFinishListener onTextFinishListener;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint digitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();

    public CodeEditText(Context context) {
        this(context, null);
    }

    public CodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        // The cursor and the default background are turned off because onDraw draws everything
        // that shows.
        setCursorVisible(false);
        setBackground(null);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(1.5f * density);
        digitPaint.setTextAlign(Paint.Align.CENTER);
        digitPaint.setTextSize(22 * getResources().getDisplayMetrics().scaledDensity);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                invalidate();
                // A listener set after the code is already complete is not called until the text
                // changes again.
                if (s.length() == CODE_LENGTH && onTextFinishListener != null) {
                    onTextFinishListener.onTextFinish(s.toString(), s.length());
                }
            }
        });
    }

    public void setOnTextFinishListener(OnTextFinishListener listener) {
        onTextFinishListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float gap = 8 * density;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Box side: the width left after the five gaps, split six ways and capped by the inner
        // height. For example, width 400 at density 2 gives gap 16 and a side of (400 - 80) / 6,
        // about 53.3.
        float size = Math.min((width - gap * (CODE_LENGTH - 1)) / CODE_LENGTH, getHeight() - getPaddingTop() - getPaddingBottom());
        // Splits any width the boxes and gaps don't use equally on both sides, so the row is
        // centred.
        float left = getPaddingLeft() + (width - size * CODE_LENGTH - gap * (CODE_LENGTH - 1)) / 2;
        // Centred on the full view height, so top and bottom padding only limit the size.
        float top = (getHeight() - size) / 2;
        CharSequence text = getText();
        int length = text == null ? 0 : text.length();
        digitPaint.setColor(getCurrentTextColor());
        Paint.FontMetrics fm = digitPaint.getFontMetrics();
        for (int i = 0; i < CODE_LENGTH; i++) {
            box.set(left, top, left + size, top + size);
            // Box index equal to the text length is the next empty one; with all six digits typed
            // no index matches, so no box is highlighted.
            boxPaint.setColor(i == length && isFocused() ? 0xFFFF4D3D : 0xFF4A4A4A);
            canvas.drawRoundRect(box, 6 * density, 6 * density, boxPaint);
            if (i < length) {
                // The ascent is negative, so subtracting half of ascent plus descent from the
                // centre puts the glyph's baseline where the digit appears vertically centred.
                canvas.drawText(text, i, i + 1, box.centerX(), box.centerY() - (fm.ascent + fm.descent) / 2, digitPaint);
            }
            left += size + gap;
        }
    }
}
