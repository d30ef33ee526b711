/*
 * Forwards each emitted value to SyncTrigger.syncPendingLocalEdit; cancellation is rethrown so
 * collection can stop, while any other failure is dropped so later values still arrive.
 */
package app.data

import android.content.Context
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

class PendingEditCollector(private val context: Context) : FlowCollector<Long> {

    override suspend fun emit(value: Long) {
        try {
            SyncTrigger.syncPendingLocalEdit(context, value)
        } catch (e: CancellationException) {
            throw e
        } catch (ignored: Exception) {
        }
    }
}
