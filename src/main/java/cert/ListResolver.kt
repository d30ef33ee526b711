/*
 * Contract that turns a name and a certificate chain into a resolved certificate list.
 */
package cert

import java.security.cert.X509Certificate

abstract class ListResolver {
    abstract fun resolve(name: String, chain: List<X509Certificate>): List<X509Certificate>
}
