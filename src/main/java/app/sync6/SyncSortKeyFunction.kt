/*
 * Packs three single-argument functions into one callable picked by caseIndex. Case 0 returns a
 * Pair's first element. Case 1 passes an A_2 with the same key to x_2.a and then x_2.c and returns
 * Unit. Any other index tests a drive file.
 */
package app.sync6

import app.drive2.DriveFileInfo
import v0.A_2
import v0.x_2

/** Single-argument lambdas merged into one class; [caseIndex] selects the body. */
internal class SyncSortKeyFunction(private val caseIndex: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (caseIndex) {
            0 -> return (value as Pair<*, *>).first
            1 -> {
                val receiver = value as A_2
                x_2.a(receiver, "rewarded_countdown_timer_custom")
                x_2.c(receiver, "rewarded_countdown_timer_custom")
                return Unit
            }
            else -> {
                val file = value as DriveFileInfo
                // True for a trashed file or one with an empty name.
                return file.trashed || file.name.isEmpty()
            }
        }
    }
}
