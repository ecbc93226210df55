/*
 * Contract for code that is handed an AsterRegistrar to register through.
 */
package com.brivelix.aster.runtime.registry

interface AsterRegistryInstaller {
    fun install(registrar: AsterRegistrar)
}
