/*
 * Takes one argument and returns Unit in every kind with no other effect; kind 0 also casts the
 * argument to ViewGroup, which fails for other values.
 */
package app.click

import android.view.ViewGroup

class IgnoringFunction(val kind: Int) : Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                val group = value as ViewGroup
                return Unit
            }
            1 -> return Unit
            else -> return Unit
        }
    }
}
