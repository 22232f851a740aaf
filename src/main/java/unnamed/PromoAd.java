package unnamed;

/**
 * One self-promotion ad of the remote config, as PromoAdLoader shows it.
 */
public class PromoAd {
    /**
     * Public fields with no checks; any that is never set stays null.
     */
    public String packageName;
    public String marketUrl;
    public String appName;
    public String appDescription;
    public String iconPath;
    public String action;
    public String coverPath;
}
