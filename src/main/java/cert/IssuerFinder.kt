package cert

import java.security.cert.X509Certificate

/**
 * Having a single abstract method lets a lambda stand in for this interface.
 */
fun interface IssuerFinder {
    /** Returns the issuer certificate that can validate [certificate], or null if none. */
    fun findIssuer(certificate: X509Certificate): X509Certificate?
}
