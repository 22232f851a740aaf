/*
 * Unrelated static helpers for API-level checks, package state, calendar days, image setting,
 * file-size text and lenient parsing. The version getters share static fields that a single
 * PackageManager lookup fills on first use and that later calls reuse.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.ImageView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class AppUtils {

    public static boolean isMarshmallowOrLater(){
        return Build.VERSION.SDK_INT>= Build.VERSION_CODES.M;
    }

    public static boolean isOreoOrLater(){
        return Build.VERSION.SDK_INT>= Build.VERSION_CODES.O;
    }

    /**
     * A package whose state was never changed reports DEFAULT and counts as enabled. An unknown
     * package makes the lookup throw IllegalArgumentException, which yields false.
     */
    public static boolean isPackageEnabled(Context context, String pkg) {
        if (context == null || pkg == null || pkg.isEmpty()) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            int s = pm.getApplicationEnabledSetting(pkg);
            if (s == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || s == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                return true;
            } else {
                return false;
            }
        } catch (IllegalArgumentException e) {
        } catch (NullPointerException e){
        }
        return false;
    }

    /**
     * Steps back a day and forward a day, then clears the 12-hour fields with AM to reach local
     * midnight of the day holding now. Dividing and multiplying by 1000 drops the milliseconds, so
     * 15:30:12.345 becomes 00:00:00.000 of the same day.
     */
    public static Long getDayStartMillis(long now) {
        Date d = new Date(now - 24 * 60 * 60 * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.AM_PM, Calendar.AM);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date dd = calendar.getTime();
        return (dd.getTime() / 1000 * 1000);
    }

    /**
     * Year and day-of-year must both match, so 23:59 and 00:01 of the next day are different days.
     */
    public static boolean isSameDay(long now, long mills) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        Calendar cc = Calendar.getInstance();
        cc.setTimeInMillis(mills);
        if (c.get(Calendar.DAY_OF_YEAR) == cc.get(Calendar.DAY_OF_YEAR) && c.get(Calendar.YEAR) == cc.get(Calendar.YEAR)) {
            return true;
        }
        return false;
    }

    /**
     * If decoding runs out of memory, the view is cleared so that it shows nothing.
     */
    public static void setImageSafely(ImageView imageView, int res){
        if(imageView==null){
            return;
        }
        try {
            imageView.setImageResource(res);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
            //try clear image
            imageView.setImageResource(0);
            imageView.setImageBitmap(null);
        }

    }

    /**
     * -1 and null mean not loaded; a failed lookup leaves them that way, so each later call tries
     * again.
     */
    private static int versionCode = -1;
    private static String versionName;
    private static String packageName;

    public static int getVersionCode(Context context){
        if(versionCode==-1){
            loadPackageInfo(context);
        }
        return versionCode;
    }

    public static String getVersionName(Context context){
        if(versionName==null){
            loadPackageInfo(context);
        }
        return versionName;
    }


    private static void loadPackageInfo(Context context){
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * digitGroups is the integer part of log base 1024 of size, and it picks the unit: 1536 gives
     * 1.06, so the unit is kB and the text is "1.5 kB". Sizes of zero or less give "0" with no
     * unit.
     */
    public static String formatFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Null or non-integer text gives the default: "12" gives 12, while "1.5" gives defaultValue.
     */
    public static int parseIntOrDefault(String numberStr,int defaultValue){
        try {
            if(numberStr!=null){
                return Integer.parseInt(numberStr);
            }
        }catch (NumberFormatException e){
        }
        return defaultValue;
    }
}
