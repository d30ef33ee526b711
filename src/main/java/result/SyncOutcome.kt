package result

import app.sync10.SyncResult

/** What a sync task of SyncController completes with: the run's [SyncResult]. */
typealias SyncOutcome = SyncResult
