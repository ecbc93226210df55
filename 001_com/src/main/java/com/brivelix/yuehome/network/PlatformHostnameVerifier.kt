/*
 * Delegates hostname checks to the default verifier HttpsURLConnection holds when this instance is
 * built. Later changes to that default do not reach an existing instance.
 */
package com.brivelix.yuehome.network

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

class PlatformHostnameVerifier : HostnameVerifier {
    private val platformVerifier: HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()

    override fun verify(hostname: String, session: SSLSession): Boolean =
        platformVerifier.verify(hostname, session)
}
