package unnamed;

/**
 * Page indicator animation kinds; Indicator defaults to NONE.
 */
public enum AnimationType {
    /**
     * The only constant, so NONE is the only kind any caller can pass.
     */
    NONE
}
