// Stand-in for Ktor client internals (io.ktor:ktor-client-core) that only code of the Moloco SDK reaches in
// the app's merged lambda classes; those branches read members Ktor keeps internal, so the real library
// would not serve them. No object of these types exists here.
package io.ktor.client.plugins

import io.ktor.client.HttpClient

val PLUGIN_INSTALLED_LIST: Any = Any()

interface HttpClientPlugin<TConfig, TPlugin> {
    val key: Any
    fun prepare(block: TConfig): TPlugin
    fun install(plugin: TPlugin, scope: HttpClient)
}

class DefaultRequest private constructor() {
    class DefaultRequestBuilder private constructor()
}
