// Stand-in for the cross-promotion ad SDK's particle effects: an animator that makes its particles
// with the given factory, moves each of them on every animation frame and draws them.
package com.cc.promote.effects;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import unnamed.Particle;
import unnamed.ParticleFactory;

/**
 * A particle effect over the given bounds. Running the animator updates every particle once per
 * frame with the time since the previous frame in milliseconds.
 */
public class ParticleEffect extends ValueAnimator {
    private final Particle[] particles;
    private final Paint paint;
    private long lastFrameTime = -1;

    public ParticleEffect(ParticleFactory factory, Rect bounds, Paint paint) {
        this.particles = factory.createParticles(bounds);
        this.paint = paint;
        setFloatValues(0f, 1f);
        addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long now = animation.getCurrentPlayTime();
                float dt = lastFrameTime < 0 || now < lastFrameTime ? 0f : now - lastFrameTime;
                lastFrameTime = now;
                for (Particle particle : particles) {
                    particle.update(dt);
                }
            }
        });
    }

    /**
     * Draws every particle where it is now, with the effect's paint.
     */
    public void draw(Canvas canvas) {
        for (Particle particle : particles) {
            particle.draw(canvas, paint);
        }
    }
}
