// Stand-in for lehocommkit2's UiThreadExecutorService: runs commands on the main thread.
package com.color365.lehocommkit2.execute;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.Executor;

public class UiThreadExecutorService implements Executor {
    private static final UiThreadExecutorService INSTANCE = new UiThreadExecutorService();

    public static UiThreadExecutorService getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        new Handler(Looper.getMainLooper()).post(command);
    }
}
