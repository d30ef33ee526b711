/*
 * Holds the state of a suspended FileUtils.copyFileInternal call: the file, dirsOnly, result and
 * label fields persist across suspension. On resumption, invokeSuspend stores the result, flags
 * label, and calls copyFileInternal again with null files, false and itself as the continuation.
 */
@file:Suppress( "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE" )

package app.language

import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class CopyFileContinuation( private val fileUtil: FileUtils, completion: Continuation< Any? > ) :
    ContinuationImpl( completion )
{

    var file: File? = null;
    var dirsOnly: Boolean = false;
    var result: Any? = null;
    var label: Int = 0;
    override fun invokeSuspend( t: Result< Any? > ): Any?
    {
        this.result = t;
        // the sign bit marks this call as a resumption
        this.label = this.label or Integer.MIN_VALUE;
        return fileUtil.copyFileInternal(
            null as File?,
            null as File?,
            this as CopyFileContinuation,
            false
        )
    }
}
