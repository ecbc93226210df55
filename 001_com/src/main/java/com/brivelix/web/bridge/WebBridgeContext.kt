package com.brivelix.web.bridge

import android.app.Activity
import com.brivelix.web.view.BrivelixWebView

/**
 * What a bridge method may reach: the container activity and its web view.
 */
data class WebBridgeContext(
    val activity: Activity,
    val webView: BrivelixWebView
)
