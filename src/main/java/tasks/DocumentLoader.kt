package tasks

import android.app.Activity
import app.data.FileDataRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DocumentLoader {

    /** Waits until the repository has read the documents, then runs [done] on the main thread. */
    @JvmStatic
    suspend fun load(activity: Activity, repo: FileDataRepo, done: () -> Unit) {
        repo.awaitInitialized()
        withContext(Dispatchers.Main) { done() }
    }
}
