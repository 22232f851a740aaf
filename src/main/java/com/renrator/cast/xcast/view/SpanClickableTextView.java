/*
 * A TextView that turns the first %s placeholder in its text into a clickable span showing
 * spanText. The span takes its colour and underline from the span_color and span_underline
 * attributes. The listener passed to setOnClickListener fires only for taps on that span.
 */
package com.renrator.cast.xcast.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import com.renrator.cast.xcast.R;

public class SpanClickableTextView extends AppCompatTextView {

    private OnClickListener clickListener;
    private int spanColor;
    private boolean underlined;
    private String spanText;

    public SpanClickableTextView(Context context) {
        // This constructor reads no attributes and applies no span until setSpanText is called.
        super(context);
    }

    public SpanClickableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpanClickableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SpanClickableTextView, defStyleAttr, 0);
        spanText = array.getString(R.styleable.SpanClickableTextView_span_text);
        spanColor = array.getColor(R.styleable.SpanClickableTextView_span_color, getCurrentTextColor());
        underlined = array.getBoolean(R.styleable.SpanClickableTextView_span_underline, false);
        array.recycle();
        applySpan();
    }

    public void setSpanText(String text) {
        spanText = text;
        applySpan();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener is not passed to super, so the view keeps no click listener of its own;
        // only the span calls this one.
        clickListener = listener;
    }

    private void fireSpanClick() {
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    private void applySpan() {
        if (getText() == null || spanText == null) {
            return;
        }

        final String regex = "%s";
        // A percent sign has no special meaning in a regex, so this splits on the literal %s, at
        // most once. Example: "Read %s" with spanText "Terms" gives ["Read ", ""] and renders
        // "Read Terms" with Terms clickable. A later %s stays in segments[1] as plain text. Text
        // without a placeholder, including text an earlier call already replaced, is left
        // unchanged.
        String[] segments = getText().toString().split(regex, 2);
        if (segments.length < 2) {
            return;
        }

        setText(segments[0]);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(this.spanText);
        spanBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                fireSpanClick();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(underlined);
                ds.setColor(spanColor);
            }
        }, 0, spanBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        append(spanBuilder);
        append(segments[1]);
        // LinkMovementMethod routes taps to the ClickableSpan. The transparent highlight keeps the
        // span untinted while pressed, and the long-click listener consumes long presses.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }
}
