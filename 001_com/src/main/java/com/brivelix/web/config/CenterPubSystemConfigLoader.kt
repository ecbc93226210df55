/*
 * Loads a system config response by key; implementations may return null.
 */
package com.brivelix.web.config

interface CenterPubSystemConfigLoader {
    suspend fun loadConfig(configKey: String): CenterPubSystemConfigResp?
}
