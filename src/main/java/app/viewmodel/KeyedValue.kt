/*
 * Pairs a value of type T with the DefaultProvider used as its key.
 */
package app.viewmodel

import core.FileDataRepo

interface KeyedValue<T : Any> : FileDataRepo.LegacyResultError {
    val key: DefaultProvider<T>
    val value: T
}
