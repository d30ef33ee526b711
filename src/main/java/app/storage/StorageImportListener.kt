package app.storage

import android.app.Activity

/** The screen behind the import storage sheet; cancelling may close it. */
interface StorageImportListener {
    val activity: Activity
}
