// Stand-in for lehocommkit2's ResourcesUtils: the app's strings without a context at hand.
package com.color365.lehocommkit2.utils;

import com.color365.lehocommkit2.CommKit;

public class ResourcesUtils {
    public static String getString(int resId) {
        return CommKit.context().getString(resId);
    }
}
