package com.brivelix.yuehome.web

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brivelix.web.bridge.WebBridgeContext
import kotlinx.coroutines.CoroutineScope

private fun WebBridgeContext.defaultScope(): CoroutineScope? =
    (activity as? LifecycleOwner)?.lifecycleScope
