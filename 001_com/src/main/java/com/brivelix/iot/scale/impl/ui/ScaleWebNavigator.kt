/*
 * Opens a URL in BrivelixWebActivity in WebAuthMode.CENTER. It forwards the title and toolbar
 * choice and passes three fixed true flags, whose meaning that activity defines.
 */
package com.brivelix.iot.scale.impl.ui

import android.content.Context
import com.brivelix.web.auth.WebAuthMode
import com.brivelix.web.ui.activity.BrivelixWebActivity

object ScaleWebNavigator {

    fun openCenterPage(
        context: Context,
        url: String,
        title: String? = null,
        showToolbar: Boolean = true,
    ) {
        BrivelixWebActivity.enter(
            context,
            url,
            title,
            showToolbar,
            true,
            true,
            true,
            WebAuthMode.CENTER,
        )
    }
}
