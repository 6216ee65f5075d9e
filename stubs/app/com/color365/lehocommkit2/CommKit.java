// Stand-in for the lehocommkit2 library (not served by any registry): holds the app context that
// its other stand-ins read. The app's Application calls init once.
package com.color365.lehocommkit2;

import android.content.Context;

public final class CommKit {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context context() {
        return sContext;
    }
}
