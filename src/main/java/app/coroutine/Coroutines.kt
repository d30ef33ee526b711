/*
 * Adapts a Runnable to a coroutine launch: the block runs inside scope.launch on the given
 * context, and the returned Job controls it.
 */
package app.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

object Coroutines {
    /** Runs [block] in [scope] on [context]. */
    @JvmStatic
    fun launch(scope: CoroutineScope, context: CoroutineContext, block: Runnable): Job =
        scope.launch(context) { block.run() }
}
