/*
 * Returns a non-null value of type T for a given DefaultProvider.
 */
package app.viewmodel

interface Resolver {
    fun <T : Any> resolve(provider: DefaultProvider<T>): T
}
