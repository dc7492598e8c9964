package com.sytetro;

import android.app.Activity;
import android.content.Intent;

// This app ships no wallpaper picker of its own: the system's picker is the only fallback.
public class ChooserFallback {
    /**
     * Always false, as is isAvailable.
     */
    public static boolean isChooserPreferred() {
        return false;
    }

    public static boolean isAvailable() {
        return false;
    }

    /**
     * Opens whichever system activity handles ACTION_SET_WALLPAPER.
     */
    public static void show(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
