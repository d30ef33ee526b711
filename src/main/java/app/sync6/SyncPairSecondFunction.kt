package app.sync6

import com.inmobi.media.Ej
import com.inmobi.media.U7_2

/** Single-argument lambdas merged into one class; [caseIndex] selects the body. */
internal class SyncPairSecondFunction(private val caseIndex: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        // Every caseIndex other than 0 casts to Ej. An input of the wrong type throws
        // ClassCastException.
        when (caseIndex) {
            0 -> return (value as Pair<*, *>).second
            else -> return U7_2.a(value as Ej)
        }
    }
}
