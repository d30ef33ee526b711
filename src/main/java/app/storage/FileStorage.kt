/*
 * Writes a ByteBuffer to a file for the z4.d_2 contract, and offers static helpers for stream
 * copying, trace sections and duplicate detection in SQLite tables. The three table scans each run
 * a query built from tableName and the id column, skip rows whose ids the caller has already
 * handled, and read business UUIDs through readUuidColumn. findDuplicateIds instead turns every
 * non-id column into a typed string through readColumnValue and compares whole rows. The duplicate
 * scans return row ids in read order, and queryFileGroups returns the ambiguous rows' ids, UUIDs
 * and parent paths. Callers pass the already-handled id sets between scans.
 */
package app.storage

import H7.InsertFilesCall
import app.playback.ExecutorFactory
import app.sync6.AmbiguousDuplicateRows
import app.sync6.LegacyIdentityRow
import app.sync6.PrimaryKeyComparator
import app.sync6.RelocatedLegacyRow
import app.sync6.SecondaryKeyComparator
import app.sync6.TertiaryKeyComparator
import util.files.PathUtils
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Trace
import android.util.Log
import com.google.android.gms.stats.zzd
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.util.UUID

/**
 * Holds no fields, so its behaviour depends only on the arguments of each call.
 */
class FileStorage : z4.d_2, zzd {
    /**
     * Writes the [ByteBuffer] to [file].
     *
     * @return `true` if the write completed, `false` if it failed with an [IOException].
     */
    override fun b(data: Any?, file: File, options: z4.i_2): Boolean {
        // Any argument that is not a ByteBuffer, null included, makes this cast throw instead of
        // returning false.
        val buffer = data as ByteBuffer
        // Only an IOException is turned into false; any other exception from the write reaches the
        // caller.
        return try {
            V4.a_2.b(buffer, file)
            true
        } catch (e: IOException) {
            // The failure is logged only when the ByteBufferEncoder tag is enabled at DEBUG level,
            // so a false result may leave no trace in the log.
            if (Log.isLoggable("ByteBufferEncoder", Log.DEBUG)) {
                Log.d("ByteBufferEncoder", "Failed to write data", e)
            }
            false
        }
    }

    companion object {
        @JvmStatic
        @Suppress("NOTHING_TO_INLINE")
        inline fun closeQuietly(stream: InputStream?) {
            // A null stream is a no-op, and only an IOException from close is swallowed.
            try {
                stream?.close()
            } catch (ignored: IOException) {
                // exceptions when closing the stream are ignored
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun copyStream(inputStream: InputStream, outputStream: OutputStream) {
            // Each write copies at most 4096 bytes, and the loop stops only when read returns -1.
            // Neither stream is closed or flushed here, so the caller still owns both.
            val buffer = ByteArray(4096)
            var read: Int
            while (-1 != inputStream.read(buffer).also { read = it }) {
                outputStream.write(buffer, 0, read)
            }
        }

        @JvmStatic
        fun findDuplicateFiles(
            database: SQLiteDatabase,
            tableName: String,
            legacyHandledRowIds: LinkedHashSet<Long>,
            tolerantFlags: Int,
        ): Set<Long> {
            // When the bit with value 8 is set, bs_1 is never consulted: businessUuidLastIdx
            // becomes -1, and readUuidColumn then returns null.
            val ignoreLastFlags =
                tolerantFlags and 8 != 0
            val businessUuidColumn = if (ignoreLastFlags) null else "bs_1"

            val groups = LinkedHashMap<String, MutableList<RelocatedLegacyRow>>()
            database.rawQuery(
                ExecutorFactory
                    .concatFive("SELECT * FROM `", tableName, "` ORDER BY `", "id", "` ASC"),
                null,
            ).use { cursor ->
                val idIdx = cursor.getColumnIndexOrThrow("id")
                val dirPathIdx = cursor.getColumnIndexOrThrow("dirPath")
                val fileNameIdx = cursor.getColumnIndexOrThrow("fileName")
                val createTimeIdx = cursor.getColumnIndexOrThrow("createTime")
                val lastEditTimeIdx = cursor.getColumnIndexOrThrow("lastEditTime")
                // The bl_4 column is optional: getColumnIndex gives -1 when it is absent, and such
                // rows, like rows holding NULL there, get a duration of 0.
                val durMsIdx = cursor.getColumnIndex("bl_4")
                val businessUuidPrimaryIdx = cursor.getColumnIndexOrThrow("bs_2")
                val businessUuidLastIdx =
                    businessUuidColumn?.let { cursor.getColumnIndex(it) } ?: -1

                while (cursor.moveToNext()) {
                    val id = cursor.getLong(idIdx)
                    // Ids that the caller has already handled are excluded before grouping, so
                    // they can neither be kept nor reported.
                    if (id in legacyHandledRowIds) continue

                    var bizUuid = readUuidColumn(cursor, businessUuidPrimaryIdx)
                    if (bizUuid == null) {
                        // Fall back to bs_1 when bs_2 holds no valid UUID; rows with neither are skipped.
                        bizUuid = readUuidColumn(cursor, businessUuidLastIdx)
                    }
                    if (bizUuid == null) continue

                    val dirPath = cursor.getString(dirPathIdx).orEmpty()
                    val fileName = cursor.getString(fileNameIdx).orEmpty()
                    val path =
                        if (dirPath.isEmpty()) fileName else "$dirPath/$fileName"

                    val createTime = cursor.getLong(createTimeIdx)
                    val lastEditTime = cursor.getLong(lastEditTimeIdx)
                    val durationMs =
                        if (durMsIdx >= 0 && !cursor.isNull(durMsIdx)) cursor.getLong(durMsIdx)
                        else 0L

                    // Groups are keyed by the normalized UUID string, so spellings that differ
                    // only in letter case land in the same group.
                    groups.getOrPut(bizUuid) { ArrayList() }
                        .add(
                            RelocatedLegacyRow(
                                id = id,
                                path = path,
                                fileName = fileName,
                                createTime = createTime,
                                lastEditTime = lastEditTime,
                                durationMs = durationMs,
                            )
                        )
                }
            }

            // Each returned id is a row that shares its UUID with a keeper row.
            val surplusRowIds = buildSet<Long> {
                for (group in groups.values) {
                    // A group counts only if it has at least two rows, all with distinct paths,
                    // one common file name and one common createTime. For example, three rows with
                    // UUID u at "a/f", "b/f" and "c/f", each created at 100, report the two ids
                    // that lose to the keeper. If two of those rows shared a path, the whole group
                    // would be skipped.
                    if (group.size < 2) continue
                    val paths = HashSet<String>()
                    for (row in group) paths.add(row.path)
                    if (paths.size != group.size) continue
                    val names = HashSet<String>()
                    for (row in group) names.add(row.fileName)
                    if (names.size != 1) continue
                    val createTimes = HashSet<Long>()
                    for (row in group) createTimes.add(row.createTime)
                    if (createTimes.size != 1) continue
                    // The row ranked highest by the comparator chain is kept; every other row is surplus.
                    val keeperCandidate = group.maxWith(
                        TertiaryKeyComparator(SecondaryKeyComparator(PrimaryKeyComparator<RelocatedLegacyRow>())),
                    )
                    for (row in group) {
                        if (row.id != keeperCandidate.id) add(row.id)
                    }
                }
            }

            return surplusRowIds
        }

        @JvmStatic
        fun findDuplicateIds(database: SQLiteDatabase, tableName: String): LinkedHashSet<Long> {
            val duplicateIds = LinkedHashSet<Long>()
            // Keys are List<String> values, which compare by content, so two rows match only if
            // every non-id column is equal in type and value.
            val anchorRowIdsByContentKey = LinkedHashMap<Any, Long>()
            database.rawQuery(
                ExecutorFactory
                    .concatFive("SELECT * FROM `", tableName, "` ORDER BY `", "id", "` ASC"),
                null,
            ).use { cursor ->
                val idColumnIndex = cursor.getColumnIndexOrThrow("id")
                while (cursor.moveToNext()) {
                    // Column order is the cursor's order, so keys stay comparable only within one
                    // query.
                    val contentKey = buildList<String>(cursor.columnCount - 1) {
                        for (columnIndex in 0 until cursor.columnCount) {
                            if (columnIndex != idColumnIndex) {
                                add(readColumnValue(cursor, columnIndex))
                            }
                        }
                    }
                    val rowId = cursor.getLong(idColumnIndex)
                    // putIfAbsent returns the earlier anchor id, so only later matching rows are
                    // reported and the anchor is never reported. For example, ids 3 and 7 with
                    // identical content yield only 7.
                    if (anchorRowIdsByContentKey.putIfAbsent(contentKey, rowId) != null) {
                        duplicateIds.add(rowId)
                    }
                }
            }
            return duplicateIds
        }

        @JvmStatic
        fun beginSection(label: String) {
            // Trace sections are opened only when InsertFilesCall.sdkInt is at least 18, and each
            // beginSection must be matched by endSection on the same thread.
            if (InsertFilesCall.sdkInt >= 18) {
                Trace.beginSection(label)
            }
        }

        @JvmStatic
        fun endSection() {
            if (InsertFilesCall.sdkInt >= 18) {
                Trace.endSection()
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readAllBytes(inputStream: InputStream): ByteArray {
            // The whole stream is buffered in memory, and inputStream is left open for the caller
            // to close.
            val out = ByteArrayOutputStream()
            copyStream(inputStream, out)
            return out.toByteArray()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readColumnValue(cursor: Cursor, index: Int): String =
            when (cursor.getType(index)) {
                // The type prefix keeps values of different types apart, so integer 1 gives
                // "integer:1" while text "1" gives "string:1". SQL NULL gives "null", which cannot
                // collide with the text "null" because that becomes "string:null".
                Cursor.FIELD_TYPE_NULL -> "null"
                Cursor.FIELD_TYPE_INTEGER -> "integer:${cursor.getLong(index)}"
                Cursor.FIELD_TYPE_FLOAT ->
                    "float:${java.lang.Double.doubleToRawLongBits(cursor.getDouble(index))}"

                Cursor.FIELD_TYPE_STRING ->
                    "string:${cursor.getString(index)}"

                // Bytes become two lowercase hex digits each, so the bytes 0x0A and 0xFF give
                // "blob:0aff". Any other type code throws IllegalStateException with
                // UNSUPPORTED_FIELD_TYPE_MESSAGE followed by the code.
                Cursor.FIELD_TYPE_BLOB ->
                    "blob:${cursor.getBlob(index).joinToString("") { "%02x".format(it) }}"

                else ->
                    error(UNSUPPORTED_FIELD_TYPE_MESSAGE + cursor.getType(index))
            }

        @JvmStatic
        fun readUuidColumn(cursor: Cursor, columnIndex: Int): String? {
            // Returns null for an absent column (negative index), SQL NULL, empty text, or text
            // that UUID.fromString rejects.
            if (columnIndex < 0 || cursor.isNull(columnIndex)) return null
            val trimmed = cursor.getString(columnIndex).orEmpty()
            if (trimmed.isEmpty()) return null
            // For example, "123E4567-E89B-12D3-A456-426614174000" comes back in lowercase, so
            // later grouping ignores letter case.
            return runCatching {
                // Normalizes to the canonical UUID form; values that do not parse yield null.
                UUID.fromString(trimmed).toString()
            }.getOrNull()
        }

        @JvmStatic
        fun queryFileGroups(
            database: SQLiteDatabase,
            tableName: String,
            userPathSalt: String,
            handledIds: LinkedHashSet<Long>,
            flags: Int,
        ): AmbiguousDuplicateRows {
            // When the bit with value 0x10 is set, bs_1 is skipped, so a row without a valid bs_2
            // falls straight through to the path-derived UUID.
            val isLegacy = flags and 0x10 != 0
            val bs1Col = if (isLegacy) null else "bs_1"

            val rows = mutableListOf<LegacyIdentityRow>()
            database.rawQuery(
                ExecutorFactory
                    .concatFive("SELECT * FROM `", tableName, "` ORDER BY `", "id", "` ASC"),
                null,
            ).use { cursor ->
                val idIdx = cursor.getColumnIndexOrThrow("id")
                val dirIdx = cursor.getColumnIndexOrThrow("dirPath")
                val fileIdx = cursor.getColumnIndexOrThrow("fileName")
                val bs2Idx = cursor.getColumnIndexOrThrow("bs_2")
                val bs1Idx = bs1Col?.let { cursor.getColumnIndex(it) } ?: -1
                while (cursor.moveToNext()) {
                    val rowId = cursor.getLong(idIdx)
                    // Handled ids are dropped before counting, so they cannot make other rows
                    // ambiguous.
                    if (rowId in handledIds) continue
                    val dirPath = cursor.getString(dirIdx).orEmpty()
                    val fileName = cursor.getString(fileIdx).orEmpty()
                    val relPath = PathUtils.joinPath(dirPath, fileName)
                    // First valid UUID of bs_2, then bs_1, otherwise one derived from the path.
                    val businessUuid = readUuidColumn(cursor, bs2Idx)
                        ?: readUuidColumn(cursor, bs1Idx)
                        ?: PathUtils.toUuid(userPathSalt, relPath)
                    rows += LegacyIdentityRow(
                        rowId = rowId,
                        businessUuid = businessUuid,
                        path = relPath,
                        parentPath = dirPath,
                    )
                }
            }

            // Both maps hold every remaining row, so getValue below cannot miss a key.
            val uuidCounts = rows.groupBy { it.businessUuid }
            val pathCounts = rows.groupBy { it.path }
            // A row is ambiguous if its UUID or its path occurs more than once. For example, rows
            // A(u1, p1), B(u1, p2) and C(u2, p3) mark only A and B.
            val ambiguous = rows.filter { row ->
                uuidCounts.getValue(row.businessUuid).size > 1 ||
                    pathCounts.getValue(row.path).size > 1
            }
            // Each set keeps the order in which the rows were read, and rows sharing a UUID or
            // parent path add it only once.
            return AmbiguousDuplicateRows(
                rowIds = ambiguous.mapTo(LinkedHashSet()) { it.rowId },
                uuids = ambiguous.mapTo(LinkedHashSet()) { it.businessUuid },
                parentPaths = ambiguous.mapTo(LinkedHashSet()) { it.parentPath },
            )
        }

        /**
         * The failing type code is appended to this prefix.
         */
        private const val UNSUPPORTED_FIELD_TYPE_MESSAGE = "sync3 unsupported SQLite field type "
    }
}
