package actions

import android.app.Activity
import app.storage.StorageImportListener

/** Kind 2: the album screen behind the import storage sheet. */
class DialogActionListener(override val activity: Activity, private val kind: Int) : StorageImportListener
