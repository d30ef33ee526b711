// Stand-in for Ktor client internals (io.ktor:ktor-client-core) that only code of the Moloco SDK reaches in
// the app's merged lambda classes; those branches read members Ktor keeps internal, so the real library
// would not serve them. No object of these types exists here.
package io.ktor.client

class HttpClient private constructor() {
    val attributes: io.ktor.util.Attributes get() = throw UnsupportedOperationException("Ktor internal")
    val config: Config get() = throw UnsupportedOperationException("Ktor internal")

    class Config private constructor() {
        val pluginConfigurations: Map<Any, Any> get() = throw UnsupportedOperationException("Ktor internal")
    }
}
