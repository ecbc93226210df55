/*
 * Receives WeChat SDK callbacks in an Activity that finishes itself once each one is dealt with.
 * Incoming intents run in a main-thread coroutine: without user-agreement consent the intent is
 * forwarded to the splash screen; otherwise SDK initialization is awaited and the intent is passed
 * to CommonWechat.handleIntent with this activity as handler. onReq routes app-open requests to
 * splash or main depending on whether MainActivity has been created, and onResp dispatches results
 * to CommonWechat.
 */
package com.brivelix.yuehome.wechat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.brivelix.common.wechat.CommonWechat
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.yuehome.MainActivityLifecycleState
import com.brivelix.yuehome.agreement.UserAgreementConsentStore
import com.brivelix.yuehome.deeplink.WechatAppLaunchCoordinator
import com.brivelix.yuehome.init.YueSdkInitializer
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 微信 SDK 的回调入口。
 *
 * 回调交给公共基础库处理，App 打开请求转发到启动页或主页。
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    /** 当前回调入口的主线程协程作用域，随 Activity 销毁取消。 */
    private val activityScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** 当前待处理微信回调投递任务，新回调会取消上一条未完成任务。 */
    private var handleIntentJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleWechatIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent() pointing at the newest intent for this reused instance.
        setIntent(intent)
        handleWechatIntent(intent)
    }

    override fun onReq(req: BaseReq?) {
        val payload = WechatAppLaunchCoordinator.payloadFrom(req)
        // A request the coordinator cannot turn into a payload is dropped and the activity closes.
        if (payload == null) {
            log(QuillLevel.WARN) { "Unsupported or empty wechat request. type=${req?.type}" }
            finish()
            return
        }

        log(QuillLevel.INFO) { "Wechat app launch request received. type=${req?.type}" }
        // If MainActivity has never been created, the launch goes through splash; otherwise it
        // goes straight to main, carrying the payload either way.
        val targetIntent = if (shouldEnterThroughSplash()) {
            WechatAppLaunchCoordinator.splashIntent(this, payload)
        } else {
            WechatAppLaunchCoordinator.mainIntent(this, payload)
        }
        startActivity(targetIntent)
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // 交由公共基础库分发微信结果。
        CommonWechat.dispatchResp(resp)
        finish()
    }

    /**
     * 处理微信回调 Intent：未同意用户协议时转入启动页，否则完成初始化后交给公共基础库处理。
     */
    private fun handleWechatIntent(intent: Intent?) {
        if (intent == null) {
            finish()
            return
        }

        // Only the latest intent is meant to proceed, so the previous job is cancelled before a
        // new one starts.
        handleIntentJob?.cancel()
        handleIntentJob = activityScope.launch {
            val hasAgreed = try {
                UserAgreementConsentStore.hasAgreed()
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (exception: Exception) {
                log(QuillLevel.ERROR, exception) { "Read user agreement state for wechat entry failed." }
                // A failed read counts as not agreed, so the intent goes to splash rather than
                // being handled.
                false
            }
            if (!hasAgreed) {
                startActivity(WechatAppLaunchCoordinator.splashIntent(this@WXEntryActivity, intent))
                finish()
                return@launch
            }

            val application = this@WXEntryActivity.application
            // Both initializer calls run in this order before handleIntent, so the intent is
            // handled only after post-consent initialization has been awaited.
            YueSdkInitializer.prepareBeforeEnterMain(application)
            YueSdkInitializer.awaitAfterUserAgreementInitialization(application)
            // A handled intent does not finish the activity here; finishing is left to onReq and
            // onResp.
            if (!CommonWechat.handleIntent(intent, this@WXEntryActivity)) {
                log(QuillLevel.WARN) { "Wechat entry intent was not handled." }
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Cancelling the scope cancels any pending intent job along with the activity.
        activityScope.cancel()
        super.onDestroy()
    }

    private fun shouldEnterThroughSplash(): Boolean {
        return !MainActivityLifecycleState.hasCreatedInstance
    }

    /**
     * 按级别输出日志；构造消息失败时改为记录该失败。
     */
    private inline fun log(level: QuillLevel, throwable: Throwable? = null, message: () -> String) {
        // Returning early when no writer wants this level skips building the message at all.
        val writers = Quill.selectWriters(level, TAG)
        if (writers.isEmpty()) {
            return
        }
        val text = try {
            message()
        } catch (exception: Throwable) {
            Quill.publish(
                writers,
                level,
                TAG,
                Quill.preserveOriginalThrowable(exception, null),
                Quill.messageSupplierFailureMessage(null)
            )
            return
        }
        Quill.publish(writers, level, TAG, throwable, text)
    }

    private companion object {
        private const val TAG = "WXEntryActivity"
    }
}
