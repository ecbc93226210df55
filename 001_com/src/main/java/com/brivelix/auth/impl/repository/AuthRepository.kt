/*
 * Wraps each center login call in a flow that emits one ArchitectureBusiness result through
 * withLoading, and writes a center session whenever a call yields a usable token. Every public
 * method follows the same shape: it calls AuthRemoteDataSource, commits the token where that
 * applies, converts the ApiResponse with toBusiness, and turns any non-cancellation exception into
 * ArchitectureBusiness.error. Token commits go through commitCenterLoginResponse, which requires
 * code 0, or straight to commitCenterLoginToken for WeChat results already mapped as LoggedIn.
 * After CenterSessionManager.login, a tenant refresh is launched on an IO scope held in the
 * companion object and shared by every instance, so the login flow does not wait for it.
 */
package com.brivelix.auth.impl.repository

import com.brivelix.architecture.business.function.withLoading
import com.brivelix.architecture.business.model.ArchitectureBusiness
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.impl.data.remote.AuthRemoteDataSource
import com.brivelix.auth.impl.domain.toAuthWechatCenterLoginResponse
import com.brivelix.auth.impl.domain.toCenterTokenSession
import com.brivelix.auth.impl.model.domain.AuthPendingBindMobileContext
import com.brivelix.auth.impl.model.domain.AuthWechatCenterLoginResult
import com.brivelix.auth.impl.model.transmit.resp.CenterAuthTokenResp
import com.brivelix.auth.impl.session.CenterSessionManager
import com.brivelix.auth.impl.session.TenantSessionManager
import com.brivelix.common.model.business.BusinessMetadata
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.tenant.api.capability.TenantCapability
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * 登录业务数据仓库。
 *
 * Business:
 * - 对接 center 的发送短信验证码、短信登录、微信登录、微信绑定手机等接口。
 * - 统一把 center `ApiResponse<...>` 转换为业务使用的 `ArchitectureBusiness<...>`。
 * - 对需要真正写入登录态的 token 响应，在仓库内完成 `CenterTokenSession` 域映射并交给中心会话管理器。
 *
 * Threading:
 * - 登录后的租户刷新在 `Dispatchers.IO` 上的进程级协程作用域中执行。
 */
internal class AuthRepository(
    internal val remoteDataSource: AuthRemoteDataSource = AuthRemoteDataSource(),
) {

    /**
     * 发送登录短信验证码。
     *
     * Call chain:
     * - `sendLoginSmsCode()` -> `AuthRemoteDataSource.sendLoginSmsCode()`。
     *
     * @param mobile 用户手机号。
     * @return 接口层加载态与发送结果的双流业务包装。
     */
    fun sendLoginSmsCode(
        mobile: String,
    ): Flow<ArchitectureBusiness<Any, BusinessMetadata>> {
        // The flow emits exactly one value: either the converted response, or an error wrapper if
        // the remote call or the conversion threw. The response code is not inspected here, so a
        // non-zero code is passed on through toBusiness.
        return withLoading(
            flow {
                val result = try {
                    remoteDataSource.sendLoginSmsCode(mobile).toBusiness { it }
                } catch (cause: CancellationException) {
                    // java.util.concurrent.CancellationException is the type kotlinx.coroutines
                    // uses for cancellation. Rethrowing it keeps a cancelled collector from being
                    // turned into an error result by the generic catch below.
                    throw cause
                } catch (cause: Exception) {
                    ArchitectureBusiness.error(cause)
                }
                emit(result)
            },
        )
    }

    /**
     * 发送微信绑定手机短信验证码。
     *
     * Call chain:
     * - `sendBindMobileSmsCode()` -> `AuthRemoteDataSource.sendBindMobileSmsCode()`。
     *
     * @param mobile 用户输入的手机号。
     * @return 接口层加载态与发送结果的双流业务包装。
     */
    fun sendBindMobileSmsCode(
        mobile: String,
    ): Flow<ArchitectureBusiness<Any, BusinessMetadata>> {
        return withLoading(
            flow {
                val result = try {
                    // This has the same shape as sendLoginSmsCode and differs only in the remote
                    // endpoint; no session is touched.
                    remoteDataSource.sendBindMobileSmsCode(mobile).toBusiness { it }
                } catch (cause: CancellationException) {
                    throw cause
                } catch (cause: Exception) {
                    ArchitectureBusiness.error(cause)
                }
                emit(result)
            },
        )
    }

    /**
     * 使用短信验证码登录。
     *
     * Business:
     * - 登录页输入手机号和短信验证码后调用。
     * - 接口成功后会把 `CenterAuthTokenResp` 映射为 `CenterTokenSession`，并交给 `CenterSessionManager` 落地。
     *
     * Call chain:
     * - `loginWithSmsCode()` -> `AuthRemoteDataSource.loginWithSmsCode()` -> `commitCenterLoginResponse()`。
     *
     * @param mobile 用户手机号。
     * @param code 用户输入的验证码。
     * @return 接口层加载态与登录 token 的双流业务包装。
     */
    fun loginWithSmsCode(
        mobile: String,
        code: String,
    ): Flow<ArchitectureBusiness<CenterAuthTokenResp, BusinessMetadata>> {
        return withLoading(
            flow {
                val result = try {
                    val response = remoteDataSource.loginWithSmsCode(mobile, code)
                    // The session is committed before the result is emitted, so a collector that
                    // receives success can already read the logged-in state. If the commit throws,
                    // for example on code 0 with null data, the catch below emits an error even
                    // though the server reported success.
                    commitCenterLoginResponse(response)
                    // This line is also reached when the code is non-zero; the commit was a no-op
                    // in that case, and the raw response is handed to toBusiness unchanged.
                    response.toBusiness { it }
                } catch (cause: CancellationException) {
                    throw cause
                } catch (cause: Exception) {
                    ArchitectureBusiness.error(cause)
                }
                emit(result)
            },
        )
    }

    /**
     * 使用微信 OAuth code 请求后端登录。
     *
     * Business:
     * - 微信授权成功后的统一登录入口。
     * - 映射结果为已登录时，提交其中的登录 token。
     *
     * Call chain:
     * - `loginWithWechatCode()` -> `requestWechatToken()` -> `toAuthWechatCenterLoginResponse()`。
     *
     * @param code 微信开放平台返回的临时授权 code。
     * @return 接口层加载态与统一微信登录结果的双流业务包装。
     */
    fun loginWithWechatCode(
        code: String,
    ): Flow<ArchitectureBusiness<AuthWechatCenterLoginResult, BusinessMetadata>> {
        return withLoading(
            flow {
                val result = try {
                    // The mapping receives the WeChat code as well as the response, and returns a
                    // response whose data is checked below as an AuthWechatCenterLoginResult.
                    val response = requestWechatToken(code).toAuthWechatCenterLoginResponse(code)
                    val data = response.data
                    if (data is AuthWechatCenterLoginResult.LoggedIn) {
                        // The token is committed directly rather than through
                        // commitCenterLoginResponse, so no code-0 check happens here; the LoggedIn
                        // mapping alone decides that a token is usable. Every other result variant
                        // is emitted without touching the session.
                        commitCenterLoginToken(data.tokenResp)
                    }
                    response.toBusiness { it }
                } catch (cause: CancellationException) {
                    throw cause
                } catch (cause: Exception) {
                    ArchitectureBusiness.error(cause)
                }
                emit(result)
            },
        )
    }

    /**
     * 使用短信验证码绑定微信手机并登录。
     *
     * Call chain:
     * - `bindWechatMobile()` -> `AuthRemoteDataSource.bindWechatMobileWithSmsCode()`。
     * - `AuthRepository.commitCenterLoginResponse()` -> `CenterSessionManager.login()`。
     *
     * @param pendingContext 待绑定手机的微信登录上下文，提供 wechatCode。
     * @param mobile 用户输入的手机号。
     * @param code 用户输入的短信验证码。
     * @return 接口层加载态与登录 token 的双流业务包装。
     */
    fun bindWechatMobile(
        pendingContext: AuthPendingBindMobileContext,
        mobile: String,
        code: String,
    ): Flow<ArchitectureBusiness<CenterAuthTokenResp, BusinessMetadata>> {
        return withLoading(
            flow {
                val result = try {
                    val response = remoteDataSource.bindWechatMobileWithSmsCode(
                        wechatCode = pendingContext.wechatCode,
                        mobile = mobile,
                        code = code,
                    )
                    // As in loginWithSmsCode, a session is written only when the bind response has
                    // code 0. The pending context contributes only its wechatCode to the request.
                    commitCenterLoginResponse(response)
                    response.toBusiness { it }
                } catch (cause: CancellationException) {
                    throw cause
                } catch (cause: Exception) {
                    ArchitectureBusiness.error(cause)
                }
                emit(result)
            },
        )
    }

    /**
     * 使用极光认证 token 绑定微信手机并登录。
     *
     * Call chain:
     * - `bindWechatMobileWithJVerify()` -> `AuthRemoteDataSource.bindWechatMobileWithJVerify()`。
     * - `AuthRepository.commitCenterLoginResponse()` -> `CenterSessionManager.login()`。
     *
     * @param pendingContext 待绑定手机的微信登录上下文，提供 wechatCode。
     * @param token 极光认证返回的 `loginToken`，随请求一起提交。
     * @return 接口层加载态与登录 token 的双流业务包装。
     */
    fun bindWechatMobileWithJVerify(
        pendingContext: AuthPendingBindMobileContext,
        token: String,
    ): Flow<ArchitectureBusiness<CenterAuthTokenResp, BusinessMetadata>> {
        return withLoading(
            flow {
                val result = try {
                    val response = remoteDataSource.bindWechatMobileWithJVerify(
                        wechatCode = pendingContext.wechatCode,
                        token = token,
                    )
                    // This uses the same commit-then-convert order as bindWechatMobile, sending
                    // the JVerify token in place of the mobile number and SMS code.
                    commitCenterLoginResponse(response)
                    response.toBusiness { it }
                } catch (cause: CancellationException) {
                    throw cause
                } catch (cause: Exception) {
                    ArchitectureBusiness.error(cause)
                }
                emit(result)
            },
        )
    }

    /**
     * 使用极光认证 token 直接登录。
     *
     * Business:
     * - 成功后会把登录 token 交给 `CenterSessionManager` 落地。
     *
     * Call chain:
     * - `loginWithJVerify()` -> `AuthRemoteDataSource.loginWithJVerify()` -> `commitCenterLoginResponse()`。
     *
     * @param token 极光认证返回的 `loginToken`。
     * @return 接口层加载态与登录 token 的双流业务包装。
     */
    fun loginWithJVerify(
        token: String,
    ): Flow<ArchitectureBusiness<CenterAuthTokenResp, BusinessMetadata>> {
        return withLoading(
            flow {
                val result = try {
                    // The order is commit-then-convert, as in loginWithSmsCode, so a failure
                    // during the commit replaces a server success with an error result.
                    val response = remoteDataSource.loginWithJVerify(token)
                    commitCenterLoginResponse(response)
                    response.toBusiness { it }
                } catch (cause: CancellationException) {
                    throw cause
                } catch (cause: Exception) {
                    ArchitectureBusiness.error(cause)
                }
                emit(result)
            },
        )
    }

    /**
     * 调用微信登录接口并记录原始响应，后续再由调用方映射为语义化登录结果。
     *
     * Business:
     * - 只负责联网与日志，不负责业务 code 的解释。
     *
     * Call chain:
     * - `AuthRepository.loginWithWechatCode()` -> `requestWechatToken()` -> `AuthRemoteDataSource.loginWithWechatCode()`。
     * - 解析结果继续在 `loginWithWechatCode()` 内映射为 `AuthWechatCenterLoginResult`。
     *
     * @param code 微信 OAuth code。
     * @return 后端统一响应包裹结果，解析与语义映射在调用方完成。
     */
    private suspend fun requestWechatToken(code: String): ApiResponse<CenterAuthTokenResp> {
        // runCatching lets the failure be logged before getOrThrow rethrows the same exception.
        // The caller's catch blocks, including the cancellation rethrow, therefore still see the
        // original exception type.
        val result = runCatching {
            remoteDataSource.loginWithWechatCode(code)
        }.onSuccess { response ->
            logWechatLoginResponse(response)
        }.onFailure { cause ->
            Quill.error(TAG, cause) {
                "Wechat login request failed before business response."
            }
        }
        return result.getOrThrow()
    }

    /**
     * 记录微信登录接口的业务解析摘要。
     *
     * Business:
     * - 不记录 `openId`、`unionId`、token 等敏感字段原文，只记录存在性与布尔摘要。
     *
     * @param response ApiResponse 包裹后的 center 微信登录接口返回。
     */
    private fun logWechatLoginResponse(
        response: ApiResponse<CenterAuthTokenResp>,
    ) {
        // Only presence flags and the response code are logged. isReturn is printed as its raw
        // value, which reads "null" when either data or the field itself is missing.
        val data = response.data
        Quill.info(TAG) {
            "Wechat login response parsed. " +
                    "responseCode=${response.code}, " +
                    "hasData=${data != null}, " +
                    "hasUserId=${data?.userId != null}, " +
                    "hasAccessToken=${data?.accessToken.isNullOrBlank().not()}, " +
                    "hasRefreshToken=${data?.refreshToken.isNullOrBlank().not()}, " +
                    "hasExpiresTime=${data?.expiresTime != null}, " +
                    "hasOpenId=${data?.openId.isNullOrBlank().not()}, " +
                    "hasUnionId=${data?.unionId.isNullOrBlank().not()}, " +
                    "hasMobile=${data?.mobile.isNullOrBlank().not()}, " +
                    "isReturn=${data?.isReturn}"
        }
    }

    /**
     * 提交 ApiResponse 包裹的登录 token 到本地中心会话。
     *
     * Business:
     * - 仅在响应 code 为 0 时提交；此时 `data` 为空会抛出异常。
     *
     * Call chain:
     * - `loginWithSmsCode/bindWechatMobile/bindWechatMobileWithJVerify/loginWithJVerify()` -> `commitCenterLoginResponse()` -> `commitCenterLoginToken()` -> `CenterSessionManager.login()`。
     *
     * @param response center ApiResponse 包裹的登录 token 响应。
     */
    private suspend fun commitCenterLoginResponse(
        response: ApiResponse<CenterAuthTokenResp>,
    ) {
        // A non-zero code leaves the session untouched, and the caller still converts and emits
        // the response as usual.
        if (response.code != 0) {
            return
        }
        // error() throws IllegalStateException, which the calling flow catches and emits as
        // ArchitectureBusiness.error in place of the response.
        val tokenResp = response.data ?: error(ERROR_EMPTY_LOGIN_TOKEN)
        commitCenterLoginToken(tokenResp)
    }

    /**
     * 把 center 登录 token 写入中心会话管理器，并触发当前账号租户能力预热。
     *
     * Call chain:
     * - `toCenterTokenSession()` -> `CenterSessionManager.login()` -> `prepareAuthorizedTenantsAfterLogin()`。
     *
     * @param tokenResp center 登录 token 数据。
     * @throws IllegalStateException token 响应无法映射为中心会话。
     */
    private suspend fun commitCenterLoginToken(tokenResp: CenterAuthTokenResp) {
        // If the mapping yields null, the commit stops before CenterSessionManager.login, so no
        // session is written from this response.
        val tokenInfo = checkNotNull(tokenResp.toCenterTokenSession()) { ERROR_EMPTY_LOGIN_TOKEN }
        CenterSessionManager.login(session = tokenInfo)
        // This call does not suspend: it only launches work on tenantRefreshScope and returns, so
        // the login flow's emit does not wait for the tenant refresh.
        prepareAuthorizedTenantsAfterLogin()
    }

    /**
     * 触发 SDK 租户刷新，并在拿到非空租户 id 后预热租户会话。
     *
     * Business:
     * - 在应用进程级协程作用域中异步执行，不阻塞登录流程。
     * - 未注册 `TenantCapability` 时直接跳过；刷新失败不影响后续读取当前租户。
     *
     * Call chain:
     * - `commitCenterLoginToken()` -> `prepareAuthorizedTenantsAfterLogin()` -> `TenantCapability.refresh()`。
     * - 当前租户 id 非空 -> `TenantSessionManager.fetchSession()`。
     */
    private fun prepareAuthorizedTenantsAfterLogin() {
        // A resolution failure and a null result are treated alike: without a TenantCapability, no
        // tenant work is scheduled.
        val tenantCapability = runCatching {
            Aster.resolve(TenantCapability::class.java)
        }.getOrNull() ?: return

        runCatching {
            tenantCapability.currentTenant()
        }

        tenantRefreshScope.launch {
            runCatching {
                // Refresh failures are swallowed so that the current tenant is still read
                // afterwards.
                tenantCapability.refresh()
            }

            // A thrown exception or a null overview ends the coroutine silently.
            val overview = runCatching {
                tenantCapability.currentTenant()
            }.getOrNull() ?: return@launch

            val multiTenantId = overview.readTenantId()
            // Blank ids count as missing, so both "" and "  " stop here; fetchSession runs only
            // for an id with at least one non-whitespace character.
            if (multiTenantId.isNullOrBlank()) {
                return@launch
            }

            // Unlike the steps above, this call is not wrapped in runCatching. A throw here fails
            // only this child coroutine, because the scope uses SupervisorJob.
            TenantSessionManager.fetchSession()
        }
    }

    /**
     * Because it lives in the companion object, tenantRefreshScope is shared by all AuthRepository
     * instances and is never cancelled in this class. SupervisorJob keeps one failed refresh from
     * cancelling later ones.
     */
    companion object {
        private const val TAG = "AuthRepository"
        /**
         * This message is used both for null data with code 0 and for a null session mapping, so
         * it does not tell the two cases apart.
         */
        private const val ERROR_EMPTY_LOGIN_TOKEN = "Center login token response must not be null."

        /**
         * SDK 租户刷新与租户会话预热的应用进程级协程作用域。
         */
        private val tenantRefreshScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
}
