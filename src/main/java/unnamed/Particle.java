package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * One particle of a particle effect: where it started, where it is now, how it moves each frame
 * and how it is drawn.
 */
public abstract class Particle {
    /**
     * Neither point is set in this class; subclasses must set them before use.
     */
    protected PointF origin;
    protected PointF current;

    /**
     * Moves the particle by one frame; dt is the time since the previous frame in milliseconds.
     */
    public abstract void update(float dt);

    protected abstract void onDraw(Canvas canvas, Paint paint);

    /**
     * The public entry point. Subclasses draw only in onDraw.
     */
    public void draw(Canvas canvas, Paint paint) {
        onDraw(canvas, paint);
    }
}
