/*
 * Lists storage volume paths by calling StorageManager.getVolumeList and StorageVolume's getPath
 * and isRemovable through reflection. It keeps either only removable or only non-removable
 * volumes. getExternalSdPath returns the first removable volume, but only when that path exists
 * and File.length reports more than 0 for it.
 */
package unnamed;

import android.content.Context;
import android.os.storage.StorageManager;

import com.renrator.cast.xcast.MyApplication;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * android获取sdcard路径
 * 反射调用android.os.storage.StorageVolume的getPath和isRemovable方法来列出所有存储设备的路径
 */
public final class StorageVolumes {

    public static List<String> listStoragePaths(boolean listRemovable) {
        List<String> result = new ArrayList<>();
        StorageManager storageManager = (StorageManager) MyApplication.getInstance().getSystemService(Context.STORAGE_SERVICE);
        try {
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            // The array's element type is only known at run time, so java.lang.reflect.Array reads
            // its length and items.
            Object result1 = getVolumeList.invoke(storageManager);
            final int length = Array.getLength(result1);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result1, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                // true keeps only removable volumes and false only fixed ones, so each volume
                // lands in exactly one of the two lists.
                if (listRemovable == removable) {
                    result.add(path);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getExternalSdPath() {
        String externalSdCardPath = null;
        List<String> listPaths = listStoragePaths(true);
        if (listPaths != null && listPaths.size() > 0) {
            String sdCardPath = listPaths.get(0);
            File file = new File(sdCardPath);
            // Only the first removable volume is tried; if it fails this check, null is returned
            // even when other removable volumes exist.
            if (file.exists() && file.length() > 0) {
                externalSdCardPath = sdCardPath;
            }
        }
        return externalSdCardPath;
    }

}
