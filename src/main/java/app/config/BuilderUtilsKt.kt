/*
 * Copies each of builder's key and value-list pairs into sink, one appendAll call per key.
 */
package app.config

internal fun appendAll(sink: StringListSink, builder: StringListSink) {
    for ((key, value) in builder.entries()) {
        sink.appendAll(value, key)
    }
}
