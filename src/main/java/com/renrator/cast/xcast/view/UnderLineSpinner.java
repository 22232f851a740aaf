/*
 * Draws a horizontal underline across the bottom of an AppCompat spinner, on top of its normal
 * drawing. Color and stroke width come from XML attributes when the view is inflated, the paint is
 * built from them once, and the cached size decides where the line goes.
 */
package com.renrator.cast.xcast.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

import com.renrator.cast.xcast.R;

import unnamed.DisplayUtils;

public class UnderLineSpinner extends AppCompatSpinner {


    private Paint paint;
    private int viewWidth;
    private int viewHeight;
    private float underlineWidth;
    private int underlineColor;

    public UnderLineSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // readAttributes must come first because initPaint copies the color and width into the
        // paint.
        readAttributes(attrs);
        initPaint();
    }


    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.UnderLineAttr);
        // The defaults are the accent color and 1dp.
        underlineColor = a.getColor(R.styleable.UnderLineAttr_underline_color, getResources().getColor(R.color.colorAccent));
        underlineWidth = a.getDimension(R.styleable.UnderLineAttr_underline_width, DisplayUtils.dpToPx(getContext(),1));
        // The TypedArray goes back to the pool only after both values are read from it.
        a.recycle();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setColor(underlineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(underlineWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached here so onDraw can place the line without measuring; before the first size change
        // both are 0 and the line has no length.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line runs the full width at y equal to the height, the bottom edge of the view.
        canvas.drawLine(0,viewHeight,viewWidth,viewHeight,paint);
    }
}
