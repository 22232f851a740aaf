package unnamed;

import android.graphics.Rect;

/**
 * Makes the particles of a particle effect (com.cc.promote.effects.ParticleEffect).
 */
public interface ParticleFactory {
    /**
     * Implementations decide how many particles to make and where they start from bounds.
     */
    Particle[] createParticles(Rect bounds);
}
