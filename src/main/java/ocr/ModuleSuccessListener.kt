/*
 * On success, resumes the continuation with whether the modules are available, then sets the
 * shared flag so a paired listener will not resume it a second time.
 */
package ocr

import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse
import com.google.android.gms.tasks.OnSuccessListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

class ModuleSuccessListener<TResult>(
    private val completed: Ref.BooleanRef,
    private val it: Continuation<Boolean>
) : OnSuccessListener<TResult> {
        override fun onSuccess(result: TResult) {
            // This cast throws if the task yields anything other than a
            // ModuleAvailabilityResponse.
            val response = result as ModuleAvailabilityResponse
            if (!completed.element) {
                it.resume(response.areModulesAvailable())
            }
            completed.element = true
        }
}
