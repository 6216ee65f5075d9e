/*
 * Initializes each library once per process in Application.onCreate, which runs before any
 * activity or service, then fills Constants.AppParams from this context.
 */
package com.brilaro.android

import android.app.Application
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.color365.lehocommkit2.CommKit
import com.facebook.drawee.backends.pipeline.Fresco
import org.xutils.x

open class App : Application() {

    override fun onCreate() {
        super.onCreate()
        CommKit.init(this)
        FeedbackAPI.init(this)
        x.Ext.init(this)
        Fresco.initialize(this)
        Constants.AppParams.init(this)
    }
}
