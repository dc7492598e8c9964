/*
 * Reads the stored source_id integer from the default shared preferences and returns -1 when it is
 * absent.
 */
package com.sytetro;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceStore {
    public static int getSourceId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("source_id", -1);
    }
}
