/*
 * Indexes CA certificates by subject name and finds an issuer by name lookup followed by a
 * signature check. Certificates that share a subject stay together in insertion order, and
 * duplicates collapse in the set. The first candidate whose public key verifies the certificate's
 * signature wins. A verification exception only skips that candidate, and equality compares the
 * whole index.
 */
package cert

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

class CaIssuerIndex(vararg caCerts: X509Certificate) : IssuerFinder {
    val issuersByPrincipal: LinkedHashMap<X500Principal, LinkedHashSet<X509Certificate>> =
        caCerts.groupBy({ it.subjectX500Principal }, { it })
            .mapValuesTo(linkedMapOf()) { it.value.toCollection(linkedSetOf()) }

    override fun findIssuer(certificate: X509Certificate): X509Certificate? {
        val candidates = issuersByPrincipal[certificate.issuerX500Principal].orEmpty()
        return candidates.firstOrNull {
            try {
                certificate.verify(it.publicKey)
                true
            } catch (e: Exception) {
                false
            }
        }
    }

    override fun equals(other: Any?): Boolean =
        other === this || other is CaIssuerIndex && other.issuersByPrincipal == issuersByPrincipal

    override fun hashCode(): Int = issuersByPrincipal.hashCode()
}
