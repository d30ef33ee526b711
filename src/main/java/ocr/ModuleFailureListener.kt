/*
 * On failure, resumes the shared continuation with false unless the shared completed flag shows it
 * was already resumed, and then sets the flag.
 */
package ocr

import com.google.android.gms.tasks.OnFailureListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

class ModuleFailureListener(

    private val completed: Ref.BooleanRef,
    private val it: Continuation<Boolean>
    ) : OnFailureListener {

    override fun onFailure(e: Exception) {
        if (!completed.element) it.resume(false)
        completed.element = true
    }
}
