package unnamed;

import android.content.Context;

import com.cc.promote.effects.BitmapSource;

/**
 * Makes small sparks that fall faster than the stars of StarGenerator, to go with them.
 */
public class StarSparkGenerator extends StarGenerator {

    public StarSparkGenerator(Context context, BitmapSource bitmapSource) {
        // 20 sparks at 2 dp per frame, bitmaps at 0.4 scale.
        super(context, bitmapSource, 20, 2f, 0.4f);
    }
}
