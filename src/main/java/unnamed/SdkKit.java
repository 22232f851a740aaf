package unnamed;

/**
 * The ids the app's ad SDK start-up works with: the ad placement and access key under which the
 * remote ad config is asked for. The ids here are placeholders, like the app's other ad unit ids.
 */
public class SdkKit {
    /**
     * Package-private fields, read by SdkLoader.
     */
    final String adPlacement = "YOUR_AD_PLACEMENT";
    final String accessKey = "YOUR_ACCESS_KEY";
}
