/*
 * A generic contract for an activity request and its response. createIntent builds the launch
 * Intent from an input, and parseResult turns the returned Intent and result code into an output.
 * getSynchronousResult can supply an answer without any launch.
 */
package app.activity.contract

import android.content.Context
import android.content.Intent

abstract class ActivityResultContract<I, O> {

    abstract fun createIntent(context: Context, input: I): Intent

    abstract fun parseResult(intent: Intent?, resultCode: Int): O

    open fun getSynchronousResult(
        context: Context,
        input: I,
    ): SyncResult<O>? = null

    class SyncResult<T>(
        val value: T,
    )
}
