/*
 * Supplies the tenant H5 host by resolving UserCapability through Aster, loading its common system
 * URL config and taking the trimmed url of the first bornUrl entry. It logs a warning and returns
 * null when the capability or config is missing or no usable url is found.
 */
package com.brivelix.yuehome.web

import com.brivelix.aster.runtime.Aster
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.user.api.capability.UserCapability
import com.brivelix.web.host.TenantH5HostProvider

/**
 * 岳家中心 H5 host 提供方。
 */
internal class YueTenantH5HostProvider : TenantH5HostProvider {

    override suspend fun loadTenantH5Host(): String? {
        val userCapability = Aster.resolve(UserCapability::class.java)
        val config = userCapability?.loadCommonSystemUrlConfig()
        if (config == null) {
            warn("Common system url config is unavailable.")
            return null
        }
        // Only the first entry counts, so a blank url there yields null even if later entries hold
        // one; for example, " " trims to empty and is rejected.
        val host = config.bornUrl
            ?.firstOrNull()
            ?.url
            ?.trim()
            ?.takeIf { it.isNotBlank() }
        if (host != null) {
            return host
        }

        warn("Common system url config bornUrl is unavailable.")
        return null
    }

    /**
     * Nothing is published when no writer accepts WARN for this tag.
     */
    private fun warn(message: String) {
        val level = QuillLevel.WARN
        val writers = Quill.selectWriters(level, TAG)
        if (writers.isNotEmpty()) {
            Quill.publish(writers, level, TAG, null, message)
        }
    }

    private companion object {
        private const val TAG = "YueTenantH5HostProvider"
    }
}
