/*
 * Keeps one in-memory center token session, loads it once from encrypted file persistence during
 * warmup, publishes the resulting login state through a StateFlow, and refreshes tokens on demand.
 * A fair read-write lock guards the session, persistence writes and generation checks, while a
 * separate monitor lets only one remote refresh run at a time. A generation counter, bumped by
 * initialize, login and beginLogout, makes saves that were decided against an older state do
 * nothing. initialize must be called first; fetchToken, authStateFlow and beginLogout run warmup
 * lazily. When refreshing an expired token fails, the session is cleared and the same user is
 * logged out of TenantSessionManager.
 */
package com.brivelix.auth.impl.session

import android.content.Context
import com.brivelix.auth.api.model.AuthLoginLaunchResult
import com.brivelix.auth.api.model.AuthLoginState
import com.brivelix.auth.impl.domain.toCenterTokenSession
import com.brivelix.auth.impl.login.AuthLoginManager
import com.brivelix.auth.impl.model.domain.CenterTokenSession
import com.brivelix.auth.impl.model.session.CenterTokenRefreshOutcome
import com.brivelix.auth.impl.repository.CenterTokenRepository
import com.brivelix.common.network.cookie.RequestRoutingCookieStore
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object CenterSessionManager {

    private const val TAG = "CenterSessionManager"
    private const val ERROR_NOT_INITIALIZED = "CenterSessionManager is not initialized."

    private const val ERROR_NETWORK_FACTORY_NOT_INITIALIZED =
        "CenterSessionNetworkFactory is not initialized."
    private const val MILLIS_PER_SECOND = 1000L
    /**
     * Any epoch value below this is read as seconds; values at or above it are taken as
     * milliseconds already.
     */
    private const val SECONDS_TIMESTAMP_THRESHOLD = 10_000_000_000L
    /**
     * 24 h = 86,400,000 ms; tokens expiring within this window get one early refresh attempt.
     */
    private const val EXPIRING_SOON_TOKEN_WINDOW_MILLIS = 24L * 60L * 60L * 1000L
    /**
     * An expired token is unusable, so refresh is retried up to three times before the session is
     * dropped; an expiring-soon token is still valid, so one try is enough.
     */
    private const val MAX_EXPIRED_REFRESH_ATTEMPTS = 3
    private const val MAX_EXPIRING_SOON_REFRESH_ATTEMPTS = 1

    private val _mutableAuthStateFlow = MutableStateFlow<AuthLoginState>(AuthLoginState.Unknown)
    private val _authStateFlow = _mutableAuthStateFlow.asStateFlow()
    /**
     * Fair ordering so that waiting writers such as login and logout are not starved by readers of
     * fetchSession.
     */
    private val _localLock = ReentrantReadWriteLock(true)
    /**
     * Held across the whole network refresh so concurrent callers queue up and reuse the first
     * caller's result instead of refreshing again.
     */
    private val _remoteLock = Any()
    /**
     * saveSession applies a change only if this still equals the value captured when the change
     * was decided, so a refresh that began before a login or logout cannot overwrite it.
     */
    private val _sessionGeneration = AtomicLong(0L)

    /**
     * Set only by updateSession, so any session update, including an empty one, also marks the
     * manager as warmed.
     */
    @Volatile
    private var _warmed = false

    @Volatile
    private var _applicationContext: Context? = null

    @Volatile
    private var _persistence: CenterSessionPersistence? = null

    @Volatile
    private var _networkFactory: CenterSessionNetworkFactory? = null

    /**
     * Not volatile; every read and write goes through _localLock.
     */
    private var _session: CenterTokenSession? = null

    /**
     * Re-initializing discards the in-memory session and bumps the generation, so pending saves
     * from before become no-ops until warmup reloads from disk.
     */
    fun initialize(
        application: Context,
        factory: CenterSessionNetworkFactory
    ) {
        val applicationContext = application.applicationContext
        _localLock.write {
            _applicationContext = applicationContext
            _persistence = EncryptedFileCenterSessionPersistence(applicationContext)
            _networkFactory = factory
            _session = null
            _warmed = false
            _mutableAuthStateFlow.value = AuthLoginState.Unknown
            _sessionGeneration.incrementAndGet()
        }
    }

    suspend fun warmup() {
        // Cheap check outside the lock; it is repeated inside the write lock so two concurrent
        // warmups read the file only once.
        if (_warmed) return
        val persistence = try {
            requirePersistence()
        } catch (error: Exception) {
            logError(
                error,
                "Warm up center token skipped because manager is not initialized."
            )
            // Returning leaves _warmed false, so a later call after initialize tries again.
            return
        }
        try {
            withContext(Dispatchers.IO) {
                _localLock.write {
                    if (_warmed) return@write
                    val storedSession = try {
                        persistence.read()
                    } catch (error: CancellationException) {
                        // Cancellation is rethrown rather than treated as a corrupt file, so the
                        // stored session is not wiped.
                        throw error
                    } catch (error: Exception) {
                        logError(
                            error,
                            "Warm up center token failed, clear local session."
                        )
                        // An unreadable file is deleted by writing null, so the next start does
                        // not hit the same failure; the session then loads as logged out.
                        runCatching { persistence.write(null) }
                            .onFailure { clearError ->
                                logError(
                                    clearError,
                                    "Clear invalid center token failed."
                                )
                            }
                        null
                    }
                    // Marks the manager warmed even when nothing was stored, so a failed read is
                    // not retried on every access.
                    updateSession(storedSession)
                }
            }
        } catch (error: CancellationException) {
            logError(error, "Warm up center token cancelled.")
            throw error
        } catch (error: Exception) {
            logError(error, "Warm up center token failed.")
        }
    }

    /**
     * Passing the access token a server just rejected forces the refresh path for that token even
     * if its expiry has not passed.
     */
    fun fetchToken(invalidAccessToken: String? = null): String? {
        return fetchSession(invalidAccessToken = invalidAccessToken)?.accessToken
    }

    val authStateFlow: StateFlow<AuthLoginState>
        get() {
            // The first access blocks the calling thread until warmup ends; failures are only
            // logged, so the flow may still hold Unknown.
            if (!_warmed) {
                try {
                    runBlocking {
                        warmup()
                    }
                } catch (error: CancellationException) {
                    logError(
                        error,
                        "Warm up center token from auth state cancelled."
                    )
                } catch (error: Exception) {
                    logError(
                        error,
                        "Warm up center token from auth state failed."
                    )
                }
            }
            return _authStateFlow
        }

    val userId: Long?
        get() = (authStateFlow.value as? AuthLoginState.LoggedIn)?.centerUserId

    suspend fun startLogin(context: Context? = null): AuthLoginLaunchResult {
        // Without an explicit context this falls back to the one stored by initialize and throws
        // IllegalStateException if there is none.
        val applicationContext = context ?: requireApplicationContext()
        return AuthLoginManager.startLogin(applicationContext)
    }

    internal suspend fun login(session: CenterTokenSession) {
        withContext(Dispatchers.IO) {
            _localLock.write {
                // Bumping the generation here invalidates any in-flight refresh save that captured
                // the older value.
                val generation = _sessionGeneration.incrementAndGet()
                saveSession(session, generation)
            }
        }
    }

    /**
     * First half of a two-step logout: memory is cleared at once under a new generation, and the
     * file is removed later by completeLogout using the ticket.
     */
    internal fun beginLogout(): LogoutTicket {
        if (!_warmed) {
            runBlocking {
                warmup()
            }
        }
        return _localLock.write {
            // Read before updateSession(null) replaces the state with LoggedOut.
            val userId = (_authStateFlow.value as? AuthLoginState.LoggedIn)?.centerUserId
            val generation = _sessionGeneration.incrementAndGet()
            updateSession(null)
            LogoutTicket(centerUserId = userId, generation = generation)
        }
    }

    internal suspend fun completeLogout(expectedGeneration: Long) {
        withContext(Dispatchers.IO) {
            _localLock.write {
                // If another login or logout has bumped the generation since the ticket was
                // issued, nothing is written and the stored session stays.
                saveSession(session = null, expectedGeneration = expectedGeneration)
            }
        }
    }

    /**
     * A fresh token is returned at once; an expiring-soon one gets a single refresh and is kept if
     * that fails; an expired or rejected one gets up to three refreshes and is dropped if all
     * fail.
     */
    private fun fetchSession(invalidAccessToken: String? = null): CenterTokenSession? {
        if (!_warmed) {
            runBlocking {
                warmup()
            }
        }
        val currentSession = _localLock.read { _session } ?: return null
        if (!accessTokenExpired(currentSession) && currentSession.accessToken != invalidAccessToken) {
            if (!accessTokenExpiringSoon(currentSession)) {
                return currentSession
            }
            // Re-reads under the monitor; if another thread already replaced or cleared the
            // session while this one waited, that result is returned without a network call.
            return synchronized(_remoteLock) {
                val (latestSession, generation) = _localLock.read {
                    _session to _sessionGeneration.get()
                }
                if (latestSession == null || latestSession != currentSession) {
                    return@synchronized latestSession
                }
                val refreshedSession = refreshSession(
                    session = latestSession,
                    maxAttempts = MAX_EXPIRING_SOON_REFRESH_ATTEMPTS
                )
                if (refreshedSession != null) {
                    _localLock.write {
                        // saveSession returns the current session even when the generation is
                        // stale, so a non-null value is returned as is; only a null result falls
                        // through.
                        saveSession(refreshedSession, generation)
                    }?.let { return@synchronized it }
                }
                // Refresh failed, but the current token is still valid until it expires, so
                // whatever session is in memory now is returned.
                _localLock.read { _session }
            }
        }
        return synchronized(_remoteLock) {
            val (latestSession, generation) = _localLock.read {
                _session to _sessionGeneration.get()
            }
            if (latestSession == null || latestSession != currentSession) {
                return@synchronized latestSession
            }
            val refreshedSession = refreshSession(
                session = latestSession,
                maxAttempts = MAX_EXPIRED_REFRESH_ATTEMPTS
            )
            if (refreshedSession != null) {
                _localLock.write {
                    saveSession(refreshedSession, generation)
                }?.let { return@synchronized it }
            }

            // Refresh failed: drop the session and log the tenant out as well.
            val loggedOutUserId = latestSession.userId
            // The session is cleared only if no login or logout happened during the refresh;
            // otherwise that newer state is left alone.
            val loggedOut = _localLock.write {
                if (_sessionGeneration.get() != generation) {
                    return@write false
                }
                saveSession(null, generation)
                true
            }
            // Tenant logout runs only when this thread actually cleared the session and knows
            // whose it was.
            if (loggedOut && loggedOutUserId != null) {
                val logoutGeneration = TenantSessionManager.beginLogout(loggedOutUserId)
                runBlocking {
                    TenantSessionManager.completeLogout(loggedOutUserId, logoutGeneration)
                }
            }
            // The caller gets no token whether or not this thread was the one that cleared the
            // session.
            null
        }
    }

    private fun refreshSession(
        session: CenterTokenSession,
        maxAttempts: Int
    ): CenterTokenSession? {
        // A missing or blank refresh token means no attempt at all.
        val refreshToken = session.refreshToken
            ?.takeIf { it.isNotBlank() }
            ?: return null
        val repository = CenterTokenRepository(requireNetworkFactory())
        // With maxAttempts = 3, two RetryableFailures followed by a usable Success return on the
        // third call; a Success whose token is blank or already expired also counts as a failed
        // attempt.
        repeat(maxAttempts) {
            when (val outcome = repository.refresh(refreshToken)) {
                is CenterTokenRefreshOutcome.Success -> {
                    val refreshedSession = outcome.result.toCenterTokenSession()
                    if (
                        refreshedSession != null &&
                        !accessTokenExpired(refreshedSession) &&
                        !refreshedSession.accessToken.isNullOrBlank()
                    ) {
                        return refreshedSession
                    }
                }

                CenterTokenRefreshOutcome.RetryableFailure -> Unit
                // Rejection is final, so the remaining attempts are skipped.
                CenterTokenRefreshOutcome.Rejected -> return null
            }
        }
        return null
    }

    /**
     * Callers hold the write lock. The routing cookie is stored only for a known user id; clearing
     * the session leaves it untouched.
     */
    private fun updateSession(session: CenterTokenSession?): CenterTokenSession? {
        _session = session
        session?.userId?.toString()?.let(RequestRoutingCookieStore::persist)
        // A blank or missing access token counts as logged out even if the session object exists.
        _mutableAuthStateFlow.value = if (session?.accessToken.isNullOrBlank()) {
            AuthLoginState.LoggedOut
        } else {
            AuthLoginState.LoggedIn(session?.userId)
        }
        _warmed = true
        return _session
    }

    /**
     * Memory is updated before the file, so a failed write is only logged and the in-memory
     * decision stands for this run.
     */
    private fun saveSession(session: CenterTokenSession?, expectedGeneration: Long): CenterTokenSession? {
        if (_sessionGeneration.get() != expectedGeneration) {
            return _session
        }
        val persistence = requirePersistence()
        val updatedSession = updateSession(session)
        try {
            persistence.write(session)
        } catch (error: Exception) {
            logError(
                error,
                "Persist center session failed, keep memory decision."
            )
        }
        return updatedSession
    }

    private fun accessTokenExpired(
        session: CenterTokenSession,
        nowMillis: Long = System.currentTimeMillis()
    ): Boolean {
        // With no expiry time the token is treated as never expiring.
        val expiresAt = session.expiresTime ?: return false
        return expiresAt.toMillisTimestamp() <= nowMillis
    }

    private fun accessTokenExpiringSoon(
        session: CenterTokenSession,
        nowMillis: Long = System.currentTimeMillis()
    ): Boolean {
        val expiresAt = session.expiresTime ?: return false
        val timeToExpire = expiresAt.toMillisTimestamp() - nowMillis
        // A blank token counts as expiring soon only when an expiry time exists. Example: expiry 2
        // h away gives 7,200,000 < 86,400,000, so true.
        return session.accessToken.isNullOrBlank() || timeToExpire < EXPIRING_SOON_TOKEN_WINDOW_MILLIS
    }

    private fun requirePersistence(): CenterSessionPersistence {
        return _persistence ?: error(ERROR_NOT_INITIALIZED)
    }

    private fun requireApplicationContext(): Context {
        return _applicationContext ?: error(ERROR_NOT_INITIALIZED)
    }

    private fun requireNetworkFactory(): CenterSessionNetworkFactory {
        return _networkFactory ?: error(ERROR_NETWORK_FACTORY_NOT_INITIALIZED)
    }

    // Values below the threshold are treated as seconds and converted to millis.
    private fun Long.toMillisTimestamp(): Long {
        // Example: 1,700,000,000 is below the threshold and becomes 1,700,000,000,000 ms.
        return if (this < SECONDS_TIMESTAMP_THRESHOLD) this * MILLIS_PER_SECOND else this
    }

    private fun logError(error: Throwable, message: String) {
        // Publishes only when at least one writer accepts ERROR for this tag.
        val writers: List<QuillWriter> = Quill.selectWriters(QuillLevel.ERROR, TAG)
        if (writers.isNotEmpty()) {
            Quill.publish(writers, QuillLevel.ERROR, TAG, error, message)
        }
    }

    /**
     * Carries the user id from before the clear and the generation that completeLogout must still
     * match.
     */
    internal data class LogoutTicket(
        val centerUserId: Long?,
        val generation: Long
    )
}
