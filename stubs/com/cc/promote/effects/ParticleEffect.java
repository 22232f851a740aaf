// Stand-in for the cross-promotion ad SDK's particle effects: an animator that makes its particles
// with the given factory and moves each of them on every animation frame.
package com.cc.promote.effects;

import android.animation.ValueAnimator;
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
    private long lastFrameTime = -1;

    public ParticleEffect(ParticleFactory factory, Rect bounds, Paint paint) {
        this.particles = factory.createParticles(bounds);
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
}
