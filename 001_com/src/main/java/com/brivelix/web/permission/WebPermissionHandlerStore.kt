/*
 * Holds one shared handler; @Volatile makes a write visible across threads.
 */
package com.brivelix.web.permission

object WebPermissionHandlerStore {
    @Volatile
    var handler: WebPermissionHandler? = null
}
