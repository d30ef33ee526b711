/*
 * Makes a string-to-Long map callable, giving null for absent keys.
 */
package app.sync6

class LookupLambda(private val receiver: Map<String, Long>) {
    operator fun invoke(key: String): Long? = receiver[key]
}
