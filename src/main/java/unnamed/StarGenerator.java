/*
 * Supplies a ParticleFactory with a fixed number of falling stars, all sharing the given bounds
 * and bitmap source. Each Star picks a random bitmap, start point above the top edge, drift, fall
 * speed, angle, spin and twinkle phase in restart(). update() advances these by the elapsed time
 * counted in 16 ms frames, and calls restart() again once the star has left the bounds. onDraw()
 * rebuilds a rotate, scale and translate matrix on every draw and lowers the paint's alpha only
 * for that one bitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.cc.promote.effects.BitmapSource;
import com.cc.promote.effects.RandomHelper;

/**
 * Makes stars that fall slowly from the top of the bounds, turning and twinkling, and start again
 * at the top once they leave the bounds.
 */
public class StarGenerator implements ParticleFactory {
    private final Context context;
    private final BitmapSource bitmapSource;
    private final int count;
    private final float speedDp;
    private final float scale;

    /**
     * Defaults: 12 stars falling at 1 dp per frame, bitmaps drawn at their own size.
     */
    public StarGenerator(Context context, BitmapSource bitmapSource) {
        this(context, bitmapSource, 12, 1f, 1f);
    }

    /**
     * count stars, falling at speedDp per frame, their bitmaps sized by scale.
     */
    StarGenerator(Context context, BitmapSource bitmapSource, int count, float speedDp, float scale) {
        this.context = context;
        this.bitmapSource = bitmapSource;
        this.count = count;
        this.speedDp = speedDp;
        this.scale = scale;
    }

    @Override
    public Particle[] createParticles(Rect bounds) {
        Particle[] particles = new Particle[count];
        for (int i = 0; i < particles.length; ++i) {
            // The dp speed is turned into pixels here, so a star moves the same visible distance
            // per frame whatever the screen density.
            particles[i] = new Star(bounds, bitmapSource, DisplayUtils.dpToPx(context, speedDp), scale);
        }
        return particles;
    }

    /**
     * One falling star; speed is in pixels per frame of 16 ms, scale sizes its bitmap.
     */
    private static class Star extends Particle {
        private final Rect bounds;
        private final BitmapSource bitmapSource;
        private final float speed;
        private final float scale;
        private final RandomHelper random = new RandomHelper();
        private final Matrix matrix = new Matrix();
        private Bitmap bitmap;
        private float velocityX, velocityY, rotation, spin, phase;

        Star(Rect bounds, BitmapSource bitmapSource, float speed, float scale) {
            this.bounds = bounds;
            this.bitmapSource = bitmapSource;
            this.speed = speed;
            this.scale = scale;
            // Both points must exist before restart(), which writes into them rather than
            // replacing them.
            origin = new PointF();
            current = new PointF();
            restart();
            // The first stars are spread over the whole height, not all at the top.
            current.y = random.nextFloat(0f, bounds.height());
        }

        private void restart() {
            bitmap = bitmapSource.getBitmap(random.nextInt(bitmapSource.getCount()));
            // The start y is minus the scaled bitmap height, so the star begins wholly above the
            // top edge; a 32 px bitmap at scale 0.4 starts at y = -12.8.
            origin.set(random.nextFloat(0f, bounds.width()), -bitmap.getHeight() * scale);
            current.set(origin.x, origin.y);
            // Sideways drift is at most 0.3 of the speed either way, and the fall is 1 to 3 times
            // the speed, so every star moves down.
            velocityX = random.nextFloat(-0.3f, 0.3f) * speed;
            velocityY = random.nextFloat(1f, 3f) * speed;
            rotation = random.nextInt(360);
            spin = random.nextFloat(-2f, 2f);
            phase = random.nextFloat(0f, (float) (2 * Math.PI));
        }

        @Override
        public void update(float dt) {
            // dt is in milliseconds; 32 ms counts as 2 frames, so a star covers the same distance
            // per second at any frame rate.
            float frames = dt / 16f;
            current.x += velocityX * frames;
            current.y += velocityY * frames;
            rotation = (rotation + spin * frames) % 360;
            phase += 0.1f * frames;
            // A star restarts once its top passes the bottom edge, or once it is wholly off the
            // left side or its left edge is past the right side.
            if (current.y > bounds.height() || current.x < -bitmap.getWidth() * scale
                    || current.x > bounds.width()) {
                restart();
            }
        }

        @Override
        protected void onDraw(Canvas canvas, Paint paint) {
            matrix.reset();
            // The pivot is the bitmap's centre in its own unscaled pixels, because the rotation
            // comes before the scale.
            matrix.postRotate(rotation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            matrix.postScale(scale, scale);
            matrix.postTranslate(current.x, current.y);
            int alpha = paint.getAlpha();
            // Twinkles between half and full opacity.
            paint.setAlpha((int) (alpha * (0.75f + 0.25f * Math.sin(phase))));
            canvas.drawBitmap(bitmap, matrix, paint);
            // The caller's alpha is put back, so the paint is unchanged for whatever it draws
            // next.
            paint.setAlpha(alpha);
        }
    }
}
