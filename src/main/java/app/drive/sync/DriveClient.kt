package app.drive.sync

import app.R
import app.ellelor.ListLambda
import app.drive2.DriveFileInfo
import app.drive2.DriveFolderInfo
import app.ui.factory.LazyProvider
import ai.document.actions.ViewGroupSupplier
import app.callbacks4.ContextInvoker
import drive.retry.DriveRetry
import android.accounts.Account
import android.content.Context
import com.google.api.client.googleapis.json.GoogleJsonError
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import java.io.IOException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class DriveClient(
    context: Context,
    private val accountProvider: LazyProvider<Account>,
    requestExecutor: ContextInvoker,
) {
    /**
     * Only the application context is kept, since the service built from it is cached beyond this
     * instance.
     */
    private val context = context.applicationContext
    private val requestExecutor = DriveRetry(requestExecutor)

    private suspend fun drive(): Drive {
        val account = try {
            accountProvider()
        } catch (e: RuntimeException) {
            // Clearing the shared cache before rethrowing makes the next call build a fresh
            // service instead of reusing one for an account that can no longer be resolved.
            driveMutex.withLock {
                driveService = null
                cachedAccountName = null
            }
            throw e
        }
        val currentAccountName: String = account.name
        return driveMutex.withLock {
            // Reuse the cached service only while the same account is selected
            val cached = driveService
            if (cached != null && cachedAccountName == currentAccountName) {
                return@withLock cached
            }

            val credential = v9.a_2.c(
                context,
                setOf("https://www.googleapis.com/auth/drive.file"),
            )
            credential.c = account?.name
            val drive = Drive.Builder(
                A9.d_2(),
                D9.a_2.a_3.a,
                Ra.a_2(credential, null),
            )
                .setApplicationName(context.getString(R.string.app_name))
                .build()

            driveService = drive
            cachedAccountName = currentAccountName
            drive
        }
    }

    suspend fun fetchFileStates(ids: Set<String>): Map<String, DriveFileInfo> {
        // Empty ids are dropped and duplicates collapse in the set, while LinkedHashSet keeps the
        // caller's order.
        val targetIds = ids.filterTo(LinkedHashSet()) { it.isNotEmpty() }
        if (targetIds.isEmpty()) return emptyMap()
        val result = LinkedHashMap<String, DriveFileInfo>()
        // Each chunk is sent as one batch of at most 100 requests and retried on its own; for
        // example, 250 ids give batches of 100, 100 and 50.
        targetIds.chunked(100).forEach { chunk ->
            result.putAll(requestExecutor.runWithRetry(ListLambda(chunk, 6)) {
                val drive = drive()
                val batch = drive.batch()
                // The map is created inside the retried block, so a retry starts empty and never
                // mixes in partial results from a failed attempt.
                val fileStates = linkedMapOf<String, DriveFileInfo>()
                val batchErrors = mutableListOf<String>()
                chunk.forEach { fileId ->
                    drive.files()
                        .get(fileId)
                        .setFields("id, trashed, modifiedTime")
                        .queue(
                            batch,
                            object : u9.a_2<File>() {
                                override fun a(e: GoogleJsonError?) {
                                    // A missing file is simply left out of the result
                                    if (e?.code == 404) return
                                    // A null error is recorded with code 0.
                                    batchErrors += "$fileId:${e?.code ?: 0}"
                                }

                                override fun onSuccess(t: File?) {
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
                batch.a()
                // Any non-404 error or empty response fails the whole chunk, so a retry
                // re-requests every id in it.
                if (batchErrors.isNotEmpty()) {
                    throw IOException("sync3 Drive file-state lookup failed: ${batchErrors.joinToString()}")
                }
                fileStates
            })
        }
        return result
    }

    suspend fun fetchLiveFileIds(ids: Set<String>): Set<String> {
        // Ids that came back 404 are already absent, and trashed files are removed here.
        val liveIds = fetchFileStates(ids)
            .values
            .asSequence()
            .filterNot { it.trashed }
            .mapTo(mutableSetOf()) { it.id }
        return liveIds
    }

    suspend fun listChildren(parentId: String): List<DriveFileInfo> {
        // A retry here restarts the listing from the first page.
        return requestExecutor.runWithRetry(ViewGroupSupplier(parentId, 4)) {
            val drive = drive()
            val children = mutableListOf<DriveFileInfo>()
            var pageToken: String? = null
            do {
                val response = drive.files().list()
                    .setQ("'${escapeQuery(parentId)}' in parents and trashed = false")
                    .setFields("nextPageToken, files(id, name, mimeType, size, md5Checksum, trashed, parents, createdTime, modifiedTime, appProperties, thumbnailLink, version)")
                    .setPageToken(pageToken)
                    .execute()
                // Entries without an id are dropped by toFileRecord.
                children += response.files.orEmpty().mapNotNull { it.toFileRecord() }
                pageToken = response.nextPageToken
            } while (!pageToken.isNullOrEmpty())
            children
        }
    }

    private suspend fun queryFiles(
        label: String,
        query: String,
        fields: String,
    ): List<File> {
        // Unlike listChildren, each page is retried on its own, so a failure does not refetch
        // earlier pages.
        val drive = drive()
        val result = mutableListOf<File>()
        var pageToken: String? = null
        var page = 0
        do {
            // Post-increment numbers the first page 0.
            val response = requestExecutor.runWithRetry(InitCallback(label, page++)) {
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

    suspend fun fetchFilesInParents(
        targetLabel: String,
        displayName: String?,
        parentIds: List<String>,
    ): List<DriveFileInfo> {
        val validParents = parentIds.filter { it.isNotEmpty() }
        if (validParents.isEmpty()) return emptyList()

        // The parentheses make the later "and" clauses apply to every parent, e.g. "('a' in
        // parents or 'b' in parents) and name = 'x' and ...".
        val parentClause = validParents.joinToString(" or ") { "'${escapeQuery(it)}' in parents" }
        // A null or empty display name adds no name filter.
        val nameClause = displayName?.takeIf { it.isNotEmpty() }
            ?.let { " and name = '${escapeQuery(it)}'" }
            ?: ""
        val query = "($parentClause)$nameClause and mimeType != 'application/vnd.google-apps.folder' and trashed = false"

        return queryFiles("listFilesInParents target=$targetLabel parents=${validParents.size}", query, "nextPageToken, files(id, name, mimeType, size, md5Checksum, trashed, parents, createdTime, modifiedTime, appProperties, thumbnailLink, version)")
            .mapNotNull { it.toFileRecord() }
    }

    suspend fun fetchAllFolders(): List<DriveFolderInfo> {
        val query = "mimeType = 'application/vnd.google-apps.folder' and trashed = false"
        val fields = "nextPageToken, files(id, name, parents, createdTime, appProperties)"
        return queryFiles("listAllFolders", query, fields)
            .mapNotNull { it.toFileSummary() }
    }

    suspend fun transferFile(
        sourceFileId: String,
        syncId: String?,
        content: DriveMediaContent,
        properties: Map<String, String>,
        checkCancel: (() -> Unit)?,
    ): DriveFileInfo? {
        return requestExecutor.runWithRetry(ConflictGroup(sourceFileId, checkCancel, syncId)) {
            val drive = drive()
            val metadata = File().setAppProperties(properties)
            // With a null syncId, the name is left out of the metadata.
            syncId?.let { metadata.setName(it) }
            drive.files()
                .update(sourceFileId, metadata, content)
                .setFields("id, name, mimeType, size, md5Checksum, trashed, parents, createdTime, modifiedTime, appProperties, thumbnailLink, version")
                .execute()
                .toFileRecord()
        }
    }

    companion object {
        /**
         * This state lives in the companion, so every DriveClient instance shares one cached
         * service, and it is read and written only under driveMutex.
         */
        private val driveMutex = Mutex()
        private var cachedAccountName: String? = null
        private var driveService: Drive? = null

        private fun File.toFileSummary(fallbackName: String? = null): DriveFolderInfo? {
            val fileId = id ?: return null
            return DriveFolderInfo(
                id = fileId,
                name = name ?: fallbackName ?: "",
                parents = parents.orEmpty(),
                createdTime = createdTime?.a,
                appProperties = appProperties.orEmpty().mapValues { (_, value) -> value.orEmpty() },
            )
        }

        private fun File.toFileRecord(
            fallbackName: String? = null,
            fallbackMimeType: String? = null,
        ): DriveFileInfo? {
            // Without an id there is no record; other missing fields default to empty strings, 0,
            // false or empty collections.
            val fileId = id ?: return null
            return DriveFileInfo(
                id = fileId,
                name = name ?: fallbackName ?: "",
                mimeType = mimeType ?: fallbackMimeType ?: "",
                md5Checksum = md5Checksum.orEmpty(),
                size = size ?: 0L,
                trashed = trashed ?: false,
                parents = parents.orEmpty(),
                modifiedTime = modifiedTime?.a,
                appProperties = appProperties.orEmpty().mapValues { (_, value) -> value.orEmpty() },
                thumbnailLink = thumbnailLink.orEmpty(),
                version = version,
                createdTime = createdTime?.a,
            )
        }

        private fun escapeQuery(name: String): String {
            // Backslashes are escaped first so the ones added before quotes are not doubled: a\b
            // becomes a\\b and O'Neil becomes O\'Neil.
            return name.replace("\\", "\\\\").replace("'", "\\'")
        }
    }
}
