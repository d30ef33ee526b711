// Stand-in for a merged lambda of the Moloco SDK (minified) that adds its request headers; the app's merged
// lambda classes build it only in a branch that objects of the SDK reach. It is never invoked here.
package app.ellelor

class IafHeader(val kind: Int, val target: Any?, val value: Any?) : (io.ktor.http.HeadersBuilder) -> Unit {
    override fun invoke(builder: io.ktor.http.HeadersBuilder) {
        throw UnsupportedOperationException("Moloco SDK internal")
    }
}
