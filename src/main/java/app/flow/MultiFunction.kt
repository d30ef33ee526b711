/*
 * A two-argument function picked by kind: kind 0 adds one per element, so folding a three-element
 * context from 0 gives 3; kind 1 always returns 100L; any other kind reports whether the intent
 * resolves to an activity.
 */
package app.flow

import Lc.a0_2
import android.content.Intent
import android.content.pm.PackageManager
import kotlin.coroutines.CoroutineContext

class MultiFunction(val kind: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind) {
            0 -> {
                val acc = p1 as Int
                val element = p2 as CoroutineContext.Element
                acc + 1
            }
            1 -> {
                val notification = p1 as a0_2
                p2 as Int
                100L
            }
            else -> {
                val pm = p1 as PackageManager
                val intent = p2 as Intent
                intent.resolveActivity(pm) != null
            }
        }
    }
}
