/*
 * Draws a round control split into four directional ring segments around a center button, and
 * turns touches into clicks and repeated long-press ticks. onSizeChanged computes the radius, the
 * ring and center rectangles and the icon bitmaps, so it has to run before drawing or touch
 * handling give sensible results. A touch down picks currentButton from where the finger lands,
 * onDraw highlights that button, and the up reports it as a click and resets to IDLE. The
 * long-press runnable and the touch handler share released, heldButton and currentButton on the UI
 * thread.
 */
package com.renrator.cast.xcast.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renrator.cast.xcast.R;

public class WheelController extends View {

    private int viewWidth;
    private int viewHeight;

    /**
     * Resource ids of the icons; -1 means none was set, and loadBitmap then gives no icon.
     */
    private int topIconRes;
    private int bottomIconRes;
    private int leftIconRes;
    private int rightIconRes;
    private int centerIconRes;

    // up & right & down & left & center
    private int topIconWidth;
    /**
     * All these sizes default to 0, which makes drawToBitmap use the drawable's intrinsic size.
     */
    private int topIconHeight;
    private int bottomIconWidth;
    private int bottomIconHeight;
    private int leftIconWidth;
    private int leftIconHeight;
    private int rightIconWidth;
    private int rightIconHeight;
    private int centerIconWidth;
    private int centerIconHeight;
    // up & right & down & left & center

    private int pressedArcColor;
    private int arcColor;
    private int centerColor;
    private int centerPressedColor;

	private int borderColor ;

    private int centerRadius; // default 50;
	/**
	 * Stroke width of the border drawn just inside the center circle, 10px by default.
	 */
	private int borderWidth ;

 	/**
 	 * Last touch position in view pixels with the origin at the top left, not at the canvas centre
 	 * used for drawing.
 	 */
 	private int touchX;
 	private int touchY;

    private Bitmap topIcon;
    private Bitmap bottomIcon;
    private Bitmap leftIcon;
    private Bitmap rightIcon;

    private Bitmap centerIcon;

    private Paint paint;
	private Path upArcPath;
	private Path downArcPath ;
	private Path ringPath;

	private RectF outerRect;
	private RectF innerRect;
	private int ringWidth;

	/**
	 * The button under the current press, or IDLE; drawButtons highlights it and the up reports
	 * it.
	 */
	private WheelButton currentButton = WheelButton.IDLE;

	/**
	 * Time of the last down, used to limit clicks to presses shorter than 1000ms.
	 */
	private long pressTime;

    /**
     * Set when the finger lifts, is cancelled or leaves the wheel; the long-press runnable stops
     * at its next run once it is true.
     */
    private boolean released;

	// The button held when the long-press ticks began; null until the first tick of a press.
	private WheelButton heldButton;

	public void setOnWheelButtonClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	private ClickListener clickListener;

	public interface ClickListener {
		void onButtonClick(WheelButton button, WheelController wheel);
	}

	private LongPressListener longPressListener ;
	/**
	 * After the first 800ms delay this ticks every 100ms until released is set, then reports a
	 * single release of the held button and stops rescheduling itself.
	 */
	private Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			// Removing any pending copy before reposting keeps at most one tick queued.
			removeCallbacks(this);
			if (!released) {
				// Refreshed each tick; the up resets currentButton to IDLE, so this copy is what
				// the release reports. A down outside the wheel ticks with IDLE.
				heldButton = currentButton;
				if (longPressListener != null) {
					longPressListener.onLongPressTick(currentButton);
				}
				postDelayed(this, 100);
			} else {
				// A press that never ticked (it left the wheel first) was no long press.
				if (longPressListener != null && heldButton != null){
					longPressListener.onLongPressRelease(heldButton);
				}
			}
		}
	};

	public WheelController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // readAttributes runs first, since initPaint and later size changes use the values it
        // reads.
        readAttributes(context,attrs);
        initPaint();
	}

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		paint.setStyle(Paint.Style.FILL);

	    outerRect = new RectF();
	    innerRect = new RectF();

		upArcPath = new Path();
	    downArcPath = new Path();
	    ringPath = new Path();

	}

	public WheelController(Context context) {
		this(context, null);
	}

    public WheelController(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void readAttributes(Context context, AttributeSet attrs) {

	    TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.WheelController);

	   topIconRes = a.getResourceId(R.styleable.WheelController_wc_drawableTop,-1);
	   bottomIconRes = a.getResourceId(R.styleable.WheelController_wc_drawableBottom,-1);
	   leftIconRes = a.getResourceId(R.styleable.WheelController_wc_drawableLeft,-1);
	   rightIconRes = a.getResourceId(R.styleable.WheelController_wc_drawableRight,-1);
	   centerIconRes = a.getResourceId(R.styleable.WheelController_wc_drawableCenter,-1);

	    // 弧弓
	    pressedArcColor = a.getColor(R.styleable.WheelController_wc_defaultArcPressedColor,-1);
	    arcColor = a.getColor(R.styleable.WheelController_wc_defaultArcColor,-1);

		// 圆心
	    centerColor = a.getColor(R.styleable.WheelController_wc_centerColor,-1);
	    centerPressedColor = a.getColor(R.styleable.WheelController_wc_centerPressedColor,-1);

	    // 中心圆半径
	    centerRadius = a.getDimensionPixelSize(R.styleable.WheelController_wc_centerRadius, 50);

		borderWidth = a.getDimensionPixelSize(R.styleable.WheelController_wc_circleBorderWidth, 10);

		borderColor = a.getColor(R.styleable.WheelController_wc_circleBorderColor, 0xFf000000);

        leftIconWidth  = a.getDimensionPixelSize(R.styleable.WheelController_wc_drawableLeftWidth, 0);
        leftIconHeight = a.getDimensionPixelSize(R.styleable.WheelController_wc_drawableLeftHeight, 0);

        rightIconWidth  = a.getDimensionPixelSize(R.styleable.WheelController_wc_drawableRightWidth, 0);
        rightIconHeight = a.getDimensionPixelSize(R.styleable.WheelController_wc_drawableRightHeight, 0);

        topIconWidth  = a.getDimensionPixelSize(R.styleable.WheelController_wc_drawableTopWidth, 0);
        topIconHeight = a.getDimensionPixelSize(R.styleable.WheelController_wc_drawableTopHeight, 0);

        bottomIconWidth  = a.getDimensionPixelSize(R.styleable.WheelController_wc_drawableBottomWidth, 0);
        bottomIconHeight = a.getDimensionPixelSize(R.styleable.WheelController_wc_drawableBottomHeight, 0);

	   centerIconWidth = a.getDimensionPixelSize(R.styleable.WheelController_wc_drawableCenterWidth, 0);
	   centerIconHeight = a.getDimensionPixelSize(R.styleable.WheelController_wc_drawableCenterHeight, 0);

	    a.recycle();

    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

	    // Only the size is replaced and the mode kept, so for an AT_MOST spec super.onMeasure
	    // takes the 360 as the measured size.
	    super.onMeasure(MeasureSpec.makeMeasureSpec(resolveMeasureSize(widthMeasureSpec)
		    ,MeasureSpec.getMode(widthMeasureSpec)), MeasureSpec.makeMeasureSpec(resolveMeasureSize(heightMeasureSpec),
			MeasureSpec.getMode(heightMeasureSpec)));


    }

	private int resolveMeasureSize(int measureSpec) {
		int measureSize = MeasureSpec.getSize(measureSpec);
		int measureMode = MeasureSpec.getMode(measureSpec);

		if ( measureMode == MeasureSpec.AT_MOST) {
			// An AT_MOST spec is replaced by 360 px whatever the parent allows, so AT_MOST 1080
			// becomes 360; EXACTLY and UNSPECIFIED keep their size.
			measureSize = 360;
		}

		return measureSize;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();

		// Example: a 360 by 300 view with centerRadius 50 gives radius 150 and ringWidth 100, so
		// the icons sit 100 px from the centre.
		int radius = Math.min(viewWidth/2,viewHeight/2);

		// The rects are centred on 0,0 because onDraw moves the origin to the view centre before
		// drawing.
		outerRect.set(-radius,-radius,radius,radius);
		innerRect.set(-centerRadius,-centerRadius,centerRadius,centerRadius);

		// Ring thickness; the directional icons are centred at outer radius - ringWidth/2, the
		// middle of the ring.
		ringWidth = Math.min(viewWidth/2,viewHeight/2) - centerRadius ;

		// Bitmaps are rebuilt here and in each setDrawable setter, using the size attributes.
		updateTopBitmap();
		updateBottomBitmap();
		updateLeftBitmap();
		updateRightBitmap();
		updateCenterBitmap();
	}

	private void updateCenterBitmap() {
		centerIcon = loadBitmap(centerIconRes, new Size(centerIconWidth,centerIconHeight));
	}

	private void updateRightBitmap() {
		rightIcon = loadBitmap(rightIconRes, new Size(rightIconWidth,rightIconHeight));
	}

	private void updateLeftBitmap() {
		leftIcon = loadBitmap(leftIconRes, new Size(leftIconWidth,leftIconHeight));
	}

	private void updateBottomBitmap() {
		bottomIcon = loadBitmap(bottomIconRes, new Size(bottomIconWidth, bottomIconHeight));
	}

	private void updateTopBitmap() {
		topIcon = loadBitmap(topIconRes, new Size(topIconWidth, topIconHeight));
	}

	private Bitmap loadBitmap(int res, Size size) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),res);
		// decodeResource yields null for resources that are not bitmap images, such as vector or
		// XML drawables; those are rendered through drawToBitmap instead.
		if (bitmap == null) {
			// no drawable set for this button
			if ( res < 0)
				return null;

			Drawable drawable = AppCompatResources.getDrawable(getContext(),res);
			if(drawable != null) {
				bitmap = drawToBitmap(drawable,size);
			}
		}

		return bitmap;
	}

	private Bitmap drawToBitmap(Drawable drawable, Size size) {
		Bitmap bitmap;
		// Both a width and a height must be non-zero for the explicit size to be used.
		if(size != null && size.width != 0 && size.height != 0) {
			bitmap = Bitmap.createBitmap(size.width,size.height, Bitmap.Config.ARGB_8888);
		} else if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			// With no size attribute given, the intrinsic size is used.
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		} else {
			// A drawable with no intrinsic size, such as a plain color, has no size to draw at, so
			// the button gets no icon.
			return null;
		}

		Canvas canvas = new Canvas(bitmap);
		// Bounds cover the whole bitmap so the drawable is scaled to the chosen size.
		drawable.setBounds(0,0,canvas.getWidth(),canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Each setter reloads its bitmap at once and redraws; this also works before the first size
	 * change, since loading needs no view size.
	 */
	public void setDrawableBottom(int drawableBottom) {
		this.bottomIconRes = drawableBottom;
		updateBottomBitmap();
		invalidate();
	}

	public void setDrawableCenter(int drawableCenter) {
		this.centerIconRes = drawableCenter;
		updateCenterBitmap();
		invalidate();
	}

	public void setDrawableLeft(int drawableLeft) {
		this.leftIconRes = drawableLeft;
		updateLeftBitmap();
		invalidate();
	}

	public void setDrawableRight(int drawableRight) {
		this.rightIconRes = drawableRight;
		updateRightBitmap();
		invalidate();
	}

	public void setDrawableTop(int drawableTop) {
		this.topIconRes = drawableTop;
		updateTopBitmap();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

	    // All drawing below uses coordinates relative to the view centre.
	    canvas.translate(viewWidth/2,viewHeight/2);

        // Buttons come first so the icons are painted over them.
        drawButtons(canvas);

        drawIcons(canvas);

    }


    private void drawIcons(Canvas canvas) {
	    // top
	    if ( topIcon != null) {
			// Puts the icon's centre in the middle of the ring above the centre: with outer radius
			// 150, ringWidth 100 and a 40px high icon the top is -(150 - 50 + 20) = -120, so it
			// spans -120 to -80.
			canvas.drawBitmap(topIcon
					,-topIcon.getWidth()/2
					,-(Math.min(viewWidth/2,viewHeight/2)-ringWidth/2 + topIcon.getHeight()/2)
					,null);
		}

	    // bottom
	    if( bottomIcon != null) {
		    // Mirror of the top case: the top edge sits half an icon above the ring's middle at
		    // +100.
		    canvas.drawBitmap(bottomIcon
				    ,-bottomIcon.getWidth()/2
				    , Math.min(viewWidth/2,viewHeight/2)-ringWidth/2-bottomIcon.getHeight()/2,null);
	    }

	    if (leftIcon != null) {
		    // Left and right mirror top and bottom along x.
		    canvas.drawBitmap(leftIcon
				    ,-(Math.min(viewWidth/2, viewHeight/2) - ringWidth /2 + leftIcon.getWidth()/2)
				    ,-leftIcon.getHeight()/2,null);
	    }

	    if( rightIcon != null) {
		    canvas.drawBitmap(rightIcon
				,Math.min(viewWidth/2, viewHeight/2) - ringWidth/2-rightIcon.getWidth()/2
				,-rightIcon.getHeight()/2
				,null);
	    }

	    if (centerIcon != null)
		    canvas.drawBitmap(centerIcon,-centerIcon.getWidth()/2,-centerIcon.getHeight()/2,null);

    }

    private void drawButtons(Canvas canvas) {

	    // Only one button is highlighted at a time; IDLE draws the plain ring and the unpressed
	    // centre.
	    switch (currentButton) {

		    case TOP_BUTTON:
			    drawTopButton(canvas);
			    break;
		    case LEFT_BUTTON:
			    drawLeftButton(canvas);
			    break;
		    case RIGHT_BUTTON:
			    drawRightButton(canvas);
			    break;
		    case BOTTOM_BUTTON:
			    drawBottomButton(canvas);
			    break;
		    case CENTER_BUTTON:
			    drawPressedCenter(canvas);
			    break;
		    default:
			    drawCenterButton(canvas,false);
			    break;
	    }

    }

	private void drawCenterButton(Canvas canvas, boolean pressed) {
		canvas.save();

		paint.setColor(arcColor);

		ringPath.reset();

		// EVEN_ODD fill of two concentric circles leaves the disc inside centerRadius unfilled, so
		// only the ring gets arcColor.
		ringPath.addCircle(0,0,Math.min(viewWidth/2,viewHeight/2), Path.Direction.CW);
		ringPath.addCircle(0,0,centerRadius,Path.Direction.CW);
		ringPath.setFillType(Path.FillType.EVEN_ODD);
		canvas.drawPath(ringPath,paint);

		canvas.restore();

		drawBorder(canvas);

		// drawBorder leaves the paint in STROKE style, so FILL is restored here; drawUpArc relies
		// on this, since it sets no style itself.
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		if(pressed)
			paint.setColor(centerPressedColor);
		else
			paint.setColor(centerColor);
		// The disc fills to the inner edge of the border: with centerRadius 50 and borderWidth 10
		// the stroke covers 40 to 50 and the disc has radius 40.
		canvas.drawCircle(0,0,centerRadius-borderWidth, paint);

	}

	private void drawUpArc(Canvas canvas, float startAngle){

	   	paint.setColor(pressedArcColor);

	   	upArcPath.reset();

	   	// Angles are degrees clockwise from the positive x axis; the outer edge sweeps 90 degrees,
	   	// the inner edge runs back, and close joins them into one ring quarter.
	   	upArcPath.arcTo(outerRect, startAngle, 90);
	   	upArcPath.arcTo(innerRect,startAngle + 90, -90);
	   	upArcPath.close();

	    canvas.drawPath(upArcPath,paint);

	}

	private void drawDownArc(Canvas canvas, float startAngle){
		paint.setColor(arcColor);

	 	downArcPath.reset();
		// The negative sweep covers the other 270 degrees of the ring; for the top button the
		// outer arc goes from -135 back to -405, which is -45, and the inner arc returns forward.
		downArcPath.arcTo(outerRect, startAngle, -270);
	 	downArcPath.arcTo(innerRect, startAngle - 270, 270);
	 	downArcPath.close();

	 	canvas.drawPath(downArcPath,paint);

		// Border and center are drawn here because the directional cases never call
		// drawCenterButton.
		drawBorder(canvas);

		// The center disc is drawn inside the border stroke, with radius centerRadius -
		// borderWidth.
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(centerColor);
		canvas.drawCircle(0,0,centerRadius-borderWidth,paint);

	}

	private void drawBorder(Canvas canvas) {
		paint.setColor(borderColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		// Inset by half the stroke so the border lies fully inside centerRadius.
		canvas.drawCircle(0,0,centerRadius-borderWidth/2,paint);
	}

	private void drawLeftButton(Canvas canvas) {
		// Each start angle opens a 90 degree segment centred on its direction: 135 to 225 is left,
		// -135 to -45 top, -45 to 45 right, 45 to 135 bottom.
		drawUpArc(canvas,135);
		drawDownArc(canvas,135);
    }

	private void drawTopButton(Canvas canvas) {
		drawUpArc(canvas,-135);
		drawDownArc(canvas,-135);
	}

	private void drawRightButton(Canvas canvas) {
		drawUpArc(canvas,-45);
		drawDownArc(canvas,-45);
	}

	private void drawBottomButton(Canvas canvas) {
		drawUpArc(canvas,45);
		drawDownArc(canvas,45);
	}

	private void drawPressedCenter(Canvas canvas) {
		drawCenterButton(canvas,true);
	}

	public void setLongPressListener(LongPressListener listener) {
		this.longPressListener = listener;
	}

	public interface LongPressListener {
		void onLongPressTick(WheelButton button);
		void onLongPressRelease(WheelButton button);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		touchX = (int) event.getX();
		touchY = (int) event.getY();

		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// Each down starts a fresh press: released and heldButton are cleared and the long
				// press is scheduled 800ms out.
				released = false;
				heldButton = null;

		        pressTime = System.currentTimeMillis();

				// Removing first drops any runnable still queued from a previous press.
				removeCallbacks(longPressRunnable);
				postDelayed(longPressRunnable,800);

				handleTouchDown(new Point(touchX, touchY));
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				if(!isInsideWheel(new Point(touchX,touchY))) {
					// Leaving the wheel ends the long press at its next run but keeps
					// currentButton highlighted until the finger lifts.
					released = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A parent that takes the gesture sends CANCEL instead of UP: it ends the press the
				// same way but is no click.
				released = true;
				if (heldButton == null) {
					// Lifted before the first tick: a tap, so no long press starts.
					removeCallbacks(longPressRunnable);
				}
				long pressDuration = System.currentTimeMillis() - pressTime;
				// A click needs an UP inside the wheel within 1000ms of the down, so a press
				// lasting 800 to 999ms reports both a tick and a click. It reports currentButton,
				// which is IDLE when the down landed outside the wheel.
				if (event.getAction() == MotionEvent.ACTION_UP && isInsideWheel(new Point(touchX,touchY)) && clickListener != null && pressDuration < 1000) {
					clickListener.onButtonClick(currentButton,this);
				}

				// heldButton is kept, so a runnable still queued after ticks reports the button
				// that was held.
				resetButton();
				invalidate();
				break;

		}
		return true;
	}

	private void handleTouchDown(Point point) {
		// A down outside the wheel leaves IDLE, which draws as no press.
		if(point == null || !isInsideWheel(point)) {
			resetButton();
			return;
		}
		// The center test comes first because every center point also lies inside the wheel.
		if(isInsideCenter(point))
			currentButton = WheelButton.CENTER_BUTTON;
		else {
			selectDirectionalButton(point);
		}

	}

	private void resetButton() {
		currentButton = WheelButton.IDLE;
	}

	private void selectDirectionalButton(Point point) {
		if(point == null)
			return;
		Point centerPoint = getCenterPoint();

		// The larger of the vertical and horizontal offsets picks the button: a point 40 above and
		// 10 right of centre is TOP. Exact diagonals, where both offsets are equal, match no
		// branch and leave currentButton unchanged.
		if(point.y < centerPoint.y && Math.abs(point.y - centerPoint.y) > Math.abs(point.x - centerPoint.x))
			currentButton = WheelButton.TOP_BUTTON;

		else if(point.y > centerPoint.y && Math.abs(point.y - centerPoint.y) > Math.abs(point.x - centerPoint.x))
			currentButton = WheelButton.BOTTOM_BUTTON;

		else if(point.x < centerPoint.x && Math.abs(point.y - centerPoint.y) < Math.abs(point.x - centerPoint.x))
			currentButton = WheelButton.LEFT_BUTTON;

		else if(point.x > centerPoint.x && Math.abs(point.y - centerPoint.y) < Math.abs(point.x - centerPoint.x))
			currentButton = WheelButton.RIGHT_BUTTON;
	}

	private boolean isInsideWheel(Point point) {
		return isWithinRadius(point,Math.min(viewWidth/2,viewHeight/2));
	}

	private boolean isInsideCenter(Point point) {
		return isWithinRadius(point,centerRadius);
	}

	private boolean isWithinRadius(Point point, int radius) {
		if(point == null)
			return false;

		Point centerPoint = getCenterPoint();

		// Distance is measured from the view centre in view pixels, matching the circles that
		// onDraw centres by its translation.
		double distance =
				Math.sqrt((point.x - centerPoint.x) *
				(point.x - centerPoint.x) + (point.y - centerPoint.y) * (point.y - centerPoint.y));

		// The boundary counts as inside; the center is tested before the directional buttons, so a
		// point on the centerRadius circle selects CENTER.
		return distance <= radius;

	}

	private Point getCenterPoint() {
		return new Point(viewWidth/2,viewHeight/2);
	}

	/**
	 * A width and height of 0 select the drawable's intrinsic size in drawToBitmap.
	 */
	private class Size {
    	private int width;
    	private int height;
    	public Size(int width , int height) {
			this.width = width;
			this.height = height;
		}
	}


	public enum WheelButton {
		LEFT_BUTTON,
		RIGHT_BUTTON,
		TOP_BUTTON,
		BOTTOM_BUTTON,
		CENTER_BUTTON,
		/**
		 * No button pressed; set after every up or cancel and on a down outside the wheel.
		 */
		IDLE
	}
}
