package com.brilaro.android.utils

import android.util.Log

/**
 * Thin wrappers over android.util.Log; the one-argument d uses the fixed tag "brilaro".
 */
object LogUtils {
    private const val TAG = "brilaro"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
