/*
 * Coordinates loading of the user's profile: concurrent loads for the same RequestContext share
 * one fetch, and the last accepted profile is kept as a trusted snapshot. loadProfile returns that
 * snapshot right away when the policy allows, joins an in-flight request for the same context, or
 * registers a new request and launches the loader on an IO scope. Callers for the same context
 * then await the same deferred. A fetched profile is accepted and published only while the context
 * provider still reports the request's context and the request is still registered. The request
 * map and snapshot fields are guarded by lock, while currentUserInfo is volatile so it can be read
 * without the lock.
 */
package com.brivelix.user.impl.manager

import com.brivelix.user.api.model.UserInfoBean
import com.brivelix.user.impl.model.transmit.resp.UserMineProfileResp
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object UserInfoManager {
    /**
     * FORCE_REMOTE never takes the snapshot, USE_TRUSTED_SNAPSHOT takes any snapshot matching the
     * context, and ADOPT_UNCLAIMED_REMOTE takes it only while it is still flagged as available for
     * preload, consuming that flag.
     */
    enum class LoadPolicy {
        FORCE_REMOTE,
        USE_TRUSTED_SNAPSHOT,
        ADOPT_UNCLAIMED_REMOTE
    }

    data class RequestContext(
        val centerUserId: Long,
        val tenantId: String
    )

    /**
     * preloadSatisfied becomes true once a caller using a policy other than USE_TRUSTED_SNAPSHOT
     * creates or joins this fetch; if it stays false, the resulting snapshot is left available for
     * one ADOPT_UNCLAIMED_REMOTE caller.
     */
    internal class ProfileRequest(
        val context: RequestContext,
        val deferred: CompletableDeferred<UserMineProfileResp?>,
        var preloadSatisfied: Boolean
    )

    private data class LoadSelection(
        val request: ProfileRequest,
        val shouldStart: Boolean
    )

    private val lock = Any()
    private val requestScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * At most one request per context; entries are removed by identity, so an orphaned fetch
     * cannot evict a newer request for the same context.
     */
    private val inFlightRequests = LinkedHashMap<RequestContext, ProfileRequest>()

    @Volatile
    var currentUserInfo: UserInfoBean? = null
        private set

    private var trustedUserInfoContext: RequestContext? = null
    private var trustedUserInfoProfile: UserMineProfileResp? = null
    private var trustedProfileAvailableForPreload = false

    suspend fun loadProfile(
        context: RequestContext?,
        currentContextProvider: () -> RequestContext?,
        policy: LoadPolicy = LoadPolicy.FORCE_REMOTE,
        loader: suspend () -> UserMineProfileResp?,
        onAccepted: suspend (UserMineProfileResp) -> Unit
    ): UserMineProfileResp? {
        if (context == null) {
            return loadWithoutContext(
                currentContextProvider = currentContextProvider,
                loader = loader,
                onAccepted = onAccepted
            )
        }

        val immediateProfile: UserMineProfileResp?
        val selection: LoadSelection?
        synchronized(lock) {
            // The snapshot counts only if it was stored for exactly this context and the policy
            // accepts it.
            immediateProfile = trustedUserInfoProfile
                ?.takeIf { trustedUserInfoContext == context }
                ?.takeIf {
                    when (policy) {
                        LoadPolicy.FORCE_REMOTE -> false
                        LoadPolicy.USE_TRUSTED_SNAPSHOT -> true
                        LoadPolicy.ADOPT_UNCLAIMED_REMOTE -> trustedProfileAvailableForPreload
                    }
                }
            selection = if (immediateProfile != null) {
                if (policy == LoadPolicy.ADOPT_UNCLAIMED_REMOTE) {
                    trustedProfileAvailableForPreload = false
                }
                null
            } else {
                // A remote-bound caller claims the fetch itself, so a stale snapshot must not be
                // handed later to an ADOPT_UNCLAIMED_REMOTE caller.
                if (policy != LoadPolicy.USE_TRUSTED_SNAPSHOT &&
                    trustedUserInfoContext == context
                ) {
                    trustedProfileAvailableForPreload = false
                }
                val inFlight = inFlightRequests[context]
                if (inFlight != null) {
                    if (policy != LoadPolicy.USE_TRUSTED_SNAPSHOT) {
                        inFlight.preloadSatisfied = true
                    }
                    LoadSelection(inFlight, shouldStart = false)
                } else {
                    val request = ProfileRequest(
                        context = context,
                        deferred = CompletableDeferred(),
                        preloadSatisfied = policy != LoadPolicy.USE_TRUSTED_SNAPSHOT
                    )
                    inFlightRequests[context] = request
                    LoadSelection(request, shouldStart = true)
                }
            }
        }

        immediateProfile?.let { return it }
        // selection is set in every branch where immediateProfile is null.
        val activeSelection = selection ?: error("Required value was null.")
        if (activeSelection.shouldStart) {
            // Launched outside the lock; launch returns at once and the result arrives through the
            // deferred.
            startRequest(activeSelection.request, currentContextProvider, loader, onAccepted)
        }
        return activeSelection.request.deferred.await()
    }

    fun invalidate() {
        synchronized(lock) {
            inFlightRequests.clear()
            trustedUserInfoContext = null
            trustedUserInfoProfile = null
            trustedProfileAvailableForPreload = false
        }
    }

    /**
     * Keeps only the request for currentContext so its waiters can still publish; other fetches
     * still complete their deferreds but fail the registration check and publish nothing.
     */
    fun invalidateForContextChange(currentContext: RequestContext?) {
        synchronized(lock) {
            val activeRequest = currentContext?.let(inFlightRequests::get)
            inFlightRequests.clear()
            if (currentContext != null && activeRequest != null) {
                inFlightRequests[currentContext] = activeRequest
            }
            trustedUserInfoContext = null
            trustedUserInfoProfile = null
            trustedProfileAvailableForPreload = false
        }
    }

    fun publish(userInfo: UserInfoBean) {
        synchronized(lock) {
            currentUserInfo = userInfo
            trustedUserInfoContext = null
            trustedUserInfoProfile = null
            trustedProfileAvailableForPreload = false
        }
    }

    /**
     * Cached data is shown only while no fetched snapshot exists, so it never overwrites a fresher
     * profile.
     */
    fun publishCached(userInfo: UserInfoBean) {
        synchronized(lock) {
            if (trustedUserInfoProfile == null) {
                currentUserInfo = userInfo
            }
        }
    }

    /**
     * points falls back from points to point to 0, so points=null with point=12 gives 12.
     */
    fun toUserInfo(profile: UserMineProfileResp): UserInfoBean {
        return UserInfoBean(
            id = profile.id,
            avatarUrl = profile.avatar,
            nickname = profile.nickname,
            mobile = profile.mobile,
            points = profile.points ?: profile.point ?: 0,
            welfareCount = profile.welfares ?: 0,
            userType = profile.userType,
            storeId = profile.storeId,
            registerTime = profile.registerTime,
            createTime = profile.createTime,
            memberDisplayName = profile.memberDisplayName,
            brivelixUnionId = profile.brivelixUnionId
        )
    }

    fun clear() {
        synchronized(lock) {
            inFlightRequests.clear()
            currentUserInfo = null
            trustedUserInfoContext = null
            trustedUserInfoProfile = null
            trustedProfileAvailableForPreload = false
        }
    }

    /**
     * No deduplication here; if a context appears before acceptance, the profile is returned
     * unaccepted, and the check repeats after onAccepted because that call suspends.
     */
    private suspend fun loadWithoutContext(
        currentContextProvider: () -> RequestContext?,
        loader: suspend () -> UserMineProfileResp?,
        onAccepted: suspend (UserMineProfileResp) -> Unit
    ): UserMineProfileResp? {
        val profile = loader() ?: return null
        if (currentContextProvider() != null) {
            return profile
        }
        onAccepted(profile)
        if (currentContextProvider() == null) {
            publish(toUserInfo(profile))
        }
        return profile
    }

    private fun startRequest(
        request: ProfileRequest,
        currentContextProvider: () -> RequestContext?,
        loader: suspend () -> UserMineProfileResp?,
        onAccepted: suspend (UserMineProfileResp) -> Unit
    ) {
        // Catching Throwable, cancellation included, ensures every joined waiter is released with
        // the same failure.
        requestScope.launch {
            try {
                val profile = loader()
                if (profile != null && isRequestCurrent(request, currentContextProvider)) {
                    onAccepted(profile)
                    publishFreshProfile(request, profile, currentContextProvider)
                }
                // Removed before completing, so a caller arriving after this point starts a new
                // fetch instead of joining a finished one.
                removeRequest(request)
                request.deferred.complete(profile)
            } catch (throwable: Throwable) {
                removeRequest(request)
                request.deferred.completeExceptionally(throwable)
            }
        }
    }

    private fun removeRequest(request: ProfileRequest) {
        synchronized(lock) {
            // Identity check so a request dropped by invalidation does not remove a newer request
            // registered for the same context.
            if (inFlightRequests[request.context] === request) {
                inFlightRequests.remove(request.context)
            }
        }
    }

    private fun publishFreshProfile(
        request: ProfileRequest,
        profile: UserMineProfileResp,
        currentContextProvider: () -> RequestContext?
    ) {
        // The registration is checked again under the lock because the provider is called outside
        // it and the map may have changed since.
        if (!isRequestCurrent(request, currentContextProvider)) return
        synchronized(lock) {
            // Only the request still registered for its context may publish.
            if (inFlightRequests[request.context] !== request) {
                return
            }
            currentUserInfo = toUserInfo(profile)
            trustedUserInfoContext = request.context
            trustedUserInfoProfile = profile
            // For example, a fetch started by USE_TRUSTED_SNAPSHOT with no other joiners has
            // preloadSatisfied false, so the flag is true and one later ADOPT_UNCLAIMED_REMOTE
            // call receives this profile.
            trustedProfileAvailableForPreload = !request.preloadSatisfied
        }
    }

    private fun isRequestCurrent(
        request: ProfileRequest,
        currentContextProvider: () -> RequestContext?
    ): Boolean {
        // The provider is called outside the lock so external code does not run while it is held.
        if (currentContextProvider() != request.context) {
            return false
        }
        return synchronized(lock) {
            inFlightRequests[request.context] === request
        }
    }
}
