package com.norvazo.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * Storage figures.
 */
public class MemoryUtils {

    /**
     * @return free bytes of the external storage, 0 when it is not mounted
     */
    public static long getAvailableExternalMemorySize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Unmounted or read-only storage both count as 0.
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Only the bytes the app may use are counted.
        return stat.getAvailableBytes();
    }
}
