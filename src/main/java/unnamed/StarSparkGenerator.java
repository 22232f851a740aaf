package unnamed;

import android.content.Context;

import com.cc.promote.effects.a;

/**
 * Makes small sparks that fall faster than the stars of StarGenerator, to go with them.
 */
public class StarSparkGenerator extends StarGenerator {

    public StarSparkGenerator(Context context, a bitmapSource) {
        super(context, bitmapSource, 20, 2f, 0.4f);
    }
}
