package com.sytetro;

import android.os.Build;

public class WallpaperSupport {
    // WallpaperManager came with Android 2.0 (Eclair).
    public static boolean isDisabled() {
        // True only below API level 5.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }
}
