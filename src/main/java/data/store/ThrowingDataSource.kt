/*
 * Recovery handler that rethrows every store failure, so nothing is recovered.
 */
package data.store

import storage.RecoveryHandler
import storage.StoreException

class ThrowingDataSource<T> : RecoveryHandler<T> {
    override fun recover(exception: StoreException): T {
        throw exception
    }
}
