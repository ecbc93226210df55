/*
 * Caches a home screen in Room, with every row partitioned by a cache key: banners, king kong
 * entries, feature floors, tabs, per-tab feed rows with a per-tab remote key, and sync meta rows
 * keyed by section and sub key. Reads are Flows ordered by sort_index, a PagingSource for one
 * tab's feed, single-row lookups and counts. Refreshes go through transactional methods that
 * delete a key's rows, insert the replacements and write a sync meta row, so observers see the
 * state either before or after the whole swap. Appends add a feed page without deleting, and two
 * pruning methods remove data by key or by age.
 */
package com.brivelix.home.impl.data.local.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.brivelix.home.impl.data.local.entity.HomeBannerEntity
import com.brivelix.home.impl.data.local.entity.HomeFeatureFloorEntity
import com.brivelix.home.impl.data.local.entity.HomeFeedEntity
import com.brivelix.home.impl.data.local.entity.HomeFeedRemoteKeyEntity
import com.brivelix.home.impl.data.local.entity.HomeKingKongEntity
import com.brivelix.home.impl.data.local.entity.HomeSyncMetaEntity
import com.brivelix.home.impl.data.local.entity.HomeTabEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface HomeDao {

    /**
     * The Flow re-emits the full ordered list each time home_banner changes, and emits an empty
     * list when nothing is cached for cacheKey. The other observe queries behave the same way on
     * their own tables.
     */
    @Query(
        """
        SELECT * FROM home_banner
        WHERE cache_key = :cacheKey
        ORDER BY sort_index ASC
        """
    )
    fun observeBanners(cacheKey: String): Flow<List<HomeBannerEntity>>

    @Query(
        """
        SELECT * FROM home_king_kong
        WHERE cache_key = :cacheKey
        ORDER BY sort_index ASC
        """
    )
    fun observeKingKongs(cacheKey: String): Flow<List<HomeKingKongEntity>>

    @Query(
        """
        SELECT * FROM home_feature_floor
        WHERE cache_key = :cacheKey
        ORDER BY sort_index ASC
        """
    )
    fun observeFeatureFloors(cacheKey: String): Flow<List<HomeFeatureFloorEntity>>

    @Query(
        """
        SELECT * FROM home_tab
        WHERE cache_key = :cacheKey
        ORDER BY sort_index ASC
        """
    )
    fun observeTabs(cacheKey: String): Flow<List<HomeTabEntity>>

    /**
     * Room invalidates this source whenever home_feed changes, so inserts and deletes here make
     * the pager reload.
     */
    @Query(
        """
        SELECT * FROM home_feed
        WHERE cache_key = :cacheKey AND tab_key = :tabKey
        ORDER BY sort_index ASC
        """
    )
    fun observeFeed(cacheKey: String, tabKey: String): PagingSource<Int, HomeFeedEntity>

    /**
     * Returns null when no row matches the cacheKey, section and subKey triple; if several match,
     * LIMIT 1 returns just one of them.
     */
    @Query(
        """
        SELECT * FROM home_sync_meta
        WHERE cache_key = :cacheKey AND section = :section AND sub_key = :subKey
        LIMIT 1
        """
    )
    suspend fun getSyncMeta(
        cacheKey: String,
        section: String,
        subKey: String,
    ): HomeSyncMetaEntity?

    @Query(
        """
        SELECT * FROM home_feed_remote_key
        WHERE cache_key = :cacheKey AND tab_key = :tabKey
        LIMIT 1
        """
    )
    /**
     * Returns null until a page has been stored for that tab, and again after the tab or key is
     * cleared.
     */
    suspend fun getFeedRemoteKey(
        cacheKey: String,
        tabKey: String,
    ): HomeFeedRemoteKeyEntity?

    @Query("SELECT COUNT(*) FROM home_banner WHERE cache_key = :cacheKey")
    suspend fun countBanners(cacheKey: String): Int

    /**
     * COUNT(*) yields 0 rather than null when nothing is cached for the key.
     */
    @Query("SELECT COUNT(*) FROM home_king_kong WHERE cache_key = :cacheKey")
    suspend fun countKingKongs(cacheKey: String): Int

    @Query("SELECT COUNT(*) FROM home_feature_floor WHERE cache_key = :cacheKey")
    suspend fun countFeatureFloors(cacheKey: String): Int

    @Query("SELECT COUNT(*) FROM home_tab WHERE cache_key = :cacheKey")
    suspend fun countTabs(cacheKey: String): Int

    /**
     * Counts only one tab's rows, whereas deleteAllFeed and clearCacheForKey act on every tab
     * under the key.
     */
    @Query("SELECT COUNT(*) FROM home_feed WHERE cache_key = :cacheKey AND tab_key = :tabKey")
    suspend fun countFeed(cacheKey: String, tabKey: String): Int

    /**
     * Replaces the banner, king kong and feature floor sections for one key and leaves tabs and
     * feed untouched; passing an empty list leaves that section empty for the key.
     */
    @Transaction
    suspend fun replaceHomeOperation(
        cacheKey: String,
        banners: List<HomeBannerEntity>,
        kingKongs: List<HomeKingKongEntity>,
        featureFloors: List<HomeFeatureFloorEntity>,
        meta: HomeSyncMetaEntity,
    ) {
        // Deleting first drops rows that no longer appear in the new lists, which a REPLACE insert
        // alone would leave behind.
        deleteBanners(cacheKey)
        deleteKingKongs(cacheKey)
        deleteFeatureFloors(cacheKey)
        // The inserts do not filter by cacheKey, so the entities must carry the same key that was
        // just deleted or they land under another key.
        insertBanners(banners)
        insertKingKongs(kingKongs)
        insertFeatureFloors(featureFloors)
        // Writing the sync meta in the same transaction keeps its record of the refresh consistent
        // with the rows it describes.
        insertSyncMeta(meta)
    }

    @Transaction
    suspend fun replaceTabs(
        cacheKey: String,
        tabs: List<HomeTabEntity>,
        meta: HomeSyncMetaEntity,
    ) {
        deleteTabs(cacheKey)
        insertTabs(tabs)
        insertSyncMeta(meta)
    }

    /**
     * A first-page refresh for one tab clears only that tab's rows and remote key, so the feeds of
     * other tabs under the same key survive.
     */
    @Transaction
    suspend fun replaceFeedPage(
        cacheKey: String,
        tabKey: String,
        items: List<HomeFeedEntity>,
        key: HomeFeedRemoteKeyEntity,
        meta: HomeSyncMetaEntity,
    ) {
        deleteFeed(cacheKey, tabKey)
        // Removing the old key means the stored key describes only the page written below.
        deleteFeedRemoteKey(cacheKey, tabKey)
        // Room invalidates the PagingSource from observeFeed once this commits, so the pager
        // reloads from the new first page.
        insertFeed(items)
        insertFeedRemoteKey(key)
        insertSyncMeta(meta)
    }

    @Transaction
    suspend fun replaceBanners(
        cacheKey: String,
        banners: List<HomeBannerEntity>,
        meta: HomeSyncMetaEntity,
    ) {
        deleteBanners(cacheKey)
        insertBanners(banners)
        insertSyncMeta(meta)
    }

    /**
     * Nothing is deleted here, so rows whose primary key already exists are overwritten by
     * REPLACE, and the entities alone decide which key and tab they belong to.
     */
    @Transaction
    suspend fun appendFeedPage(
        items: List<HomeFeedEntity>,
        key: HomeFeedRemoteKeyEntity,
        meta: HomeSyncMetaEntity,
    ) {
        insertFeed(items)
        insertFeedRemoteKey(key)
        insertSyncMeta(meta)
    }

    /**
     * Removes every table's rows for one key, including the feed and remote keys of all tabs.
     */
    @Transaction
    suspend fun clearCacheForKey(cacheKey: String) {
        deleteBanners(cacheKey)
        deleteKingKongs(cacheKey)
        deleteFeatureFloors(cacheKey)
        deleteTabs(cacheKey)
        deleteAllFeed(cacheKey)
        deleteAllFeedRemoteKeys(cacheKey)
        deleteSyncMeta(cacheKey)
    }

    /**
     * One cutoff applies to every table. Sync meta is compared against last_access_time, while the
     * content tables are compared against update_time.
     */
    @Transaction
    suspend fun deleteExpiredCache(expireBefore: Long) {
        // With expireBefore = 1000, a banner whose update_time is 900 is deleted, while its meta
        // row with last_access_time 1200 is kept; a row stamped exactly 1000 survives because the
        // comparison is strict.
        deleteExpiredSyncMeta(expireBefore)
        deleteExpiredBanners(expireBefore)
        deleteExpiredKingKongs(expireBefore)
        deleteExpiredFeatureFloors(expireBefore)
        deleteExpiredTabs(expireBefore)
        deleteExpiredFeed(expireBefore)
        deleteExpiredFeedRemoteKeys(expireBefore)
    }

    /**
     * REPLACE overwrites a row that has the same primary key instead of failing, and an empty list
     * inserts nothing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBanners(banners: List<HomeBannerEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertKingKongs(entries: List<HomeKingKongEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFeatureFloors(entries: List<HomeFeatureFloorEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTabs(tabs: List<HomeTabEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFeed(items: List<HomeFeedEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSyncMeta(meta: HomeSyncMetaEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFeedRemoteKey(key: HomeFeedRemoteKeyEntity)

    /**
     * Each key-scoped delete affects only rows whose cache_key matches exactly.
     */
    @Query("DELETE FROM home_banner WHERE cache_key = :cacheKey")
    suspend fun deleteBanners(cacheKey: String)

    @Query("DELETE FROM home_king_kong WHERE cache_key = :cacheKey")
    suspend fun deleteKingKongs(cacheKey: String)

    @Query("DELETE FROM home_feature_floor WHERE cache_key = :cacheKey")
    suspend fun deleteFeatureFloors(cacheKey: String)

    @Query("DELETE FROM home_tab WHERE cache_key = :cacheKey")
    suspend fun deleteTabs(cacheKey: String)

    @Query("DELETE FROM home_feed WHERE cache_key = :cacheKey AND tab_key = :tabKey")
    suspend fun deleteFeed(cacheKey: String, tabKey: String)

    @Query("DELETE FROM home_feed_remote_key WHERE cache_key = :cacheKey AND tab_key = :tabKey")
    suspend fun deleteFeedRemoteKey(cacheKey: String, tabKey: String)

    @Query("DELETE FROM home_feed WHERE cache_key = :cacheKey")
    suspend fun deleteAllFeed(cacheKey: String)

    @Query("DELETE FROM home_feed_remote_key WHERE cache_key = :cacheKey")
    suspend fun deleteAllFeedRemoteKeys(cacheKey: String)

    @Query("DELETE FROM home_sync_meta WHERE cache_key = :cacheKey")
    suspend fun deleteSyncMeta(cacheKey: String)

    /**
     * These age-based deletes ignore cache_key and prune across all keys at once.
     */
    @Query("DELETE FROM home_banner WHERE update_time < :expireBefore")
    suspend fun deleteExpiredBanners(expireBefore: Long)

    @Query("DELETE FROM home_king_kong WHERE update_time < :expireBefore")
    suspend fun deleteExpiredKingKongs(expireBefore: Long)

    @Query("DELETE FROM home_feature_floor WHERE update_time < :expireBefore")
    suspend fun deleteExpiredFeatureFloors(expireBefore: Long)

    @Query("DELETE FROM home_tab WHERE update_time < :expireBefore")
    suspend fun deleteExpiredTabs(expireBefore: Long)

    @Query("DELETE FROM home_feed WHERE update_time < :expireBefore")
    suspend fun deleteExpiredFeed(expireBefore: Long)

    @Query("DELETE FROM home_feed_remote_key WHERE update_time < :expireBefore")
    suspend fun deleteExpiredFeedRemoteKeys(expireBefore: Long)

    /**
     * Only updates an existing row and never inserts one. Refreshing last_access_time keeps the
     * meta row from expiring but does not protect content rows, which expire by update_time.
     */
    @Query("UPDATE home_sync_meta SET last_access_time = :lastAccessTime WHERE cache_key = :cacheKey AND section = :section AND sub_key = :subKey")
    suspend fun updateSyncMetaAccessTime(
        cacheKey: String,
        section: String,
        subKey: String,
        lastAccessTime: Long,
    )

    /**
     * Uses a strict comparison, so a row whose last_access_time equals expireBefore is kept.
     */
    @Query("DELETE FROM home_sync_meta WHERE last_access_time < :expireBefore")
    suspend fun deleteExpiredSyncMeta(expireBefore: Long)
}
