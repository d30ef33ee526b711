/*
 * Recovers from a store failure by building replacement data from the exception.
 */
package data.store

import storage.RecoveryHandler
import storage.StoreException

class FunctionDataSource<T>(val produceNewData: (StoreException) -> T) : RecoveryHandler<T> {
    override fun recover(exception: StoreException): T {
        return produceNewData(exception)
    }
}
