// Stand-in for lehocommkit2's FileManager: the app's temp folder in its cache dir.
package com.color365.lehocommkit2.component;

import com.color365.lehocommkit2.CommKit;
import java.io.File;

public class FileManager {
    private static final FileManager INSTANCE = new FileManager();

    public static FileManager get() {
        return INSTANCE;
    }

    public File getTempDirFile() {
        File dir = new File(CommKit.context().getCacheDir(), "temp");
        dir.mkdirs();
        return dir;
    }
}
