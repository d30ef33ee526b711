/*
 * A lane is ready when active, confirmedItemWork is set and total exceeds zero.
 */
package app.sync11

import sync.progress.SyncLaneProgress

fun SyncLaneProgress.isSyncReady(): Boolean = active && confirmedItemWork && total > 0
