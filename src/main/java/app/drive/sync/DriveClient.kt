/*
 * Wraps the Google Drive v3 API for sync code: it builds an authorized Drive service per selected
 * account, looks up file states in batches, lists folder contents and folders page by page, and
 * updates a file's content and metadata. The built service and the account name it was built for
 * live in the companion object, so every instance reuses one service and rebuilds it only when the
 * account changes, all under one mutex. Each network call goes through DriveRetry.runWithRetry
 * with a label lambda that names the operation. Raw Drive File objects are turned into
 * DriveFileInfo or DriveFolderInfo by the companion extensions, which return null when a file has
 * no id.
 */
package app.drive.sync

import pdf.scanner.scannerapp.free.pdfscanner.R
import app.drive2.DriveFileInfo
import app.drive2.DriveFolderInfo
import drive.retry.DriveRetry
import android.accounts.Account
import android.content.Context
import com.google.api.client.googleapis.batch.json.JsonBatchCallback
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.json.GoogleJsonError
import com.google.api.client.http.HttpHeaders
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import java.io.IOException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Takes the account as a provider so that drive() reads the current selection on each call instead
 * of fixing one account at construction.
 */
class DriveClient(
    context: Context,
    private val accountProvider: () -> Account,
    requestExecutor: () -> Any?,
) {
    /**
     * The application context is kept so that neither this client nor the shared service holds on
     * to an activity.
     */
    val context: Context = context.applicationContext
    private val requestExecutor = DriveRetry(requestExecutor)

    /**
     * Returns the shared service for the current account. If accountProvider throws a
     * RuntimeException, the cache is cleared before the exception is rethrown, so the next
     * successful call builds a fresh service rather than reusing one for a stale account.
     */
    suspend fun drive(): Drive {
        val account = try {
            accountProvider()
        } catch (e: RuntimeException) {
            sharedDriveMutex.withLock {
                driveService = null
                cachedAccountName = null
            }
            throw e
        }
        val currentAccountName: String = account.name
        return sharedDriveMutex.withLock {
            // Reuse the cached service only while the same account is selected
            val cached = driveService
            if (cached != null && cachedAccountName == currentAccountName) {
                return@withLock cached
            }

            // Builds a new service only on a cache miss or after an account change, and stores it
            // together with the account name that the next call compares against.
            val credential = GoogleAccountCredential.usingOAuth2(
                context,
                setOf("https://www.googleapis.com/auth/drive.file"),
            )
            credential.selectedAccount = account
            val drive = Drive.Builder(
                NetHttpTransport(),
                GsonFactory.getDefaultInstance(),
                credential,
            )
                .setRootUrl(DriveEndpoint.rootUrl(context))
                .setApplicationName(context.getString(R.string.app_name))
                .build()

            driveService = drive
            cachedAccountName = currentAccountName
            drive
        }
    }

    /** Serializes this client's split-out Drive operations; the service cache has its own lock. */
    val driveMutex = Mutex()

    fun toFileSummary(fallbackName: String?, file: File): DriveFolderInfo? = file.toFileSummary(fallbackName)

    fun toFileRecord(file: File, fallbackName: String?, fallbackMimeType: String?): DriveFileInfo? =
        file.toFileRecord(fallbackName, fallbackMimeType)

    /**
     * Ids are deduplicated and kept in insertion order, and empty ids are dropped. They are then
     * sent as batch requests of at most 100 each; for example, 250 ids become three batches of
     * 100, 100 and 50. A 404 leaves that id out of the map. Any other per-item failure, or a
     * success with no usable record, makes the whole chunk throw IOException after the batch has
     * run. The chunk's map and error list are created inside the retried block, so a repeated
     * attempt starts from empty.
     */
    suspend fun fetchFileStates(ids: Set<String>): Map<String, DriveFileInfo> {
        val targetIds = ids.filterTo(LinkedHashSet()) { it.isNotEmpty() }
        if (targetIds.isEmpty()) return emptyMap()
        val result = LinkedHashMap<String, DriveFileInfo>()
        targetIds.chunked(100).forEach { chunk ->
            result.putAll(requestExecutor.runWithRetry({ "fetchFileStates ids=${chunk.size}" }) {
                val drive = drive()
                val batch = drive.batch()
                val fileStates = linkedMapOf<String, DriveFileInfo>()
                val batchErrors = mutableListOf<String>()
                chunk.forEach { fileId ->
                    drive.files()
                        .get(fileId)
                        .setFields("id, trashed, modifiedTime")
                        .queue(
                            batch,
                            object : JsonBatchCallback<File>() {
                                override fun onFailure(e: GoogleJsonError?, responseHeaders: HttpHeaders?) {
                                    // A missing file is simply left out of the result
                                    if (e?.code == 404) return
                                    // Records code 0 when the batch reports no error object.
                                    batchErrors += "$fileId:${e?.code ?: 0}"
                                }

                                override fun onSuccess(t: File?, responseHeaders: HttpHeaders?) {
                                    val fileState = t
                                        ?.toFileRecord()
                                        ?: run {
                                            batchErrors += "$fileId:empty_response"
                                            return
                                        }
                                    fileStates[fileId] = fileState
                                }
                            },
                        )
                }
                batch.execute()
                if (batchErrors.isNotEmpty()) {
                    throw IOException("sync3 Drive file-state lookup failed: ${batchErrors.joinToString()}")
                }
                fileStates
            })
        }
        return result
    }

    /**
     * Ids that are missing (404) or trashed on Drive are both absent from the returned set.
     */
    suspend fun fetchLiveFileIds(ids: Set<String>): Set<String> {
        val liveIds = fetchFileStates(ids)
            .values
            .asSequence()
            .filterNot { it.trashed }
            .mapTo(mutableSetOf()) { it.id }
        return liveIds
    }

    /**
     * The whole paging loop runs inside one retried block, and the list is created inside it, so a
     * retry fetches again from the first page without keeping earlier pages twice.
     */
    suspend fun listChildren(parentId: String): List<DriveFileInfo> {
        return requestExecutor.runWithRetry({ "listChildren parent=$parentId" }) {
            val drive = drive()
            val children = mutableListOf<DriveFileInfo>()
            var pageToken: String? = null
            do {
                val response = drive.files().list()
                    .setQ("'${escapeQuery(parentId)}' in parents and trashed = false")
                    .setFields("nextPageToken, files(id, name, mimeType, size, md5Checksum, trashed, parents, createdTime, modifiedTime, appProperties, thumbnailLink, version)")
                    .setPageToken(pageToken)
                    .execute()
                children += response.files.orEmpty().mapNotNull { it.toFileRecord() }
                pageToken = response.nextPageToken
            } while (!pageToken.isNullOrEmpty())
            children
        }
    }

    /**
     * Unlike listChildren, each page is retried on its own, and pages already fetched are kept.
     * The service is fetched once for all pages. Page labels count from 0 because of the
     * post-increment.
     */
    private suspend fun queryFiles(
        label: String,
        query: String,
        fields: String,
    ): List<File> {
        val drive = drive()
        val result = mutableListOf<File>()
        var pageToken: String? = null
        var page = 0
        do {
            val pageLabel = "$label page=${page++}"
            val response = requestExecutor.runWithRetry({ pageLabel }) {
                drive.files().list()
                    .setQ(query)
                    .setFields(fields)
                    .setPageToken(pageToken)
                    .execute()
            }
            result += response.files.orEmpty()
            pageToken = response.nextPageToken
        } while (!pageToken.isNullOrEmpty())
        return result
    }

    /**
     * Empty parent ids are dropped, and an empty displayName means no name filter. For example,
     * parents a and b with the name x's give ('a' in parents or 'b' in parents) and name = 'x\'s',
     * followed by the non-folder and not-trashed clauses. With no valid parent, no request is
     * made.
     */
    suspend fun fetchFilesInParents(
        targetLabel: String,
        displayName: String?,
        parentIds: List<String>,
    ): List<DriveFileInfo> {
        val validParents = parentIds.filter { it.isNotEmpty() }
        if (validParents.isEmpty()) return emptyList()

        val parentClause = validParents.joinToString(" or ") { "'${escapeQuery(it)}' in parents" }
        val nameClause = displayName?.takeIf { it.isNotEmpty() }
            ?.let { " and name = '${escapeQuery(it)}'" }
            ?: ""
        val query = "($parentClause)$nameClause and mimeType != 'application/vnd.google-apps.folder' and trashed = false"

        return queryFiles("listFilesInParents target=$targetLabel parents=${validParents.size}", query, "nextPageToken, files(id, name, mimeType, size, md5Checksum, trashed, parents, createdTime, modifiedTime, appProperties, thumbnailLink, version)")
            .mapNotNull { it.toFileRecord() }
    }

    /**
     * Lists every non-trashed folder that the service can see, reading only the fields needed for
     * a summary. Entries without an id are dropped.
     */
    suspend fun fetchAllFolders(): List<DriveFolderInfo> {
        val query = "mimeType = 'application/vnd.google-apps.folder' and trashed = false"
        val fields = "nextPageToken, files(id, name, parents, createdTime, appProperties)"
        return queryFiles("listAllFolders", query, fields)
            .mapNotNull { it.toFileSummary() }
    }

    /**
     * checkCancel is called at the start of each attempt, so a cancellation can stop a retry
     * before another upload. The app properties are always sent, and the file is renamed to syncId
     * only when syncId is not null. Returns null if the response has no id.
     */
    suspend fun transferFile(
        sourceFileId: String,
        syncId: String?,
        content: DriveMediaContent,
        properties: Map<String, String>,
        checkCancel: (() -> Unit)?,
    ): DriveFileInfo? {
        return requestExecutor.runWithRetry({ "updateFile id=$sourceFileId" }) {
            checkCancel?.invoke()
            val drive = drive()
            val metadata = File().setAppProperties(properties)
            syncId?.let { metadata.setName(it) }
            content.consume { media ->
                drive.files()
                    .update(sourceFileId, metadata, media)
                    .setFields("id, name, mimeType, size, md5Checksum, trashed, parents, createdTime, modifiedTime, appProperties, thumbnailLink, version")
                    .execute()
            }
                .toFileRecord()
        }
    }

    companion object {
        /**
         * This state lives in the companion, so every DriveClient instance shares one cached
         * service, and it is read and written only under sharedDriveMutex.
         */
        private val sharedDriveMutex = Mutex()
        private var cachedAccountName: String? = null
        private var driveService: Drive? = null

        /**
         * Returns null without an id. A missing name falls back to fallbackName and then to an
         * empty string, and null property values become empty strings.
         */
        fun File.toFileSummary(fallbackName: String? = null): DriveFolderInfo? {
            val fileId = id ?: return null
            return DriveFolderInfo(
                id = fileId,
                name = name ?: fallbackName ?: "",
                parentIds = parents.orEmpty(),
                createdTimeMillis = createdTime?.value,
                appProperties = appProperties.orEmpty().mapValues { (_, value) -> value.orEmpty() },
            )
        }

        /**
         * Returns null without an id. Missing strings fall back to the given fallbacks or to an
         * empty string, size becomes 0, and trashed becomes false, so callers never see nulls in
         * those fields.
         */
        fun File.toFileRecord(
            fallbackName: String? = null,
            fallbackMimeType: String? = null,
        ): DriveFileInfo? {
            val fileId = id ?: return null
            return DriveFileInfo(
                id = fileId,
                name = name ?: fallbackName ?: "",
                mimeType = mimeType ?: fallbackMimeType ?: "",
                md5sum = md5Checksum.orEmpty(),
                sizeBytes = getSize() ?: 0L,
                trashed = trashed ?: false,
                parentIds = parents.orEmpty(),
                modifiedTimeMillis = modifiedTime?.value,
                appProperties = appProperties.orEmpty().mapValues { (_, value) -> value.orEmpty() },
                thumbnailLink = thumbnailLink.orEmpty(),
                version = version,
                createdTimeMillis = createdTime?.value,
            )
        }

        /**
         * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
         * are not doubled again; for example, a'b\c becomes a\'b\\c, which is safe inside a
         * single-quoted Drive query literal.
         */
        private fun escapeQuery(name: String): String {
            return name.replace("\\", "\\\\").replace("'", "\\'")
        }
    }
}
