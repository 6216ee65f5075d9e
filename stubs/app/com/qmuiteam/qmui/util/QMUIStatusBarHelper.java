// Stand-in for QMUI's QMUIStatusBarHelper (QMUI is served only on AndroidX, which cannot sit beside
// the support library): lays the window under a see-through status bar.
package com.qmuiteam.qmui.util;

import android.app.Activity;
import android.view.WindowManager;

public class QMUIStatusBarHelper {
    public static void translucent(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
