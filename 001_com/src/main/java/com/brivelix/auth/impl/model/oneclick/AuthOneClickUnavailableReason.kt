/*
 * Reasons carried by AuthOneClickAvailability.Unavailable.
 */
package com.brivelix.auth.impl.model.oneclick

/** 一键登录 登录 不可用 原因 */
enum class AuthOneClickUnavailableReason {
    PRIVACY_NOT_ACCEPTED,
    SDK_UNAVAILABLE,
    SDK_INIT_FAILED,
    VERIFY_ENV_UNAVAILABLE,
    PRE_LOGIN_FAILED,
}
