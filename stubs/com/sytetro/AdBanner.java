// Stand-in for the ad service, which is not rebuilt here: it shows no ad and leaves the ad area empty.
package com.sytetro;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdBanner {
    public static void attach(Activity activity, LinearLayout adLayout) {
    }
}
