package com.brivelix.common.appupdate

import android.content.Context
import android.os.Bundle
import android.view.View
import com.brivelix.common.ui.dialog.CommonCenterDialog

/**
 * The centred window of [AppUpdateDialogFragment]; it shows the given content view.
 */
internal class AppUpdateContentDialog(
    context: Context,
    private val contentView: View,
) : CommonCenterDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(contentView)
    }
}
