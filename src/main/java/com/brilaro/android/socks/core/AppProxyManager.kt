package com.brilaro.android.socks.core

import android.content.Context

/**
 * The proxy of the running app; the newest one is Instance.
 */
class AppProxyManager(val context: Context) {
    init {
        Instance = this
    }

    companion object {
        @JvmField
        var Instance: AppProxyManager? = null
    }
}
