/*
 * Satisfies the c_2 and f_2 interfaces, but the init block throws NullPointerException. No
 * instance is ever finished, so the member bodies, including the synchronized close, are never
 * reached.
 */
package app.sqlite

import d3.f_2
import l3.c_2

// Cannot be constructed; every member throws when used.
class OpenHelperWrapper : c_2, f_2 {

    init {
        throw NullPointerException()
    }

    override val databaseName: String?
        get() = throw NullPointerException()

    override val writableDatabase: l3.b_2
        get() = throw NullPointerException()

    override val delegate: c_2
        get() = throw NullPointerException()

    override fun setWriteAheadLoggingEnabled(enabled: Boolean) {
        throw NullPointerException()
    }

    @Synchronized
    override fun close() {
        throw NullPointerException()
    }

}
