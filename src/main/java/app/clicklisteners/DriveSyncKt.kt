/*
 * Decides, for a set of documents, a folder or a set of pages, whether SyncManager.hasRemoteUpdate
 * reports a remote change. Each suspend function calls canSync first. Because of the &&
 * short-circuit, no map is built and no remote check runs when canSync is false. Otherwise the
 * input becomes maps keyed by uuid or id, which the lambda given to hasRemoteUpdate checks.
 */
package app.clicklisteners

import ai.file.model.AiDocument
import ai.file.model.AiFile
import ai.file.model.MelbeNo
import android.content.Context
import app.auth.DriveAuthHelper
import app.data.AccountCache
import app.data.FileDataRepo
import app.log.ErrorLogger
import app.sync.RemoteDocumentsCheck
import app.sync.SyncManager
import app.sync.SyncRunPolicy
import app.sync.network.DriveStatus
import app.sync.network.NetworkGate
import com.google.android.gms.auth.api.signin.GoogleSignIn

/**
 * Returns true only when all four conditions hold: the account cache's isDisabled() is true, the
 * last signed-in Google account has the Drive scope, the policy allows automatic incremental sync,
 * and no network-unavailable state is set. A sign-in check that throws is logged and counts as
 * false.
 */
fun canSync(context: Context): Boolean {
    val disabled = AccountCache.getInstance(context.applicationContext).isDisabled()
    val signedIn = try {
        GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(context), DriveAuthHelper.driveScope)
    } catch (e: Exception) {
        ErrorLogger.log("dshihadc", e)
        false
    }
    val networkAllowed = NetworkGate.isAllowedByPolicy(
        context.applicationContext,
        SyncRunPolicy.automaticIncremental(),
        DriveStatus.DELETE_UI
    )
    val networkError = SyncManager.connectivityChannel.networkUnavailableState.value != null
    return disabled && signedIn && networkAllowed && !networkError
}

suspend fun uploadFileNames(context: Context, files: Collection<AiDocument>): Boolean = canSync(context) && run {
    // Documents with a blank uuid are dropped. When uuids repeat, the later entry wins in toMap,
    // and the LinkedHashMap keeps the input order.
    val entries = files.mapNotNull { file ->
        val uuid = file.docUuid.takeUnless { it.isBlank() } ?: return@mapNotNull null
        uuid to SyncManager.fileSize(file)
    }
    val remoteMap = entries.toMap(LinkedHashMap())
    SyncManager.hasRemoteUpdate(context) { key, repos ->
        RemoteDocumentsCheck(key, repos, remoteMap).invoke()
    }
}

suspend fun uploadFolders(context: Context, folder: MelbeNo): Boolean = canSync(context) && run {
    // collectPaths fills both maps from the folder. Their keys are then passed as folderIds and
    // documentIds, and folderPaths also serves as the remote times for the folder check.
    val folderPaths = LinkedHashMap<String, Long>()
    val fileNameDiscard = LinkedHashMap<String, Long>()
    SyncManager.collectPaths(folderPaths, fileNameDiscard, folder)
    // The folders and their documents count when the account holds committed copies of them or
    // pending restores at least as new.
    SyncManager.hasRemoteUpdate(context) { key, repos ->
        repos.nativeStore.containsCommittedMetadata(key, folderIds = folderPaths.keys, documentIds = fileNameDiscard.keys) ||
            repos.stateStore.hasNewerDocument(key, itemType = "folder", remoteTimes = folderPaths) ||
            RemoteDocumentsCheck(key, repos, fileNameDiscard).invoke()
    }
}

suspend fun uploadNamedFiles(context: Context, files: Collection<AiFile>): Boolean = canSync(context) && run {
    val targetNames = files.mapNotNullTo(LinkedHashSet()) { it.fileUuid.takeUnless { uuid -> uuid.isBlank() } }
    val repo = FileDataRepo.getInstance(context.applicationContext)
    // Pages are grouped by directory path, and each group is resolved to its document. A document
    // is kept only if its uuid is non-blank and it lists at least one selected page uuid. Example:
    // pages p1 and p2 under one path, whose document lists p1, give a single entry mapping the
    // document uuid to its size.
    val groupedByPath = files
        .groupBy { it.dirPath }
        .mapNotNull { (_, docs) ->
            val document = repo.findDocumentByPath(docs.first().dirPath) ?: return@mapNotNull null
            val selectedUuids = docs.mapNotNullTo(HashSet()) { it.fileUuid.takeUnless { uuid -> uuid.isBlank() } }
            val shouldSync = !document.docUuid.isBlank() &&
                selectedUuids.isNotEmpty() &&
                document.aiFileList.any { it.fileUuid in selectedUuids }
            document.docUuid.takeIf { shouldSync }?.let { it to SyncManager.fileSize(document) }
        }
    // Only the documents holding selected pages are checked; with none there is nothing to ask.
    val remoteMap = groupedByPath.toMap(LinkedHashMap())
    targetNames.isNotEmpty() && remoteMap.isNotEmpty() && SyncManager.hasRemoteUpdate(context) { key, repos ->
        RemoteDocumentsCheck(key, repos, remoteMap).invoke()
    }
}
