/*
 * Satisfies the c_2 and f_2 interfaces with members that hold no state. Construction succeeds, and
 * the failure appears only at the first property read or call, close() included.
 */
package app.sqlite

import d3.f_2
import l3.c_2

// Every member is unavailable and throws when used.
class OpenHelperDelegate : c_2, f_2 {

    override val databaseName: String?
        get() = throw NullPointerException()

    override val writableDatabase: l3.b_2
        get() = throw NullPointerException()

    override val delegate: c_2
        get() = throw NullPointerException()

    override fun setWriteAheadLoggingEnabled(enabled: Boolean) {
        throw NullPointerException()
    }

    override fun close() {
        throw NullPointerException()
    }
}
