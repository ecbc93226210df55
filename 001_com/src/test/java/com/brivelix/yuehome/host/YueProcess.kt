package com.brivelix.yuehome.host

import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import com.brivelix.auth.impl.login.AuthLoginManager
import com.brivelix.common.storage.LocalStore
import com.brivelix.kit.activity.ActivityLifecycleTracker
import com.brivelix.web.bridge.WebBridgeProviderStore
import com.brivelix.yuehome.ad.tobid.TobidInitializer
import com.brivelix.yuehome.agreement.UserAgreementConsentStore
import com.brivelix.yuehome.database.AppDataBase
import com.brivelix.yuehome.database.AssistantDataBase
import com.brivelix.yuehome.init.YueSdkInitializer
import com.brivelix.yuehome.network.HomeNetworkRefreshTrigger
import com.brivelix.yuehome.web.BrivelixWebInitializer
import com.velrilio.sdk.WindMillAd
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment

/**
 * A fresh install in a new process for a test (with @LazyApplication ON): what earlier tests left in the app's
 * process-wide objects (start guards, the stores bound to their data directories) is cleared, then the Application
 * from the manifest is created and runs the app's whole start on this test's own data directory.
 */
object YueProcess {
    private var lastTest: Any? = null

    fun start(agreed: Boolean): YueAppDriver {
        newProcess()
        runBlocking { UserAgreementConsentStore.setAgreed(agreed) }
        return YueAppDriver().launch()
    }

    /** The app from its launcher with the terms agreed, past the splash onto home, the update offer closed. */
    fun startToHome(): YueAppDriver = start(agreed = true).apply {
        wait(10.0)
        step("tap:以后再说")
    }

    /**
     * The app's process starts: the test's first start is a fresh install on a new phone (YuePhone), a later one the
     * same install's next process, which reads back what the earlier one stored.
     */
    fun newProcess() {
        YueStubBackend.start()
        (field(YueSdkInitializer::class.java, "alwaysStarted").get(null) as AtomicBoolean).set(false)
        listOf("afterUserAgreementJob", "beforeMainWarmupGateJob", "beforeMainWarmupJob")
            .forEach { field(YueSdkInitializer::class.java, it).set(null, null) }
        field(HomeNetworkRefreshTrigger::class.java, "installed").set(null, false)
        field(ActivityLifecycleTracker::class.java, "installed").set(null, false)
        listOf("initialized", "appConfigObserved").forEach { (field(BrivelixWebInitializer::class.java, it).get(null) as AtomicBoolean).set(false) }
        WebBridgeProviderStore.clear()
        // The login manager starts from its defaults: no login in progress (its page went with the activities).
        listOf("loginRequested", "privacyAccepted").forEach { (field(AuthLoginManager::class.java, it).get(null) as AtomicBoolean).set(false) }
        AuthLoginManager.activeTransaction = null
        // The ad SDK starts anew, from its defaults, and the app starts it again.
        field(TobidInitializer::class.java, "initialized").set(null, false)
        listOf("init" to false, "personalizedAdvertisingOn" to true).forEach { (name, value) -> field(WindMillAd::class.java, name).set(WindMillAd.sharedAds(), value) }
        // A new process: the start-up provider initialises WorkManager anew (YueAppDriver.launch).
        field(AppInitializer::class.java, "sInstance").set(null, null)
        WorkManagerImpl.setDelegate(null)
        field(WorkManagerImpl::class.java, "sDefaultInstance").set(null, null)
        // Each test has its own data directory; a second start in one test is the same install's next process.
        val test = RuntimeEnvironment.getTempDirectory()
        if (test !== lastTest) {
            lastTest = test
            YuePhone.start()
            field(LocalStore::class.java, "applicationContext").set(null, null)
            (field(LocalStore::class.java, "spaces").get(null) as MutableMap<*, *>).clear()
            field(AppDataBase::class.java, "INSTANCE").set(null, null)
            field(AssistantDataBase::class.java, "currentInstance").set(null, null)
            RuntimeEnvironment.getApplication()
        } else {
            RuntimeEnvironment.getApplication().onCreate()
        }
    }

    private fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }
}
