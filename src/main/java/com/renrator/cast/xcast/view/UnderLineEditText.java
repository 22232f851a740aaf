/*
 * An EditText that draws one straight line across its full width at its bottom edge. Colour and
 * stroke width come from UnderLineAttr, with colorAccent and 1 dp as defaults.
 */
package com.renrator.cast.xcast.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.renrator.cast.xcast.R;

import unnamed.DisplayUtils;

public class UnderLineEditText extends AppCompatEditText {

    private Paint linePaint;
    private int lineY;
    private int lineWidth;

    public UnderLineEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnderLineEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(attrs);
    }

    private void initPaint(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.UnderLineAttr);
        int color = array.getColor(R.styleable.UnderLineAttr_underline_color, getResources().getColor(R.color.colorAccent));
        // The stroke width is a dimension in pixels; the 1 dp default applies when it is absent.
        int strokeWidth = array.getDimensionPixelSize(R.styleable.UnderLineAttr_underline_width, DisplayUtils.dpToPx(getContext(), 1.0f));
        array.recycle();
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        linePaint.setColor(color);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached on each size change and read by onDraw. lineY equals the height, so the stroke is
        // centred on the bottom edge.
        lineY = getMeasuredHeight();
        lineWidth = getMeasuredWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line is drawn after super, so it sits over the text and background.
        canvas.drawLine(0, lineY, lineWidth, lineY, linePaint);
    }
}
