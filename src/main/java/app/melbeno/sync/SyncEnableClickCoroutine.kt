/*
 * A suspend helper that enables sync through SyncManager with the given run policy, using the
 * activity's application context.
 */
package app.melbeno.sync

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.sync.SyncManager
import app.sync.SyncRunPolicy

suspend fun syncEnableClick(
    fragment: FragmentActivity,
    request: SyncRunPolicy
) {
    val context: Context = fragment.applicationContext
    SyncManager.enableSync(context, request)
}
