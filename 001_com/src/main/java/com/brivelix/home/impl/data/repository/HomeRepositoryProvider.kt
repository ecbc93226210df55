/*
 * Builds one HomeRepository on first successful call and hands back the same instance afterwards,
 * using a volatile field plus a lock so concurrent callers share one build. When the DAO cannot be
 * obtained it returns null and caches nothing, so a later call tries again. The identity reader
 * can be swapped at any time: the swap goes to the cached repository and to any repository built
 * later. The product user type supplier reads the current reader on every call, then asks the user
 * capability, and maps the answer through resolveHomeProductUserType.
 */
package com.brivelix.home.impl.data.repository

import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.habitat.runtime.HabitatFactory
import com.brivelix.home.impl.data.local.HomeCacheKeyProvider
import com.brivelix.home.impl.data.local.HomeIdentityReader
import com.brivelix.home.impl.data.local.HomeIdentitySnapshot
import com.brivelix.home.impl.data.local.dao.HomeDao
import com.brivelix.home.impl.data.remote.HomeRemoteDataSource
import com.brivelix.home.impl.data.sync.HomeSyncCoordinator
import com.brivelix.tenant.api.capability.TenantCapability
import com.brivelix.user.api.capability.UserCapability

internal object HomeRepositoryProvider {

  private val lock = Any()

  /**
   * Volatile so the product user type supplier sees a newly installed reader without taking the
   * lock.
   */
  @Volatile
  private var identityReader: HomeIdentityReader = CapabilityHomeIdentityReader

  @Volatile
  private var cachedRepository: HomeRepository? = null

  fun installIdentityReader(reader: HomeIdentityReader) {
    synchronized(lock) {
      identityReader = reader
      // Passing the reader on as well keeps an already built repository in step with the new
      // reader.
      cachedRepository?.replaceIdentityReader(reader)
    }
  }

  fun create(): HomeRepository? {
    // Fast path without locking; the second check inside the lock stops two threads from each
    // building a repository.
    cachedRepository?.let { return it }
    synchronized(lock) {
      cachedRepository?.let { return it }
      // The DAO is unavailable until the storage layer has been initialised.
      val dao = try {
        HabitatFactory.get(HomeDao::class)
      } catch (_: IllegalStateException) {
        null
      } ?: return null
      // The same remote source instance is shared by the repository and its sync coordinator.
      val remoteDataSource = HomeRemoteDataSource()
      return HomeRepository(
        dao = dao,
        cacheKeyProvider = HomeCacheKeyProvider(identityReader),
        remoteDataSource = remoteDataSource,
        syncCoordinator = HomeSyncCoordinator(dao, remoteDataSource),
        productUserTypeProvider = ::currentProductUserType,
      ).also { cachedRepository = it }
    }
  }

  @androidx.annotation.VisibleForTesting
  internal fun clearCachedForTest() {
    synchronized(lock) {
      cachedRepository = null
      // Restores the capability-based reader too, so a test that installed its own reader does not
      // affect the next test.
      identityReader = CapabilityHomeIdentityReader
    }
  }

  private suspend fun currentProductUserType(): Int {
    // When the identity may not request the product tab, the user capability is never queried.
    if (!identityReader.currentIdentity().canRequestProductTab()) {
      return PRODUCT_MEMBER_USER_TYPE
    }
    // A failing or missing capability yields null, which then maps to the member type 0.
    val userInfo = runCatching {
      Aster.resolve(UserCapability::class.java)?.loadCurrentUserInfo()
    }.getOrNull()
    return resolveHomeProductUserType(userInfo?.userType)
  }

  private object CapabilityHomeIdentityReader : HomeIdentityReader {
    override fun currentIdentity(): HomeIdentitySnapshot {
      val authCapability = runCatching {
        Aster.resolve(AuthCapability::class.java)
      }.getOrNull()
      // A missing auth capability counts as logged out with no user id.
      val isLoggedIn = authCapability?.isLoggedIn() == true
      val centerUserId = authCapability?.currentCenterUserId()?.toString()
      val tenant = runCatching {
        Aster.resolve(TenantCapability::class.java)?.currentTenant()
      }.getOrNull()
      return HomeIdentitySnapshot(
        isCenterLoggedIn = isLoggedIn,
        centerUserId = centerUserId,
        tenantId = tenant?.readTenantId(),
      )
    }
  }
}

private const val PRODUCT_MEMBER_USER_TYPE = 0
private const val PRODUCT_STORE_MANAGER_USER_TYPE = 1
private const val STORE_MANAGER_USER_TYPE = 1
private const val ASSISTANT_MANAGER_USER_TYPE = 3

/**
 * Traced examples: 1 and 3 both give 1, 2 passes through as 2, and null gives 0.
 */
internal fun resolveHomeProductUserType(userType: Int?): Int = when (userType) {
  STORE_MANAGER_USER_TYPE, ASSISTANT_MANAGER_USER_TYPE -> PRODUCT_STORE_MANAGER_USER_TYPE
  else -> userType ?: PRODUCT_MEMBER_USER_TYPE
}
