// Stand-in for Ktor client internals (io.ktor:ktor-client-core) that only code of the Moloco SDK reaches in
// the app's merged lambda classes; those branches read members Ktor keeps internal, so the real library
// would not serve them. No object of these types exists here.
package io.ktor.util

interface Attributes {
    fun computeIfAbsent(key: Any, block: () -> Attributes): Attributes
    fun put(key: Any, value: Any)
}
