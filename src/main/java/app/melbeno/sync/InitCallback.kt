package app.melbeno.sync

import android.content.Context
import app.data.FileDataRepo
import kotlinx.coroutines.CoroutineScope

/**
 * The home list's load job: waits until the file store has read the database and the file tree,
 * then shows the root folder again.
 */
@Suppress("FunctionName")
fun InitCallback(context: Context, fragment: HomeFragment): suspend CoroutineScope.() -> Unit = {
    FileDataRepo.getInstance(context).awaitInitialized()
    fragment.activity?.let { fragment.reloadMelbeNo(it, false) }
}
