/*
 * Closed set of actions, most of them payload-free singletons; the five data classes also carry
 * the entry, order code or list position involved.
 */
package com.brivelix.user.impl.model.ui

/**
 * Because the interface is sealed, a when expression over it can be exhaustive with no else
 * branch, and adding a member breaks such expressions until they handle it.
 */
internal sealed interface UserMineAction {
    data object Coupon : UserMineAction
    data object Integral : UserMineAction
    data object Reservation : UserMineAction
    data object Collect : UserMineAction
    data object WelfareMall : UserMineAction
    data object CustomerService : UserMineAction
    data object Settings : UserMineAction
    data object Wechat : UserMineAction
    data object CheckUpdate : UserMineAction
    data object ComplaintHotline : UserMineAction
    data object CopyAppId : UserMineAction
    data object SwitchLiveRoom : UserMineAction
    data object EditProfile : UserMineAction
    data object WatchHistoryMore : UserMineAction
    data object Scan : UserMineAction
    data object SearchStore : UserMineAction
    data object Refresh : UserMineAction
    data class OpenStoreService(
        val entry: UserMineStoreServiceEntry,
    ) : UserMineAction

    data class OpenOrderEntry(
        val entry: UserMineOrderEntry,
    ) : UserMineAction

    data class OpenOrderCode(
        val code: UserMineOrderCode,
    ) : UserMineAction

    /**
     * index is a position in a list; nothing here checks its bounds.
     */
    data class OpenWatchHistory(
        val index: Int,
    ) : UserMineAction

    data class OpenSmartDevice(
        val index: Int,
    ) : UserMineAction
}
