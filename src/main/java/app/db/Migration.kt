/*
 * Carries the schema version range of a migration; subclasses must override migrate2, because the
 * base version throws l_2.
 */
package app.db

import l3.b_2
import unsigned.l_2

abstract class Migration(
    @JvmField public val startVersion: Int,
    @JvmField public val endVersion: Int
) {
    open fun migrate2(db: b_2) {
        throw l_2(
            "Migration functionality with a SupportSQLiteDatabase (without a provided " +
                "SQLiteDriver) requires overriding the migrate(SupportSQLiteDatabase) function.",
            0
        )
    }
}
