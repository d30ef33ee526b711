/*
 * Acts as a one-argument callback in one of two modes, fixed by which public constructor was used.
 * The filter-screen mode treats its argument as an error and re-posts a BatchInsertRunnable onto
 * the pager. The SQL mode treats its argument as a SqlDatabase and runs the statement in path with
 * the uuid values bound.
 */
package app.filter.ui

import database.SqlDatabase
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity

class BatchInsertCallback private constructor(
    private val mode: Int,
    private val path: String,
    private val context: Any,
    private val data: Any
) : Function1<Any?, Unit> {
    constructor(
        context: FilterActivity,
        path: String,
        data: FilterActivity.BackgroundAiRequest
    ) : this(0, path, context, data)

    constructor(
        path: String,
        context: String,
        data: List<*>
    ) : this(1, path, context, data)

    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> {
                val error = p1 as Throwable
                val pager = (context as FilterActivity).pager
                // Without a pager nothing is posted, and the request is dropped.
                if (pager != null) {
                    pager.post(BatchInsertRunnable(context, path, data as FilterActivity.BackgroundAiRequest))
                }
            }
            else -> {
                val melbeNoUuid = context as String
                val uuidList = data as List<*>
                val db = p1 as SqlDatabase
                val statement = db.prepare(path)
                try {
                    // The first placeholder takes the single uuid and the list fills the rest, so
                    // three list items bind placeholders 1 to 4.
                    statement.bindString(1, melbeNoUuid)
                    var index = 2
                    val iterator = uuidList.iterator()
                    while (iterator.hasNext()) {
                        // A non-String element throws ClassCastException, and the finally block
                        // still closes the statement.
                        statement.bindString(index, iterator.next() as String)
                        index++
                    }
                    // The statement is stepped once only, so only its first row or effect is used.
                    statement.step()
                } finally {
                    statement.close()
                }
            }
        }
    }
}
