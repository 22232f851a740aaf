/*
 * Holds a SurfaceTexture that can be read or replaced, plus a callback registration.
 */
package unnamed;

import android.graphics.SurfaceTexture;

public interface SurfaceTextureHolder {
    void setCallback(SurfaceTextureCallback callback);

    SurfaceTexture getSurfaceTexture();

    void setSurfaceTexture(SurfaceTexture surfaceTexture);
}
