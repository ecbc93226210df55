/*
 * Reports whether the user entered the live room or dismissed the popup.
 */
package com.brivelix.popup.impl.live.ui

import com.brivelix.popup.api.PopupDismissReason

internal interface LivePopupDialogCallback {
    fun onEnteredLiveRoom()

    fun onUserDismissed(reason: PopupDismissReason)
}
