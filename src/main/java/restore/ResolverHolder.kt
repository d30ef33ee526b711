/*
 * Holds one Resolver and exposes it unchanged through a property.
 */
package restore

import app.viewmodel.Resolver

class ResolverHolder(val resolver: Resolver)
