package unnamed;

/**
 * Callback a SurfaceTextureHolder is given for the texture it holds.
 */
public interface SurfaceTextureCallback {
}
