/*
 * Draws a vertical seek bar and lets the user drag it. onDraw paints a thin track, a fill rising
 * from the bottom and a round thumb whose diameter is the view width, all from the shared progress
 * and max fields and one reused paint. The track spans from half the width below the top to half
 * the width above the bottom, so the thumb stays inside the view at 0 and at max. A drag that
 * starts on that span turns the finger's height into a new progress and reports start, each change
 * and stop to the listener.
 */
package com.renrator.cast.xcast.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renrator.cast.xcast.R;

import unnamed.DisplayUtils;

public class VerticalProgressBar extends View {

    /**
     * One paint serves all three layers; each draw step sets the color it needs before drawing.
     */
    private Paint paint;
    private int progressColor;
    private int backgroundColor;
    private int thumbColor;
    private int progressWidth;
    private int cornerRadius;
    private int max;
    private int progress;

    public void setOnSeekChangeListener(OnSeekChangeListener onSeekChangeListener) {
        this.seekListener = onSeekChangeListener;
    }

    private OnSeekChangeListener seekListener;

    public VerticalProgressBar(Context context) {
        this(context, null);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(attrs);

    }

    private void readAttributes(AttributeSet attrs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.VerticalProgressBar);
        progressColor = a.getColor(R.styleable.VerticalProgressBar_vpb_progressColor,0xFF00FF00);
        backgroundColor = a.getColor(R.styleable.VerticalProgressBar_vpb_backgroundColor,Color.GRAY);
        thumbColor = a.getColor(R.styleable.VerticalProgressBar_vpb_thumbColor,0XFF00FF00);
        // The track width defaults to 2dp and the corner radius to 0, which gives square track
        // ends.
        progressWidth = a.getDimensionPixelSize(R.styleable.VerticalProgressBar_vpb_progressWidth,DisplayUtils.dpToPx(getContext(),2));
        cornerRadius = a.getDimensionPixelSize(R.styleable.VerticalProgressBar_vpb_cornerRadius,0);
        max = a.getInteger(R.styleable.VerticalProgressBar_vpb_progress_max, 100);
        progress = a.getInteger(R.styleable.VerticalProgressBar_vpb_progress_value, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Its result is overwritten below, since setMeasuredDimension is called again with this
        // view's own sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if(widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // Any mode other than EXACTLY, including AT_MOST, gets a 4dp default width and ignores
            // the offered size.
            width = DisplayUtils.dpToPx(getContext(), 4);
        }

        int height;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if(heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = DisplayUtils.dpToPx(getContext(),100);
        }

        setMeasuredDimension(width,height);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /**
         * 1. 绘制底色
         * 2. 绘制进度
         * 3. 绘制滑块
         */
        drawBackground(canvas);

        drawProgress(canvas);

        drawThumb(canvas);

    }

    private void drawBackground(Canvas canvas) {
        // This also sets the FILL style that drawProgress and drawThumb reuse, so it must run
        // before them.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);

        // Centred track of width progressWidth; with a 40 by 240 view and a 4px track this is (18,
        // 20, 22, 220).
        RectF rectF =
                new RectF(getMeasuredWidth() / 2 - progressWidth / 2,
                        getMeasuredWidth() / 2,
                        getMeasuredWidth() / 2 + progressWidth / 2,
                        getMeasuredHeight() - getMeasuredWidth() / 2);

        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
    }

    private void drawProgress(Canvas canvas) {
        paint.setColor(progressColor);
        canvas.save();
        // Moving the origin to the bottom edge and flipping y makes y grow upward, so the fill can
        // be sized from the bottom.
        canvas.translate(0,getMeasuredHeight());
        canvas.scale(1,-1);

        // The fill ends percent of the track above the bottom track end; at 50 of 100 in the view
        // above that is 20 + 0.5 * 200 = 120 from the bottom.
        RectF rectF =
                new RectF(getMeasuredWidth() / 2 - progressWidth / 2,
                        getMeasuredWidth() / 2,
                        getMeasuredWidth() / 2 + progressWidth / 2,
                        getMeasuredWidth() / 2 + getProgressPercent() * (getMeasuredHeight() - getMeasuredWidth()));

        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        canvas.restore();
    }

    private void drawThumb(Canvas canvas) {
        canvas.save();
        canvas.translate(0,getMeasuredHeight());
        canvas.scale(1,-1);

        int diameter = getMeasuredWidth();
        // Same flipped coordinates as the fill: at 50 of 100 in a 40 by 240 view offsetY is 100
        // and the thumb centre is 120 from the bottom, level with the top of the fill.
        float offsetY = getProgressPercent() * (getMeasuredHeight() - diameter);

        Rect thumbRect = new Rect(0,(int)(diameter + offsetY), getMeasuredWidth(),(int)offsetY);

        paint.setColor(thumbColor);
        canvas.drawCircle(thumbRect.centerX(),thumbRect.centerY(),diameter/2,paint);

        canvas.restore();
    }

    private float getProgressPercent() {
        // Float division gives a fraction of max, 0 to 1 while progress is in range.
        return (progress * 1.0f) / (max * 1.0f);
    }


    int touchX;
    int touchY;
    /**
     * Set on each down and left as it was after the up, so only a drag that began on the track
     * moves the progress.
     */
    private boolean seeking;
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        touchX = (int) event.getX();
        touchY = (int) event.getY();

        if(action == MotionEvent.ACTION_DOWN) {
            updateSeekingState(touchX, touchY);
            // The start callback fires on any down, even off the track, and stop fires on any up.
            if(this.seekListener != null)
                this.seekListener.onSeekStart(this);
        } else if(action == MotionEvent.ACTION_MOVE) {
            if(seeking) {
                // 计算进度
                int progressCompute = getMeasuredHeight() - touchY - getMeasuredWidth() / 2;
                // progressCompute is the finger's height above the bottom track end: at y 120 in a
                // 40 by 240 view it is 240 - 120 - 20 = 100, which over a 200px track is 0.5.
                int progressTotal = getMeasuredHeight() - getMeasuredWidth();
                float percent = (progressCompute * 1.0f) / (progressTotal * 1.0f);
                // The result is scaled by max, as the drawn fill is; setProgress drops values
                // outside 0..max, so a drag past either end leaves progress where it was.
                setProgress((int) (percent * max));
                if(this.seekListener != null)
                    this.seekListener.onSeekProgress(this,this.progress);
            }

        } else if(action == MotionEvent.ACTION_UP) {
            if(this.seekListener != null)
                this.seekListener.onSeekStop(this);
        }

        // Returning true for every event keeps the following move and up events coming to this
        // view.
        return true;
    }



    private void updateSeekingState(int touchX, int touchY) {
        // A down counts only between y of half the width and the height minus half the width, the
        // span the thumb centre can reach.
        seeking = touchY >= getMeasuredWidth() / 2 && touchY <= getMeasuredHeight() - getMeasuredWidth() / 2;
    }



    public interface OnSeekChangeListener {
        void onSeekStart (VerticalProgressBar view);

        void onSeekProgress (VerticalProgressBar view,int progress);

        void onSeekStop (VerticalProgressBar view);
    }

    public void setProgress(int progress) {
        // Out-of-range values are dropped rather than clamped.
        if (progress < 0 || progress > max)
            return;

        this.progress = progress;
        invalidate();
    }

    /**
     * This and the setters below only store the value; unlike setProgress they do not invalidate,
     * so the change shows on the next redraw.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }

    public void setThumbColor(int thumbColor) {
        this.thumbColor = thumbColor;
    }

    /**
     * An int overload beside View.setBackground: it sets only the track color, not the view's
     * background drawable.
     */
    public void setBackground(@ColorInt int background) {
        this.backgroundColor = background;
    }

    public void setProgressColor(@ColorInt int progressColor) {
        this.progressColor = progressColor;
    }

    public void setProgressWidth(int progressWidth) {
        this.progressWidth = progressWidth;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }
}
