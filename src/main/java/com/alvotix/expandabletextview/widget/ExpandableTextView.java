package com.alvotix.expandabletextview.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text that shows at most a few lines ("zoom rows") with an expand label (and optional arrow
 * drawable) at the end of the last line when it is longer; a tap expands it fully with a collapse
 * label, another tap folds it again. Set the content with setText or setContent; B is the
 * obfuscated name some callers use for setContent. An ExpandableButton, if one is given, is shown
 * only while the text is longer than the collapsed lines and toggles it.
 */
public class ExpandableTextView extends TextView {
    private static final String ELLIPSIS = "\u2026 ";

    private CharSequence content;           // no initialiser: TextView's constructor sets it through setText
    private boolean rendering;
    private boolean ready;
    private int zoomRows = 3;
    private boolean expanded;
    private String expandText = "展开";
    private String collapseText = "收起";
    private int expandDrawableRes;
    private int collapseDrawableRes;
    private int labelTextSizeSp;
    private int labelColor = 0xFFF4D34E;
    private boolean overflow;
    private ExpandableButton button;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ready = true;
        setOnClickListener(v -> {
            if (overflow) {
                toggle();
            }
        });
        render();
    }

    /** Sets the text, whether it starts expanded, and an optional external expand button. */
    public void setContent(CharSequence text, boolean expanded, ExpandableButton button) {
        this.expanded = expanded;
        this.button = button;
        if (button != null) {
            button.reset();
            button.getView().setOnClickListener(v -> toggle());
        }
        setText(text);
    }

    /** Obfuscated alias of {@link #setContent}. */
    public void B(CharSequence text, boolean expanded, ExpandableButton button) {
        setContent(text, expanded, button);
    }

    /** Lines shown while collapsed. */
    public void setDescZoomRows(int rows) {
        zoomRows = Math.max(1, rows);
        render();
    }

    /** Labels shown after the text while collapsed and while expanded; empty means none. */
    public void setExpandText(String expand, String collapse) {
        expandText = expand == null ? "" : expand;
        collapseText = collapse == null ? "" : collapse;
        render();
    }

    /** Drawables shown after the labels while collapsed and while expanded; 0 means none. */
    public void setExpandTextDrawable(int expandRes, int collapseRes) {
        expandDrawableRes = expandRes;
        collapseDrawableRes = collapseRes;
        render();
    }

    /** Text size of the labels in sp; 0 keeps the text size. */
    public void setExpandTextSize(int sp) {
        labelTextSizeSp = sp;
        render();
    }

    public void toggle() {
        expanded = !expanded;
        if (button != null) {
            button.toggleExpand();
        }
        render();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!rendering) {
            content = text == null ? "" : text;
        }
        super.setText(text, type);
        if (!rendering && ready) {
            render();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            post(this::render);
        }
    }

    private void render() {
        if (!ready || content == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        CharSequence shown = content;
        overflow = false;
        if (width > 0) {
            Layout layout = new StaticLayout(content, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), false);
            overflow = layout.getLineCount() > zoomRows;
            if (overflow && expanded) {
                shown = new SpannableStringBuilder(content).append(" ").append(label(collapseText, collapseDrawableRes));
            } else if (overflow) {
                CharSequence suffix = new SpannableStringBuilder(ELLIPSIS).append(label(expandText, expandDrawableRes));
                int lineStart = layout.getLineStart(zoomRows - 1);
                int end = layout.getLineEnd(zoomRows - 1);
                float suffixWidth = getPaint().measureText(suffix.toString()) + getTextSize();
                while (end > lineStart && getPaint().measureText(content, lineStart, end) + suffixWidth > width) {
                    end--;
                }
                while (end > lineStart && content.charAt(end - 1) == '\n') {
                    end--;
                }
                shown = new SpannableStringBuilder(content, 0, end).append(suffix);
            }
        }
        if (button != null) {
            button.setVisible(overflow);
        }
        setMaxLines(overflow && !expanded ? zoomRows : Integer.MAX_VALUE);
        setEllipsize(overflow && !expanded ? TextUtils.TruncateAt.END : null);
        rendering = true;
        super.setText(shown, BufferType.SPANNABLE);
        rendering = false;
    }

    private CharSequence label(String text, int drawableRes) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        if (drawableRes != 0) {
            Drawable d = getContext().getDrawable(drawableRes);
            if (d != null) {
                int h = (int) getTextSize();
                int w = d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
                        ? h * d.getIntrinsicWidth() / d.getIntrinsicHeight() : h;
                d.setBounds(0, 0, w, h);
                int at = sb.length();
                sb.append(" ");
                sb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), at, at + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (sb.length() > 0) {
            sb.setSpan(new ForegroundColorSpan(labelColor), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (labelTextSizeSp > 0) {
                sb.setSpan(new AbsoluteSizeSpan(labelTextSizeSp, true), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sb;
    }
}
