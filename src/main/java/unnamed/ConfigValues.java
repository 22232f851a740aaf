/*
 * Reads typed values from the JSON text that ConfigStore returns, parsing the whole JSON again on
 * each call. Empty JSON, an empty or missing key and a parse failure all yield the caller's
 * default.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class ConfigValues {
    public static String getConfigString(Context context, String keyname, String defaultValue){
        String json = ConfigStore.getConfigJson(context);
        if(TextUtils.isEmpty(json)||TextUtils.isEmpty(keyname)){
            return defaultValue;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString turns non-string values into text, so a stored number 3 comes back as "3"
            // for the integer readers.
            if(jsonObject.has(keyname)){
                return jsonObject.getString(keyname);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * The rate type is 2 when the key is missing or its value is not an integer.
     */
    public static int getRateType(Context context) {
        String v = getConfigString(context, "rateType", null);
        if(v==null){
            return 2;
        }
        int rate = 2;
        try{
            rate = Integer.parseInt(v);
        }catch (Exception e){
            e.printStackTrace();
        }
        return rate;
    }

    public static int getConfigInt(Context context, String keyname, int defaultValue) {
        String v = getConfigString(context, keyname, null);
        if(v==null){
            return defaultValue;
        }

        try{
            return Integer.parseInt(v);
        }catch (Exception e){
            e.printStackTrace();
        }
        return defaultValue;
    }
}
