package com.brivelix.auth.impl.web

import com.brivelix.web.bridge.WebBridgeContext

/**
 * False once the host activity is finishing or destroyed.
 */
internal fun WebBridgeContext.isAuthWebContainerAvailable(): Boolean {
    return !activity.isFinishing && !activity.isDestroyed
}
