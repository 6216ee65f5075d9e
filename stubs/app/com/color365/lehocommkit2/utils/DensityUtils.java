// Stand-in for lehocommkit2's DensityUtils: dp to pixels with the app's display density.
package com.color365.lehocommkit2.utils;

import com.color365.lehocommkit2.CommKit;

public class DensityUtils {
    public static int dp2px(float dp) {
        return Math.round(dp * CommKit.context().getResources().getDisplayMetrics().density);
    }
}
