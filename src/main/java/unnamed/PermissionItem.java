package unnamed;

import android.content.Intent;

/**
 * One permission the user grants in a settings screen: the screen's intent, the vendor it
 * belongs to, and whether it can be opened without a guide.
 */
public class PermissionItem {
    /** The phone maker whose settings screen this is; null for a plain system screen. */
    public String vendorName;
    /** True when the screen is simple enough to open directly, without the step guide. */
    public boolean directOpen;
    /** Opens the settings screen. */
    public Intent intent;
}
