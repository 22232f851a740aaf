// Stand-in for the PageIndicatorView library: a plain view drawing one dot per page of a
// ViewPager in a row, the selected page's dot in another colour, without animation.
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.rd.draw.data.Indicator;
import com.rd.draw.data.Orientation;

/**
 * Page indicator. The state (count, selected page, sizes, colours) is kept in an
 * {@link Indicator}; the dots follow the pager's selected page, and with a dynamic count also
 * the number of pages of its adapter.
 */
public class PageIndicatorView extends View {
    private final Indicator indicator = new Indicator();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private boolean dynamicCount;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        indicator.setRadius(Math.round(4 * density));
        indicator.setPadding(Math.round(8 * density));
        indicator.setSelectedColor(0xFF2196F3);
        indicator.setUnselectedColor(0xFFBDBDBD);
    }

    /**
     * Shows the pages of the pager: takes its page count and current page and follows its page
     * changes.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        PagerAdapter adapter = pager.getAdapter();
        if (adapter != null) {
            setCount(adapter.getCount());
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (dynamicCount && viewPager != null && viewPager.getAdapter() != null) {
                        setCount(viewPager.getAdapter().getCount());
                    }
                }
            });
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelected(position);
            }
        });
        setSelected(pager.getCurrentItem());
    }

    /**
     * The duration is kept but never read, because these dots never animate.
     */
    public void setAnimationDuration(long duration) {
        indicator.setAnimationDuration(duration);
    }

    /**
     * With true, the number of dots follows changes of the pager adapter's page count.
     */
    public void setDynamicCount(boolean dynamicCount) {
        this.dynamicCount = dynamicCount;
    }

    public void setOrientation(Orientation orientation) {
        indicator.setOrientation(orientation);
        requestLayout();
    }

    public void setSelected(int position) {
        indicator.setSelectedPosition(position);
        invalidate();
    }

    /**
     * The factor is kept but never drawn, so every dot here has the same radius.
     */
    public void setScaleFactor(float factor) {
        indicator.setScaleFactor(factor);
    }

    private void setCount(int count) {
        indicator.setCount(count);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = indicator.getCount();
        int diameter = indicator.getRadius() * 2;
        int width = count * diameter + Math.max(0, count - 1) * indicator.getPadding()
                + getPaddingLeft() + getPaddingRight();
        int height = diameter + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int radius = indicator.getRadius();
        int step = radius * 2 + indicator.getPadding();
        float y = getPaddingTop() + radius;
        for (int i = 0; i < indicator.getCount(); i++) {
            paint.setColor(i == indicator.getSelectedPosition()
                    ? indicator.getSelectedColor() : indicator.getUnselectedColor());
            // Dots always run left to right from the left padding, unlike the library, which can
            // also lay them out right to left.
            canvas.drawCircle(getPaddingLeft() + radius + i * step, y, radius, paint);
        }
    }
}
