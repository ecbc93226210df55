/*
 * Sets up the application process. The SDK initializer gets the base context before the framework
 * attaches it. On create, host settings are installed before the ad callback registration and the
 * SDK initialization.
 */
package com.brivelix.yuehome

import android.app.Application
import android.content.Context
import com.brivelix.yuehome.ad.tobid.TobidInitializer
import com.brivelix.yuehome.init.YueSdkInitializer
import com.brivelix.yuehome.settings.YueHostSettings

class YueApplication : Application() {
    override fun attachBaseContext(base: Context) {
        // Called before super, so the initializer sees the base context before the application is
        // attached.
        YueSdkInitializer.attachBaseContext(base)
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        YueHostSettings.install(this)
        TobidInitializer.registerQuickAppCallback(this)
        YueSdkInitializer.initialize(this)
    }
}
