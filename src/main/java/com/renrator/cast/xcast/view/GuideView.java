/*
 * A full-view overlay that spotlights a target view. It draws a large translucent accent circle,
 * two white rings and an optional icon centred on the target, plus title and subtitle text near
 * the top left. show() starts a per-frame loop that moves pulseOffset, recomputes the three radii
 * from the screen height and redraws, until hide() sets dismissed. The target's rectangle comes
 * from setTarget; without it the rectangle stays empty and the circles centre near the top-left
 * corner.
 */
package com.renrator.cast.xcast.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.renrator.cast.xcast.R;

import unnamed.BitmapUtil;
import unnamed.DisplayUtils;

public class GuideView extends View {

    private Bitmap icon;

    /**
     * The animation loop checks dismissed on every frame and stops once it is true.
     */
    private boolean showing;
    private boolean dismissed;

    private Rect targetRect;
    private View targetView;

    private Paint circlePaint;
    private TextPaint textPaint;

    /**
     * Radii are in pixels. As pulseOffset grows, all three shrink; the offset swings between about
     * 0 and 20 dp.
     */
    private int outerRadius, middleRadius, innerRadius, pulseOffset;
    private int viewWidth, viewHeight;

    private boolean pulsingOut;

    private String title, subtitle;
    private StaticLayout titleLayout, subtitleLayout;

    public GuideView(Context context) {
        this(context, null);
    }

    public GuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void initPaints(Context context){
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        targetRect = new Rect();
    }

    public void setIcon(int drawableRes) {
        VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), drawableRes, null);
        // Rasterises the vector drawable at its intrinsic size so onDraw can draw it as a Bitmap.
        this.icon = BitmapUtil.scaleDrawable(
                drawable,
                new BitmapUtil.Size(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
    }

    public GuideView setTarget(View targetView) {
        this.targetView = targetView;
        if (this.targetView != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The rectangle is read in a posted message rather than at once. onDraw reads
                    // targetRect on every frame, so the circles follow the rectangle captured
                    // last.
                    GuideView.this.targetView.getGlobalVisibleRect(targetRect);
                }
            });
        }
        return this;
    }

    public void show() {
        dismissed = false;
        showing = true;
        post(new Runnable() {
            @Override
            public void run() {
                // Each frame advances the pulse, redraws and posts itself again for the next
                // animation frame. After hide(), the next frame ends the loop without clearing
                // what was drawn.
                if (dismissed) {
                    removeCallbacks(this);
                    return;
                }
                removeCallbacks(this);
                updatePulse();
                invalidate();
                postOnAnimation(this);
            }
        });
    }

    public void hide() {
        dismissed = true;
        showing = false;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    private void updatePulse() {
        final int topPulse = DisplayUtils.dpToPx(getContext(), 20);
        if (pulsingOut) {
            // The offset grows one pixel per frame outward and shrinks two per frame inward, so
            // contracting takes half as long. Radii are recomputed before the direction flips, so
            // the offset can overshoot by a step. Example: starting at 0 and moving inward, the
            // first frame uses -2, then the direction flips outward.
            pulseOffset++;
        } else {
            pulseOffset -= 2;
        }
        updateRadii();
        if (pulseOffset >= topPulse) {
            pulsingOut = false;
        }
        if (pulseOffset <= 0) {
            pulsingOut = true;
        }
    }

    @Override
    protected void onMeasure(int mWidthMeasureSpec, int mHeightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(mWidthMeasureSpec);
        int heightMode = MeasureSpec.getMode(mHeightMeasureSpec);
        int widthSize, heightSize;
        int resultWidth = mWidthMeasureSpec, resultHeight = mHeightMeasureSpec;
        // A spec that is not exact becomes an exact one of the same size, so the view takes all
        // the space its parent offers. With an UNSPECIFIED spec, that size may be 0.
        if (widthMode != MeasureSpec.EXACTLY) {
            int desiredWidth = MeasureSpec.getSize(mWidthMeasureSpec);
            resultWidth = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY);
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            int desiredHeight = MeasureSpec.getSize(mHeightMeasureSpec);
            resultHeight = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);
        }
        widthSize = MeasureSpec.getSize(resultWidth);
        heightSize = MeasureSpec.getSize(resultHeight);
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Sets the radii before the first frame, even if show() has not started the loop.
        updateRadii();
    }

    private void updateRadii() {
        // Integer maths from the screen height, not the view size. Example: a 1920 px screen,
        // pulseOffset 0 and 20 dp = 60 px give outer 960, middle 160 and inner 100. At pulseOffset
        // 60 they are 930, 130 and 70.
        outerRadius = DisplayUtils.getScreenHeight(getContext()) / 2 - pulseOffset / 2;
        middleRadius = DisplayUtils.getScreenHeight(getContext()) / 12 - pulseOffset / 2;
        innerRadius = middleRadius - DisplayUtils.dpToPx(getContext(), 20);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing goes back to front: the accent circle first, then the rings, icon and text over
        // it.
        super.onDraw(canvas);
        drawHighlight(canvas);
        drawMiddleRing(canvas);
        drawInnerRing(canvas);
        drawIcon(canvas);
        drawText(canvas);
    }

    private void drawHighlight(Canvas canvas) {
        circlePaint.setColor(getResources().getColor(R.color.colorAccent));
        // setColor resets the alpha, so the alpha is set after it.
        circlePaint.setAlpha(242);
        // The centre is moved up by the status-bar height, the same shift drawIcon uses.
        canvas.drawCircle(
                targetRect.centerX(),
                targetRect.centerY() - DisplayUtils.getStatusBarHeight(getResources()),
                outerRadius,
                circlePaint);
    }

    private void drawMiddleRing(Canvas canvas) {
        circlePaint.setColor(Color.WHITE);
        circlePaint.setAlpha(128);
        canvas.drawCircle(
                targetRect.centerX(),
                targetRect.centerY() - DisplayUtils.getStatusBarHeight(getResources()),
                middleRadius,
                circlePaint);
    }

    private void drawInnerRing(Canvas canvas) {
        circlePaint.setColor(Color.WHITE);
        circlePaint.setAlpha(178);
        canvas.drawCircle(
                targetRect.centerX(),
                targetRect.centerY() - DisplayUtils.getStatusBarHeight(getResources()),
                innerRadius,
                circlePaint);
    }

    private void drawIcon(Canvas canvas) {
        if (icon != null && !icon.isRecycled()) {
            // The icon is centred on the same point as the circles; a recycled bitmap is skipped.
            canvas.drawBitmap(
                    icon,
                    targetRect.centerX() - (icon.getWidth() / 2),
                    targetRect.centerY() - (icon.getHeight() / 2) - DisplayUtils.getStatusBarHeight(getResources()),
                    null);
        }
    }

    private void drawText(Canvas canvas) {
        if (title != null) {
            drawTitle(canvas);
        }
        if (subtitle != null) {
            drawSubtitle(canvas);
        }
    }

    private void drawTitle(Canvas canvas) {
        textPaint.setColor(Color.WHITE);
        textPaint.setAlpha(255);
        textPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                16,
                getResources().getDisplayMetrics()));
        canvas.save();
        final float textY = DisplayUtils.dpToPx(getContext(), 92);
        canvas.translate(DisplayUtils.dpToPx(getContext(), 40), textY);
        // The layout is rebuilt on every frame. It wraps at the target's centre x and adds 5 dp
        // between lines.
        titleLayout = new StaticLayout(
                title,
                textPaint,
                targetRect.centerX(),
                Layout.Alignment.ALIGN_NORMAL,
                1.0f,
                DisplayUtils.dpToPx(getContext(), 5),
                true);
        titleLayout.draw(canvas);
        canvas.restore();
    }

    private void drawSubtitle(Canvas canvas) {
        textPaint.setColor(Color.WHITE);
        textPaint.setAlpha(229);
        canvas.save();
        // Sits below titleLayout from drawTitle in the same frame; with no title, 100 dp down.
        float textY = DisplayUtils.dpToPx(getContext(), 100) + (title != null ? titleLayout.getHeight() : 0);
        canvas.translate(DisplayUtils.dpToPx(getContext(), 40), textY);
        textPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                14,
                getResources().getDisplayMetrics()));
        subtitleLayout = new StaticLayout(
                subtitle, textPaint,
                targetRect.centerX(),
                Layout.Alignment.ALIGN_NORMAL,
                1.0f,
                DisplayUtils.dpToPx(getContext(), 5),
                true);
        subtitleLayout.draw(canvas);
        canvas.restore();
    }
}
