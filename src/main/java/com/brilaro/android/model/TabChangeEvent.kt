package com.brilaro.android.model

/**
 * Immutable carrier of one tab index, mIndex.
 */
class TabChangeEvent(val mIndex: Int)
