package unnamed;

import com.cylalor.permissionguide.utils.PermissionGuideHelper;

/**
 * Settings of the permission guide (com.cylalor.permissionguide.PermissionGuide), filled by the
 * screen that starts it.
 */
public class PermissionGuideConfig {
    /** Folder for the downloaded guide files; empty means the app's cache folder. */
    public String cachePath;
    /** Where the vendor guides are downloaded from; empty keeps the helper's own. */
    public String resourceUrl;
    /** Leaves out the vendor's general (auto-start) permission item. */
    public boolean skipGeneralPermission;
    /** Hears of the loaded guide. */
    public PermissionGuideHelper.Callback callback;
    /** The app's icon and name, shown by the guide when showAppInfo is set. */
    public int iconRes;
    public String appName;
    /**
     * Read in PermissionGuideTask.start; when false, the dialog gets neither icon nor title.
     */
    public boolean showAppInfo;
}
