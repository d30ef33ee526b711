// Stand-in for Ktor client internals (io.ktor:ktor-client-core) that only code of the Moloco SDK reaches in
// the app's merged lambda classes; those branches read members Ktor keeps internal, so the real library
// would not serve them. No object of these types exists here.
package io.ktor.client.request

import io.ktor.client.plugins.DefaultRequest
import io.ktor.http.HeadersBuilder

fun DefaultRequest.DefaultRequestBuilder.headers(block: HeadersBuilder.() -> Unit): Unit =
    throw UnsupportedOperationException("Ktor internal")
