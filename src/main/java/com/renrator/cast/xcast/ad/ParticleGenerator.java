/*
 * Fills a bounds rectangle with a fixed set of 15 rotating bitmap particles, each created
 * independently with its own random start and drawing images from the same bitmap source.
 */
package com.renrator.cast.xcast.ad;

import android.content.Context;
import android.graphics.Rect;

import unnamed.Particle;
import unnamed.ParticleFactory;

public class ParticleGenerator implements ParticleFactory
{
    private com.cc.promote.effects.BitmapSource bitmapSource;
    private Context context;

    public ParticleGenerator(Context context, com.cc.promote.effects.BitmapSource source)
    {
        this.bitmapSource = source;
        this.context = context;
    }

    @Override
    public Particle[] createParticles(Rect bounds)
    {
        final int count = 15;
        Particle[] particles = new Particle[count];
        for (int i=0; i<particles.length; ++i)
        {
            // Every particle shares the context, source and bounds object passed here.
            particles[i] = RotatingBitmapParticle.create(context, bitmapSource, bounds);
        }
        return particles;
    }
}
