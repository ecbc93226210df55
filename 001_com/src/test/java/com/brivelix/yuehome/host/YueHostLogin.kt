package com.brivelix.yuehome.host

import com.brivelix.auth.impl.ui.activity.AuthSmsLoginActivity

/**
 * Logs in by SMS as [mobile], as a person does: Mine opens the login page (unless it is open already), the mobile,
 * 获取验证码, the agreement's 同意并继续, the code off the phone; then the WeChat bind prompt over Mine, if it shows, is
 * closed.
 */
fun YueAppDriver.loginBySms(mobile: String) {
    if (activity !is AuthSmsLoginActivity) step("tap:我的")
    listOf("type:auth_sms_login_mobile=$mobile", "tap:获取验证码", "tap:同意并继续", "wait:1", "type:auth_sms_login_code={sms}", "wait:3")
        .forEach(::step)
    closeWechatBindPrompt()
}

/** Closes the WeChat bind prompt Mine shows to a user without WeChat, if it shows. */
fun YueAppDriver.closeWechatBindPrompt() {
    if (runCatching { find("user_wechat_bind_close") }.isSuccess) step("tap:user_wechat_bind_close")
}
