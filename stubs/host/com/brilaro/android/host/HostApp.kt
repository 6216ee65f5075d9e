// Stand-in for the device's part of starting the app: SoLoader has no native library dir in the
// host, so it runs in test mode before the app's own start (tests and the start only).
package com.brilaro.android.host

import com.brilaro.android.App
import com.facebook.soloader.SoLoader

class HostApp : App() {
    override fun onCreate() {
        SoLoader.setInTestMode()
        super.onCreate()
    }
}
