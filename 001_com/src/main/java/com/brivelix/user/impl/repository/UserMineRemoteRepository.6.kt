package com.brivelix.user.impl.repository

import com.brivelix.architecture.business.exception.BusinessException
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.tenant.api.model.ITenantOverview
import com.brivelix.user.impl.data.local.UserMineProfileLocalDataSource
import com.brivelix.user.impl.data.local.UserMineTenantUserLocalDataSource
import com.brivelix.user.impl.data.remote.UserMineRemoteDataSource
import com.brivelix.user.impl.manager.UserInfoManager
import com.brivelix.user.impl.model.transmit.resp.UserMineProfileResp

class UserMineRemoteRepository(
    private val remoteDataSource: UserMineRemoteDataSource,
    private val profileLocalDataSource: UserMineProfileLocalDataSource,
    private val tenantUserLocalDataSource: UserMineTenantUserLocalDataSource,
) : UserMineRepository {
    private companion object

    suspend fun logoffAccount(mobile: String, code: String) {
        val request = remoteDataSource.logoff(mobile, code)
        // A code of 0 means success; any other code is logged and thrown as a BusinessException.
        if (request.code == 0) {
            return
        }
        val level = QuillLevel.WARN
        val writers = Quill.selectWriters(level, "UserMineRepository")
        // The message is built only when some writer accepts WARN for this tag, so nothing is
        // formatted when logging is off.
        if (writers.isNotEmpty()) {
            // If building the message throws, that failure is published with a supplier-failure
            // message instead, and the warning itself is skipped.
            val message = try {
                request.message ?: "Logoff account failed."
            } catch (failure: Throwable) {
                Quill.publish(
                    writers, level, "UserMineRepository",
                    Quill.preserveOriginalThrowable(failure, null),
                    Quill.messageSupplierFailureMessage(null)
                )
                null
            }
            if (message != null) {
                Quill.publish(writers, level, "UserMineRepository", null, message)
            }
        }
        // The thrown exception carries the server message as is, even when it is null; the
        // fallback text is used only for the log.
        throw BusinessException(request.message)
    }

    suspend fun sendLogoffSmsCode(mobile: String) {
        val request = remoteDataSource.sendLogoffSmsCode(mobile)
        if (request.code == 0) {
            return
        }
        val level = QuillLevel.WARN
        val writers = Quill.selectWriters(level, "UserMineRepository")
        if (writers.isNotEmpty()) {
            val message = try {
                request.message ?: "Send logoff sms code failed."
            } catch (failure: Throwable) {
                Quill.publish(
                    writers, level, "UserMineRepository",
                    Quill.preserveOriginalThrowable(failure, null),
                    Quill.messageSupplierFailureMessage(null)
                )
                null
            }
            if (message != null) {
                Quill.publish(writers, level, "UserMineRepository", null, message)
            }
        }
        throw BusinessException(request.message)
    }

    // Falls back to the cached profile when the remote load yields nothing.
    private suspend fun loadProfileResponse(): UserMineProfileResp? {
        return loadFreshProfileResponse() ?: loadCachedProfileResponse()
    }

    private suspend fun loadFreshProfileResponse(): UserMineProfileResp? {
        return loadManagedProfileResponse(UserInfoManager.LoadPolicy.FORCE_REMOTE)
    }

    private suspend fun loadCurrentProfileResponse(): UserMineProfileResp? {
        // Uses the trusted snapshot policy first and reads the local cache only if that yields
        // null.
        return loadManagedProfileResponse(UserInfoManager.LoadPolicy.USE_TRUSTED_SNAPSHOT)
            ?: loadCachedProfileResponse()
    }

    private suspend fun loadManagedProfileResponse(
        loadPolicy: UserInfoManager.LoadPolicy
    ): UserMineProfileResp? {
        return UserInfoManager.loadProfile(
            currentUserInfoRequestContext(),
            this::currentUserInfoRequestContext,
            loadPolicy,
            {
                // Any thrown error is logged and turned into null, so the manager sees a failed
                // load the same as empty data.
                runCatching {
                    val request = remoteDataSource.getUserInfo()
                    successDataOrNull(request)
                }.onFailure { thrown ->
                    val level = QuillLevel.WARN
                    val writers = Quill.selectWriters(level, "UserMineRepository")
                    if (writers.isNotEmpty()) {
                        // The original error is kept as the cause when the summary itself cannot
                        // be built.
                        val message = try {
                            "Load mine profile failed. ${httpSummary(thrown)}"
                        } catch (failure: Throwable) {
                            Quill.publish(
                                writers, level, "UserMineRepository",
                                Quill.preserveOriginalThrowable(failure, thrown),
                                Quill.messageSupplierFailureMessage(thrown)
                            )
                            null
                        }
                        if (message != null) {
                            Quill.publish(writers, level, "UserMineRepository", thrown, message)
                        }
                    }
                }.getOrNull()
            },
            profileLocalDataSource::saveProfile
        )
    }

    private suspend fun loadTenantUserInfo(
        tenantOverview: ITenantOverview?
    ): UserMineProfileResp? {
        if (tenantOverview == null) {
            return null
        }
        val tenantId = tenantOverview.readTenantId()
        // With no tenant or a null or blank tenant id, no remote call is made and null is
        // returned.
        if (tenantId.isNullOrBlank()) {
            return null
        }
        return runCatching {
            val request = remoteDataSource.tenantUserInfo()
            // The tenant user is cached only for successful data, keyed by the tenant id read
            // before the call.
            successDataOrNull(request)?.also { tenantUserInfo ->
                tenantUserLocalDataSource.saveTenantUser(tenantId, tenantUserInfo)
            }
        }.onFailure { thrown ->
            val level = QuillLevel.WARN
            val writers = Quill.selectWriters(level, "UserMineRepository")
            if (writers.isNotEmpty()) {
                val message = try {
                    "Load mine tenant user info failed. ${httpSummary(thrown)}"
                } catch (failure: Throwable) {
                    Quill.publish(
                        writers, level, "UserMineRepository",
                        Quill.preserveOriginalThrowable(failure, thrown),
                        Quill.messageSupplierFailureMessage(thrown)
                    )
                    null
                }
                if (message != null) {
                    Quill.publish(writers, level, "UserMineRepository", thrown, message)
                }
            }
        }.getOrNull()
    }

}
