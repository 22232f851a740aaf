// Stand-in for the cross-promotion ad SDK's particle effects: its random number helper.
package com.cc.promote.effects;

import java.util.Random;

/**
 * Random values for particle motion.
 */
public class RandomHelper {
    private final Random random = new Random();

    /** A random int from 0 (inclusive) to bound (exclusive). */
    public int nextInt(int bound) {
        return random.nextInt(bound);
    }

    /** A random float from min (inclusive) to max (exclusive). */
    public float nextFloat(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }
}
