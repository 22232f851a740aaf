/*
 * Keeps one process-wide guide that, once given a context, asks a permission manager for general,
 * overlay and secondary permission items and records the first non-empty vendor name among them.
 * It then either opens the overlay item directly or starts a task that walks through all found
 * items. init must run before startGuide or showGuide, since they read config and cacheDirectory.
 * loadPermissions does its lookups only once, guarded by the initialized flag, and init,
 * hasPermission and openGuide each call it first; the item fields are the shared state those
 * methods read.
 */
package com.cylalor.permissionguide;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cylalor.permissionguide.utils.PermissionGuideHelper;
import com.cylalor.permissionguide.utils.PermissionUtils;

import java.io.File;

import unnamed.PermissionManager;
import unnamed.PermissionGuideConfig;
import unnamed.PermissionItem;
import unnamed.PermissionOpener;
import unnamed.PermissionGuideTask;

public class PermissionGuide {
  /**
   * Set only when a non-null context reaches loadPermissions, so a call with a null context leaves
   * the lookups to be retried on a later call.
   */
  private boolean initialized = false;
  public PermissionGuideConfig config;
  public PermissionItem overlayPermission;
  public PermissionItem fallbackPermission;
  @SuppressWarnings("WeakerAccess")
  public PermissionItem generalPermission;
  @SuppressWarnings("WeakerAccess")
  public PermissionItem secondaryPermission;
  @SuppressWarnings({ "unused", "WeakerAccess" })
  public String cacheDirectory = null;
  private String vendorName;
  PermissionGuideTask guideTask;

  private static PermissionGuide instance;

  @SuppressWarnings("WeakerAccess")
  public static PermissionGuide getInstance() {
    if (instance == null) {
      instance = new PermissionGuide();
    }
    return instance;
  }

  @SuppressWarnings({ "WeakerAccess", "unused" })
  public void init(Context context, PermissionGuideConfig config) {
    // A non-empty config.cachePath wins, otherwise the app cache directory is used; either way
    // files go in a "pg" subfolder, e.g. cachePath "/data/x" gives "/data/x/pg".
    if (!TextUtils.isEmpty(config.cachePath)) {
      cacheDirectory = new File(config.cachePath, "pg").getAbsolutePath();
    } else {
      cacheDirectory = new File(context.getCacheDir(), "pg").getAbsolutePath();
    }
    this.config = config;
    // The helper's static URL is only overwritten when a value is given; an empty one keeps what
    // the helper already holds.
    if (!TextUtils.isEmpty(config.resourceUrl)) {
      PermissionGuideHelper.resourceUrl = config.resourceUrl;
    }
    // Because loadPermissions returns early once initialized, a second init updates config and
    // cacheDirectory but does not reload the permission items.
    loadPermissions(context);
  }

  private void loadPermissions(Context context) {
    if (initialized) {
      return;
    }
    if (context != null) {
      initialized = true;
      PermissionManager manager = PermissionUtils.getManager(context);
      // When skipped, generalPermission stays null, which hasPermission and openGuide treat as not
      // available.
      if (!config.skipGeneralPermission) {
        generalPermission = manager.getGeneralPermission(context);
      }
      overlayPermission = manager.getOverlayPermission(context);
      // On API 23 and later, a missing vendor overlay item falls back to the system overlay
      // permission.
      if (overlayPermission == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        overlayPermission = PermissionUtils.getSystemOverlayPermission(context);
      }
      if (PermissionUtils.supportsSecondaryPermission(context)) {
        secondaryPermission = PermissionUtils.getManager(context).getSecondaryPermission(context);
      }
      // Vendor name priority is overlay, then general, then secondary; each later source is
      // consulted only while the name is still null or empty.
      if (overlayPermission != null
          && overlayPermission.vendorName != null) {
        vendorName = overlayPermission.vendorName;
      }
      if (TextUtils.isEmpty(vendorName) && generalPermission != null) {
        if (generalPermission.vendorName != null) {
          vendorName = generalPermission.vendorName;
        }
      }
      if (TextUtils.isEmpty(vendorName) && secondaryPermission != null) {
        if(secondaryPermission.vendorName != null) {
          vendorName = secondaryPermission.vendorName;
        }
      }
    }
  }

  /**
   * Each flag checks one item: checkGeneral the general, checkOverlay the overlay, checkSecondary
   * the secondary. Any match returns true.
   */
  @SuppressWarnings({ "WeakerAccess", "UnusedReturnValue" })
  public boolean hasPermission(Context context, boolean checkGeneral, boolean checkOverlay, boolean
      checkSecondary) {
    // Loads first so the checks see lookup results; with all three flags false the result is
    // always false.
    loadPermissions(context);
    if (checkGeneral) {
      if (generalPermission != null) {
        return true;
      }
    }
    if (checkOverlay) {
      if (overlayPermission != null) {
        return true;
      }
    }
    if (checkSecondary) {
      //noinspection SimplifiableIfStatement
      if (secondaryPermission != null) {
        return true;
      }
    }
    return false;
  }

  public void startGuide(Context context) {
    // Reads config directly, so calling this before init throws a NullPointerException.
    showGuide(context, config.callback);
  }

  public void showGuide(Context context, PermissionGuideHelper.Callback callback) {
    // vendorName stays null if loadPermissions has not yet run with a non-null context.
    PermissionGuideHelper.getInstance().loadGuide(
        context, cacheDirectory, PermissionGuideHelper.getInstance().getGuideType(), vendorName, callback);
  }

  @SuppressWarnings("WeakerAccess")
  public void openGuide(Context context,
                        boolean checkGeneral,
                        boolean checkOverlay,
                        boolean checkSecondary,
                        boolean skipDirectOpen) {
    loadPermissions(context);
    // Stops when none of the requested items exist.
    if (!hasPermission(context, checkGeneral, checkOverlay, checkSecondary)) {
      return;
    }
    // Only the overlay permission is available and it can be opened directly
    if (!skipDirectOpen
        && generalPermission == null
        && secondaryPermission == null
        && overlayPermission != null
        && overlayPermission.directOpen) {
      new PermissionOpener().open(context, overlayPermission);
      return;
    }
    // Any of the three items may be null here; the new task replaces whatever task guideTask held
    // before.
    guideTask = new PermissionGuideTask(
        context, generalPermission, overlayPermission, secondaryPermission);
    guideTask.start();
  }
}
