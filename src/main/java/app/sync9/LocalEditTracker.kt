/*
 * Tracks local-edit ids in preferences with a process-wide counter that only moves upward.
 * flushPendingLocalEdit turns a pending flag into a stored dirty id. pendingLocalEditId runs that
 * flush first, then lifts the counter to the stored id and reports it unless it matches the synced
 * id.
 */
package app.sync9

import android.content.Context
import app.language.AppPreferences
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Shared across threads, and every update in this file goes through a compareAndSet retry loop.
 */
private val dirtyCounter = MutableStateFlow(0L)

internal fun nextDirtyId(minimum: Long): Long {
    while (true) {
        val current = dirtyCounter.value
        val base = maxOf(current, minimum)
        // Example: counter 5 and minimum 3 give 6. A zero or Long.MAX_VALUE base restarts at 1.
        val next = if (base <= 0L || base == Long.MAX_VALUE) 1L else base + 1L
        if (dirtyCounter.compareAndSet(current, next)) return next
    }
}

internal fun flushPendingLocalEdit(context: Context) {
    val prefs = AppPreferences.get(context.applicationContext).prefs
    if (!prefs.getBoolean("sync3_pending_local_edit_sync", false)) return

    var dirtyId = prefs.getLong("sync3_local_edit_dirty_id", 0L)
    val syncedId = prefs.getLong("sync3_local_edit_synced_id", 0L)
    // Equal ids mean the last edit was already synced, so a fresh id is drawn to mark this one
    // unsynced.
    if (dirtyId == syncedId) {
        dirtyId = nextDirtyId(dirtyId)
    } else {
        // Otherwise the counter is raised to the stored id so later ids exceed it.
        while (true) {
            val current = dirtyCounter.value
            val next = maxOf(current, dirtyId)
            if (dirtyCounter.compareAndSet(current, next)) break
        }
    }
    prefs.edit()
        .putLong("sync3_local_edit_dirty_id", dirtyId)
        .remove("sync3_pending_local_edit_sync")
        .apply()
}

internal fun pendingLocalEditId(context: Context): Long? {
    val app = context.applicationContext
    flushPendingLocalEdit(app)
    val prefs = AppPreferences.get(app).prefs
    val dirtyId = prefs.getLong("sync3_local_edit_dirty_id", 0L)
    val syncedId = prefs.getLong("sync3_local_edit_synced_id", 0L)
    while (true) {
        val current = dirtyCounter.value
        val next = maxOf(current, dirtyId)
        if (dirtyCounter.compareAndSet(current, next)) break
    }
    // Dirty 8 and synced 7 return 8, while equal ids return null.
    return dirtyId.takeIf { it != syncedId }
}
