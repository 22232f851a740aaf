/*
 * A particle that draws a randomly chosen bitmap from a BitmapSource, rotated, scaled by 1.5 and
 * moved across the bounds on each update. It starts near the left edge at a random height, drifts
 * right by a fixed step, and changes vertical speed by a negative gravity each step. Once it
 * leaves the bounds it is reset with new random motion and a new bitmap, so the same object is
 * reused rather than replaced. origin and current come from the Particle base class.
 */
package com.renrator.cast.xcast.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import unnamed.DisplayUtils;
import unnamed.Particle;

class RotatingBitmapParticle extends Particle
{
    private Matrix matrix;
    private Context context;
    private Bitmap bitmap;
    private com.cc.promote.effects.RandomHelper random;
    private com.cc.promote.effects.BitmapSource bitmapSource;
    private float gravity;
    private int rotation;
    private Rect bounds;
    private float driftX, driftY, velocityY;

    private RotatingBitmapParticle(Context context, PointF position, float driftX, float driftY, float velocityY, float gravity, Rect bounds, com.cc.promote.effects.RandomHelper random, com.cc.promote.effects.BitmapSource bitmapSource)
    {
        this.context = context;
        this.origin = position;
        this.current = new PointF(position.x, position.y);
        this.driftX = driftX;
        this.driftY = driftY;
        this.velocityY = velocityY;
        this.gravity = gravity;
        this.bounds = bounds;
        this.random = random;
        this.bitmapSource = bitmapSource;
        rotation = this.random.nextInt(360);
        refreshBitmap();
    }

    public static RotatingBitmapParticle create(Context context, com.cc.promote.effects.BitmapSource bitmapSource, Rect bounds)
    {
        com.cc.promote.effects.RandomHelper random = new com.cc.promote.effects.RandomHelper();

        // The start x is the negation of a value drawn with nextFloat(-20f, 5f), and the start y
        // is drawn between a third and 80% of the height.
        PointF position = new PointF(-random.nextFloat(-20f, 5f), random.nextFloat(bounds.height() / 3f, bounds.height() * 0.8f));
        float driftX = DisplayUtils.dpToPx(context, random.nextFloat(2.5f, 4f));
        // Unlike reset, the first driftY is in raw pixels up to a third of the height and the
        // first velocityY is positive, whereas reset uses a dp-based driftY and a negative
        // velocityY.
        float driftY = random.nextFloat(0f, bounds.height() / 3f);
        float velocityY = DisplayUtils.dpToPx(context, random.nextFloat(1f, 2f));
        float gravity = -DisplayUtils.dpToPx(context, random.nextFloat(0.2f, 0.4f)) * 0.5f;
        return new RotatingBitmapParticle(context, position, driftX, driftY, velocityY, gravity, bounds, random, bitmapSource);
    }

    private void refreshBitmap()
    {
        // The float draw is truncated to an int to pick a bitmap index.
        int index = (int)random.nextFloat(0f, bitmapSource.getCount());
        matrix = new Matrix();
        bitmap = bitmapSource.getBitmap(index);
    }

    // Restarts the particle at the left edge with new random motion
    private void reset()
    {
        origin.x = -random.nextFloat(-20f, 5f);
        origin.y = random.nextFloat(bounds.height() * 0.3f, bounds.height() * 0.8f);
        current.x = origin.x;
        current.y = origin.y;
        driftX = DisplayUtils.dpToPx(context, random.nextFloat(2.5f, 4f));
        driftY = DisplayUtils.dpToPx(context, random.nextFloat(1.25f, 2.25f));
        velocityY = -DisplayUtils.dpToPx(context, random.nextFloat(1f, 2f));
        gravity = -DisplayUtils.dpToPx(context, random.nextFloat(0.2f, 0.4f)) * 0.5f;
        rotation = random.nextInt(360);
        refreshBitmap();
    }

    @Override
    protected void onDraw(Canvas canvas, Paint paint)
    {
        // Fetches a bitmap lazily if none is held.
        if (bitmap == null) refreshBitmap();
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    private boolean isInBounds(int width, int height)
    {
        float x = current.x;
        float y = current.y;
        // x may run from -1 to width inclusive, but y must stay below height. Leaving this range
        // triggers a reset on the next update.
        return (x >= -1 && x <= width && y >= -1 && y < height);
    }

    @Override
    public void update(float dt)
    {
        // Resetting before moving means the particle is already back at its start when this step's
        // transform is built.
        if (!isInBounds(bounds.width(), bounds.height()))
        {
            reset();
        }

        current.x += driftX;
        rotation = (rotation + (int)random.nextFloat(1f, 3f)) % 360;
        // gravity is negative, so velocityY falls every step: starting at -2 px with gravity -0.2
        // px, it reaches -2.6 px after three updates and pushes the particle upward faster.
        velocityY += gravity;
        current.y += driftY + velocityY;
        // The matrix rotates around the bitmap centre first, then scales about the origin, then
        // translates, so the scale does not shift the final position away from current.
        matrix.reset();
        matrix.postRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        matrix.postScale(1.5f, 1.5f);
        matrix.postTranslate(current.x, current.y);
    }
}
