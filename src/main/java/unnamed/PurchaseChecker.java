/*
 * Works out which paid features are unlocked from boolean flags kept in DefaultPrefs. Each flag
 * defaults to false, so nothing is unlocked until setPurchased stores it. Product ids map one to
 * one onto flags in both isProductPurchased and setPurchased, so a new product needs a case in
 * both switches. The combined checks build ad display and feature access from those flags.
 */
package unnamed;

public class PurchaseChecker {
  private static boolean isUnlockedInternal() {
    return DefaultPrefs.loadBoolean("s7vkQunh", false);
  }

  public static boolean isAdRemoved() {
    return DefaultPrefs.loadBoolean("VCLJLJL", false);
  }

  public static boolean isPro() {
    return isUnlockedInternal();
  }

  public static boolean isBookmarksUnlocked() {
    return DefaultPrefs.loadBoolean("cvlfcf", false);
  }

  /**
   * Ads show only when neither the ad-removal flag nor the pro flag is set.
   */
  public static boolean shouldShowAds() {
    return !isAdRemoved() && !isPro();
  }

  /**
   * Ad removal also counts as access to bookmarks here, just as isPremiumOrRecent treats it for
   * recent items.
   */
  public static boolean isPremiumOrBookmarks() {
    return isAdRemoved() || isBookmarksUnlocked();
  }

  public static boolean isRecentUnlocked() {
    return DefaultPrefs.loadBoolean("eovlfdljf", false);
  }

  public static boolean isPremiumOrRecent() {
    return isAdRemoved() || isRecentUnlocked();
  }

  public static boolean isProductPurchased(String sku) {
    // Unknown ids report false. A null id throws a NullPointerException, as any switch on a null
    // String does.
    switch (sku) {
      case "com.camerasideas.xcast.removead":
        return isAdRemoved();
      case "com.renrator.xcast.pro":
        return isPro();
      case "com.renrator.xcast.bookmarks_history":
        return isBookmarksUnlocked();
      case "com.renrator.xcast.recent_videos":
        return isRecentUnlocked();
      default:
        return false;
    }
  }

  /**
   * Stores the flag of a product the store reports as bought (BillingService); unknown ids set
   * nothing.
   */
  public static void setPurchased(String sku) {
    switch (sku) {
      case "com.camerasideas.xcast.removead":
        DefaultPrefs.saveBoolean("VCLJLJL", true);
        break;
      case "com.renrator.xcast.pro":
        DefaultPrefs.saveBoolean("s7vkQunh", true);
        break;
      case "com.renrator.xcast.bookmarks_history":
        DefaultPrefs.saveBoolean("cvlfcf", true);
        break;
      case "com.renrator.xcast.recent_videos":
        DefaultPrefs.saveBoolean("eovlfdljf", true);
        break;
      default:
        break;
    }
  }
}
