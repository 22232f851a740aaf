package unnamed;

import android.content.Context;
import android.graphics.Rect;

import com.cc.promote.effects.a;

/**
 * Makes small sparks that fall faster than the stars of StarGenerator, to go with them.
 */
public class StarSparkGenerator implements ParticleFactory {
    private final Context context;
    private final a bitmapSource;

    public StarSparkGenerator(Context context, a bitmapSource) {
        this.context = context;
        this.bitmapSource = bitmapSource;
    }

    @Override
    public Particle[] createParticles(Rect bounds) {
        Particle[] particles = new Particle[20];
        for (int i = 0; i < particles.length; ++i) {
            particles[i] = new StarGenerator.Star(bounds, bitmapSource, DisplayUtils.dpToPx(context, 2f), 0.4f);
        }
        return particles;
    }
}
