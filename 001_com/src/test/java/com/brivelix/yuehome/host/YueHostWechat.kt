package com.brivelix.yuehome.host

import android.content.Intent
import com.brivelix.stubwechat.StandInWechat
import java.util.WeakHashMap
import org.robolectric.RuntimeEnvironment

// The phone's WeChat in the start command: the stand-in takes the app's requests, and the step
// "wechat:agree[=<open id>]|cancel|deny|pay-ok|pay-cancel|launch=<extMsg>" answers the pending one.

private val wechats = WeakHashMap<YueAppDriver, StandInWechat>()

/** The WeChat account signed in on the phone (the seed's user 1001 is bound to it). */
private const val WECHAT_ACCOUNT = "o_wx-1001"

val YueAppDriver.wechat: StandInWechat
    get() = wechats.getOrPut(this) { StandInWechat(RuntimeEnvironment.getApplication()) { YueStubBackend.server.wechatCode(it) } }

fun YueAppDriver.installWechat() = wechat.install()

fun YueAppDriver.wechatTakes(intent: Intent): Boolean = wechat.takes(intent)

fun YueAppDriver.wechat(answer: String) {
    val (choice, value) = answer.split('=', limit = 2).let { it[0] to it.getOrNull(1) }
    when (choice) {
        "agree" -> wechat.agree(value ?: WECHAT_ACCOUNT)
        "cancel", "pay-cancel" -> wechat.cancel()
        "deny" -> wechat.deny()
        "pay-ok" -> wechat.payOk()
        "launch" -> wechat.launch(checkNotNull(value))
        else -> error("unknown WeChat answer $choice")
    }
}

/** WeChat's screen over the app while a request waits there. */
fun YueAppDriver.wechatScreen(): String = wechat.screen()?.let { "wechat: $it\n" }.orEmpty()
