/*
 * Returns true only when the given value is an ApiException.
 */
package app.actions

import com.google.android.gms.common.api.ApiException

object ApiExceptionPredicate : Function1<Any?, Boolean> {

    override fun invoke(value: Any?): Boolean {
        return (value is ApiException)
    }
}
