// Stand-in for lehocommkit2's ToastUtils: short toasts, shown on the main thread whatever the caller's.
package com.color365.lehocommkit2.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;
import com.color365.lehocommkit2.CommKit;

public class ToastUtils {
    public static void shortMessage(Context context, int resId) {
        shortMessage(context, CommKit.context().getString(resId));
    }

    public static void shortMessage(Context context, final CharSequence message) {
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(CommKit.context(), message, Toast.LENGTH_SHORT).show());
    }
}
