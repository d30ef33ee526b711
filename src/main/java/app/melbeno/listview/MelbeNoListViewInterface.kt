/*
 * Routes list-screen events for folders and documents into dialogs, activities and repository
 * calls. The interface supplies default behaviour on top of a few abstract members: the host
 * activity, fragment manager, share helper, list adapter, current folder and reload callbacks.
 * Most flows follow the same path: resolve the activity with getBaseActivity() (and often the
 * current folder), returning early if either is null. They then show a dialog or launch a
 * coroutine, change data through FileDataRepo or SyncManager, set CacheFlags dirty and call
 * reloadMelbeNo. Storage and camera permission requests share request codes with
 * onRequestPermissionResult, which replays the action once access is granted.
 */
package app.melbeno.listview

import ai.document.actions.AiDocumentPopup
import ai.document.actions.PopupMenu
import ai.file.model.AiDocument
import ai.file.model.AiFile
import ai.file.model.MelbeNo
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.ads2.BaseStatusBarActivity
import app.ai.document.saveMultiToGallery
import app.melbeno.sync.DocumentListAdapter
import app.cachefile.CacheFlags
import app.clicklisteners.PageIndicatorBaseDialog
import app.clicklisteners.StoragePermissionDialog
import app.clicklisteners.SyncDeleteDialog
import app.clicklisteners.uploadFileNames
import app.clicklisteners.uploadFolders
import app.data.AppSettings
import app.data.FileDataRepo
import app.language.AppPreferences
import app.permission.MediaPermissions
import app.sync.SyncManager
import app.sync.RecordCloudDeleteAction
import app.sync.RecordLocalOnlyDeleteAction
import app.pdf.progress.ProgressListener
import app.data.mergeAiDocumentsPreservingIdentity
import app.sync12.MergeSelectionDialog
import app.sync12.RenameAiDocumentDialog
import app.sync12.RenameMelbeNoDialog
import app.sync12.SortOptionsDialog
import app.toast.ToastHelper
import app.ui.dialog.CameraPermissionDialog
import app.ui.dialog.SaveDialog
import app.ui.dialog.SaveSettingsDialog
import app.ui.merge.MergeDialog
import app.ui2.BaseActivity
import app.util4.AnalyticsLogger
import app.util4.PageEventListener
import app.util4.loadPDFFile as PdfLoadCoroutine
import document.AiDocumentType
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.copy.CopyAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveMelbeNoActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.search.FileSearchActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.sort.SortAiDocumentActivity
import share.SharePdfHelper
import java.io.IOException

interface MelbeNoListViewInterface : FolderActionListener, FolderListPage,
    MergeSelectionDialog.MergeSelectionListener,
    RenameAiDocumentDialog.RenameDocumentListener {


    /**
     * These accessors may return null, and the defaults below treat a null activity as a reason to
     * do nothing.
     */
    fun getSharePdfHelper(): SharePdfHelper?
    fun getBaseActivity(): BaseActivity?
    fun getHostFragmentManager(): FragmentManager

    /**
     * Several flows read the current selection from this adapter at the moment they run: moving,
     * the save replay after a permission grant, enterSelectionMode and the select-all count.
     */
    fun getFolderAdapter(): FolderSelection
    /**
     * Every call in this interface passes resetSelection = false.
     */
    fun reloadMelbeNo(context: Context, resetSelection: Boolean)
    fun reloadList()
    fun getCurrentFolder(): MelbeNo?
    fun getRootFolder(context: Context): MelbeNo =
        FileDataRepo.getInstance(context).rootFolder

    fun updateMelbeNoItem(folder: MelbeNo)
    fun setSelectionMode(enabled: Boolean, reloadList: Boolean)
    fun onSelectionUpdated(count: Int, selectedAll: Boolean)
    fun getCopyRequestCode(): Int
    /**
     * Precondition: the intent must carry a serializable ArrayList<Long> under "ext_ad_ids". If
     * the extra is absent, the non-null cast throws.
     */
    fun showDocumentsFromIntent(activity: FragmentActivity, intent: android.content.Intent?) {
        if (intent == null) return
        val docIds = intent.getSerializableExtra("ext_ad_ids") as ArrayList<Long>
        val aiDocuments = ArrayList<AiDocument>()
        // Ids with no matching document are skipped. For example, ids [5, 9] where only 5 resolves
        // give the dialog a one-element list.
        docIds.forEach {
            FileDataRepo.getInstance(activity).findDocumentById(it)?.let { aiDocument ->
                aiDocuments.add(aiDocument)
            }
        }
        // Cancelling the merge leaves selection mode and reloads the list.
        val mergeDialog = MergeDialog(activity, aiDocuments, object : FolderListPage.MergeListener(this, aiDocuments) {
            override fun onCancel() {
                setSelectionMode(false, true)
            }
        })
        mergeDialog.initContent()
        mergeDialog.show()
    }

    /**
     * Imports a PDF into the current folder on the IO dispatcher. Progress and error callbacks are
     * forwarded to the abstract onPdfImport* hooks, and a successful load opens the new document.
     */
    fun loadPDFFile(fromHome: Boolean) {
        val activity = getBaseActivity() ?: return
        val currentFolder = getCurrentFolder() ?: return
        activity.launch(Dispatchers.IO) {

            // The outer launch and this withContext use the same IO dispatcher. Only the final
            // reload below switches to Main.
            withContext(Dispatchers.IO) {

                PdfLoadCoroutine(activity, currentFolder, object : PageEventListener {
                    // The loader's onPageSelected count is reported through onPdfImportError.
                    override fun onPageSelected(totalPages: Int) {
                        onPdfImportError(totalPages)
                    }

                    override fun onPageLoaded(aiDocument: AiDocument?) {
                        reloadList()
                        // A null document only reloads the list. Analytics and navigation happen
                        // only when a document was produced.
                        aiDocument?.let {
                            if (fromHome) {
                                AnalyticsLogger.instance.logEvent(
                                    "fileimport",
                                    "fileimport_success_home"
                                )
                            } else {
                                AnalyticsLogger.instance.logEvent(
                                    "fileimport",
                                    "fileimport_success_camera"
                                )
                            }
                            AnalyticsLogger.instance.logToolsUse()
                            // flash is 0 when the host is MainActivity and 1 for any other host.
                            AiDocumentActivity.AiDocumentActivityCompanion.start(
                                activity,
                                it.docId,
                                flash = if (activity is MainActivity) 0 else 1
                            )
                        }
                    }

                    override fun onPageSizeChanged(currentPage: Int, totalPages: Int) {
                        onPdfImportProgress(currentPage, totalPages)
                    }

                    // This is the failure path: a short toast plus a fail event whose label
                    // depends on fromHome.
                    override fun onPageReset() {
                        ToastHelper.showShortToast(activity)
                        if (fromHome) {
                            AnalyticsLogger.instance.logEvent(
                                "fileimport",
                                "fileimport_fail_home"
                            )
                        } else {
                            AnalyticsLogger.instance.logEvent(
                                "fileimport",
                                "fileimport_fail_camera"
                            )
                        }
                    }
                })
            }
            // Runs after the loader returns, whatever the outcome, so the folder is reloaded on
            // Main even after a failed import.
            CacheFlags.getInstance().dirty = true
            withContext(Dispatchers.Main) {
                reloadMelbeNo(activity, false)
            }

        }
    }

    /**
     * Only checks for an activity. showFolderMoreDialog repeats the check together with the folder
     * check.
     */
    fun showMoreDialog() {
        getBaseActivity() ?: return
        showFolderMoreDialog()
    }
    fun showFolderMoreDialog() {
        val activity = getBaseActivity()
        val folder = getCurrentFolder()
        // The action object is built even when it ends up not being invoked.
        val importPhotoAction = ImportPhotoAction()
        if (activity != null && folder != null) {
            importPhotoAction.invoke(activity, folder)
        }
    }

    /**
     * Returns true when the request code belongs to one of the two flows here: camera or save
     * (283). Any other code returns false so the caller can handle it.
     */
    fun onRequestPermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        val activity = getBaseActivity() ?: return false
        if (requestCode == AiDocumentType.TYPE_CAMERA.requestCode) {
            // On a grant the camera action restarts. Otherwise the camera dialog is shown only
            // when hasCameraPermission reports true.
            if (MediaPermissions.handlePermissionResult(activity, permissions, grantResults)) {
                startFileAction(AiDocumentType.TYPE_CAMERA)
            } else if (MediaPermissions.hasCameraPermission(activity)) {
                CameraPermissionDialog.Factory.show(
                    activity,
                    AiDocumentType.TYPE_CAMERA.requestCode,
                    null
                ).show()
            }
        } else if (requestCode == 283) {
            // 283 is the code onSaveRequested passes when asking for storage. On a grant, the save
            // is replayed from the adapter's current selection rather than from the list first
            // passed, and an empty selection saves nothing.
            if (MediaPermissions.handlePermissionResult(activity, permissions, grantResults)) {
                val selectedFiles = getFolderAdapter().getSelectedFiles()
                if (!selectedFiles.isEmpty()) {
                    onSaveRequested(selectedFiles)
                }
            } else if (MediaPermissions.hasAnyPermission(activity, MediaPermissions.storagePermissions)) {
                SaveDialog.Factory.show(
                    activity,
                    283
                ).show()
            }
        } else {
            return false
        }
        return true
    }
    fun onPdfImportProgress(currentPage: Int, totalPages: Int)
    fun onPdfImportError(currentPage: Int)


    /**
     * Before starting a new file, it clears the setting both in the cached value and in
     * preferences under "pb_icci", and only when isIcci is set.
     */
    fun onIntroDismissed() {
        val activity = getBaseActivity() ?: return
        val settings = AppSettings.getInstance(activity)
        if (settings.isIcci) {
            settings.cachedIcci = false
            AppPreferences.getInstance(settings.appContext).putBoolean2("pb_icci", false)
        }
        createNewFile()
    }

    /**
     * This callback opens search. onHidden enters selection mode with a reload, and onRefresh2
     * opens the sort options dialog through showCreateFolder.
     */
    override fun onShown() {
        openFileSearch()
        AnalyticsLogger.instance.logEvent("home", "home_search_click")
    }

    override fun onHidden() {
        setSelectionMode(true, true)
        AnalyticsLogger.instance.logEvent("home", "home_select_click")
    }

    override fun onRefresh2() {
        showCreateFolder()
    }

    fun openFileSearch() {
        val activity = getBaseActivity() ?: return
        val intent = Intent(activity, FileSearchActivity::class.java)
        activity.startActivity(intent)
    }

    fun createNewFile() {
        getBaseActivity() ?: return
        startFileAction(AiDocumentType.TYPE_CREATE_NEW)
    }

    /**
     * Wraps the requested type in a CameraCreateAction. The action runs only when both the
     * activity and the current folder exist.
     */
    fun startFileAction(docType: AiDocumentType) {
        val activity = getBaseActivity()
        val folder = getCurrentFolder()
        val cameraCreateAction = CameraCreateAction(docType)
        if (activity != null && folder != null) {
            cameraCreateAction.invoke(activity, folder)
        }
    }

    /**
     * Keeps selection mode on without reloading the list, so the rows already shown keep their
     * state.
     */
    override fun onSelectionChanged() {
        setSelectionMode(enabled = true, reloadList = false)
    }

    override fun onFileTap(aiDocument: AiDocument) {
        showDocumentBottomSheet(aiDocument)
    }

    /**
     * Does nothing if there is no share helper.
     */
    fun showDocumentBottomSheet(aiDocument: AiDocument) {
        getSharePdfHelper()?.setDocument(aiDocument)
    }

    override fun bindFolderThumbnail(
        melbeNo: MelbeNo,
        anchorView: AppCompatImageView
    ) {
        showMelbeNoMenu(melbeNo, anchorView)
    }

    /**
     * The popup receives whether melbeNo.melbeNoList is empty, plus a FolderActionHandler bound to
     * this interface and the folder.
     */
    fun showMelbeNoMenu(melbeNo: MelbeNo, anchorView: AppCompatImageView) {
        val activity = getBaseActivity() ?: return
        PopupMenu(
            activity,
            anchorView,
            melbeNo.melbeNoList.isEmpty(),
            FolderActionHandler(this, melbeNo)
        )
    }

    override fun bindFileThumbnail(
        aiDocument: AiDocument,
        anchorView: AppCompatImageView
    ) {
        showAiDocumentMenu(aiDocument, anchorView)
    }

    fun showAiDocumentMenu(aiDocument: AiDocument, anchorView: AppCompatImageView) {
        val activity = getBaseActivity() ?: return
        AiDocumentPopup(
            activity,
            anchorView,
            FileActionHandler(this, aiDocument)
        )
    }

    /**
     * Opens only for a non-empty selection. This interface is the dialog's listener, so the result
     * arrives at mergeDocuments and then at mergeAiDocuments.
     */
    fun showMoveDocumentsDialog() {
        val activity = getBaseActivity() ?: return
        val selectedFileList = getFolderAdapter().getSelectedFiles()
        if (selectedFileList.isNotEmpty()) {
            MergeSelectionDialog(activity, selectedFileList, this).also {
                it.initContent()
            }.show()
        }
    }

    /**
     * Uses its own listener instead of this. The refresh here depends on the sort order and does
     * not touch CacheFlags, unlike the onRenamed override, which always marks the cache dirty and
     * reloads.
     */
    fun showRenameAiDocumentDialog(aiDocument: AiDocument) {
        val activity = getBaseActivity() ?: return
        val currentFolder = getCurrentFolder() ?: return
        RenameAiDocumentDialog.DocumentDialogFactory.create(
            currentFolder, aiDocument, object :
                RenameAiDocumentDialog.RenameDocumentListener {
                override fun onRenamed(
                    renameAiDocument: AiDocument,
                    newName: String
                ) {
                    FileDataRepo.getInstance(activity).also {
                        it.renameDocument(renameAiDocument, newName)
                    }
                    // Ordinals 0 and 2 reload the whole folder. Any other ordinal besides 1
                    // renames without refreshing the list.
                    when (AppSettings.getInstance(activity).currentSortBy.ordinal) {
                        // Only this sort order keeps positions on rename, so the rows are updated in place
                        1 -> {
                            // This cast assumes getFolderAdapter() is a DocumentListAdapter. Any other
                            // FolderSelection throws ClassCastException here.
                            val adapter = getFolderAdapter() as DocumentListAdapter
                            // Scans every row and notifies each one whose document has the renamed
                            // docId. Rows without a document are skipped by the null check.
                            val count = adapter.items.size
                            for (i in 0 until count) {
                                val matchAiDocument = (adapter.items[i] as FolderSelection.SelectionItem).file
                                if (matchAiDocument != null && matchAiDocument.docId == renameAiDocument.docId) {
                                    adapter.notifyItemChanged(i)
                                }
                            }
                        }

                        0, 2 -> reloadMelbeNo(activity, false)
                    }
                }
            }).showDialog(getHostFragmentManager())
    }

    /**
     * This listener is used by the dialog from onItemRemoved. It renames, marks the cache dirty
     * and reloads, regardless of sort order.
     */
    override fun onRenamed(renameAiDocument: AiDocument, newName: String) {

        val activity = getBaseActivity() ?: return
        FileDataRepo.getInstance(activity).also {
            it.renameDocument(renameAiDocument, newName)

                CacheFlags.getInstance().dirty = true
            reloadMelbeNo(activity, false)
        }
    }

    override fun onSelectAllChanged(selectedAll: Boolean) {
        // The count comes from the adapter, not from the callback, so it reflects the selection at
        // the time of the call.
        onSelectionUpdated(getFolderAdapter().getSelectedCount(), selectedAll)
    }

    /**
     * Opens the document rather than toggling it. isChecked only picks the flash value, 0 when
     * checked and 1 otherwise.
     */
    override fun onFileChecked(aiDocument: AiDocument, isChecked: Boolean) {
        val activity = getBaseActivity() ?: return
        AiDocumentActivity.AiDocumentActivityCompanion.start(
            activity,
            aiDocument.docId,
            flash = if (isChecked) 0 else 1
        )
    }

    override fun onShareRequested(aiDocumentList: List<AiDocument>) {
        val activity = getBaseActivity() ?: return
        SortAiDocumentActivity.Launcher.start(activity, aiDocumentList)
    }

    /**
     * Copy is routed through onMergeRequested, which launches CopyAiDocumentActivity with
     * getCopyRequestCode() so the implementer can match the result.
     */
    fun copyAiDocuments(aiDocumentList: List<AiDocument>) {
        onMergeRequested(aiDocumentList)
    }

    fun saveAiDocuments(aiDocumentList: List<AiDocument>) {
        onSaveRequested(aiDocumentList)
    }

    override fun onMergeRequested(aiDocumentList: List<AiDocument>) {
        val activity = getBaseActivity() ?: return
        CopyAiDocumentActivity.Launcher.start(
            activity,
            getCopyRequestCode(),
            aiDocumentList)
    }

    /**
     * With storage access, saves every file of every document to the gallery on Main. Without it,
     * requests permission with code 283 and reacts to the request's return value.
     */
    override fun onSaveRequested(aiDocumentList: List<AiDocument>) {
        val activity = getBaseActivity() ?: return
        if (MediaPermissions.hasStorageAccess(activity)) {
            activity.launch(Dispatchers.Main) {
                val hashMap = HashMap<AiDocument, List<AiFile>>()
                var size = 0
                // Builds a document-to-files map and a running file total. For example, documents
                // with 3 and 2 files give size = 5.
                aiDocumentList.forEach {
                    hashMap.put(it, it.aiFileList)
                    size += it.aiFileList.size
                }
                getSharePdfHelper()?.let { actionSheet ->
                    activity.saveMultiToGallery(hashMap, actionSheet.host, size)
                }
                // The info toast is shown even when there is no share helper and nothing was
                // saved.
                ToastHelper.showInfoToast(activity)
            }
            return
        } else {
            val requestStoragePermission =
                MediaPermissions.requestStoragePermission(activity, 283, true)
            // Return value 2 shows SaveDialog and 3 shows SaveSettingsDialog. Any other value only
            // logs the permission request event.
            when (requestStoragePermission) {
                2 -> {
                    SaveDialog.Factory.show(
                        activity,
                        283
                    ).show()
                }

                3 -> {
                    SaveSettingsDialog(
                        activity,
                        283
                    ).also {
                        it.initContent()
                        it.show()
                    }
                }

                else -> {
                    AnalyticsLogger.instance.logEvent(
                        "permissions",
                        "storage_request_save"
                    )
                }
            }
            return
        }
    }

    override fun onFileLongPress(aiDocument: AiDocument) {
        showRenameAiDocumentDialog(aiDocument)
    }

    fun deleteAiDocument(aiDocument: AiDocument) {
        showDeleteAiDocumentConfirmDialog(mutableListOf(aiDocument))
    }

    /**
     * Loads the synced file names first. The title resource depends on whether more than one
     * document is being deleted.
     */
    fun showDeleteAiDocumentConfirmDialog(aiDocumentList: List<AiDocument>) {
        val activity = getBaseActivity() ?: return
        activity.lifecycleScope.launch {
            val syncFileNames = uploadFileNames(activity, aiDocumentList)
            // The activity is checked again because it may have finished while the names were
            // loading.
            if (!activity.isFinishing && !activity.isDestroyed) {
                SyncDeleteDialog.Creator.createAndShow(
                    activity,
                    syncFileNames,
                    activity.getString(
                        if (aiDocumentList.size > 1) 2131951856 else 2131951857
                    ),
                    object : SyncDeleteDialog.ResultListener {
                        override fun onResult(isCloudDelete: Boolean) {
                            deleteAiDocument(aiDocumentList, isCloudDelete)
                        }
                    }
                ).show()
            }
        }
    }

    /**
     * Precondition: the list must not be empty, since first() throws on an empty list. The folder
     * lookup uses only the first document's dirPath.
     */
    fun deleteAiDocument(aiDocumentList: List<AiDocument>, isCloudDelete: Boolean) {
        val activity = getBaseActivity() ?: return
        activity.launch(Dispatchers.Main) {
            // The activity is read again inside the coroutine, which may start after the host has
            // gone.
            val currentActivity = getBaseActivity() ?: return@launch
            // A cloud delete calls processEntriesLocal and a local delete calls processEntries.
            // The same flag is then passed to moveFilesToFolder.
            if (isCloudDelete) {
                SyncManager.processEntriesLocal(currentActivity, aiDocumentList)
            } else {
                SyncManager.processEntries(currentActivity, aiDocumentList)
            }
            FileDataRepo.getInstance(currentActivity).findFolderByPath(aiDocumentList.first().dirPath)?.let {
                FileDataRepo.getInstance(currentActivity).moveFilesToFolder(currentActivity,
                    it, aiDocumentList, isCloudDelete)
            }

                // Order: mark the cache dirty, leave selection mode, then reload.
                CacheFlags.getInstance().dirty = true
            setSelectionMode(false, true)
            reloadMelbeNo(currentActivity, false)
        }
    }

    /**
     * A single selected document opens its own sheet. Two or more switch the helper to
     * multi-document mode, and an empty selection does nothing.
     */
    fun enterSelectionMode() {
        val selectedFileList = getFolderAdapter().getSelectedFiles()
        if (selectedFileList.isNotEmpty()) {
            getSharePdfHelper()?.let { actionLayoutHelper: SharePdfHelper ->
                if (selectedFileList.size == 1) {
                    actionLayoutHelper.setDocument(selectedFileList.get(0))
                    return@let
                }

                // Reset runs first, so state left from an earlier document is cleared before the
                // new fields are set.
                actionLayoutHelper.reset()
                actionLayoutHelper.showSaveOption = true
                actionLayoutHelper.aiDocumentList = selectedFileList
                actionLayoutHelper.showSizeDialog(true)
            }
        }
    }

    fun showCreateFolder() {
        val activity = getBaseActivity() ?: return
        showCreateFolderDialog(activity)
    }

    /**
     * Despite the caller's name, this opens SortOptionsDialog with a SortOptionHandler bound to
     * this interface.
     */
    fun showCreateFolderDialog(activity: BaseActivity) {
        SortOptionsDialog(activity, SortOptionHandler(activity, this)).also {
            it.initContent()
        }.show()
    }

    /**
     * Renaming is checked against the repository's root folder.
     */
    fun showRenameMelbeNoDialog(folder: MelbeNo) {
        val activity = getBaseActivity() ?: return
        RenameMelbeNoDialog.FolderDialogFactory.create(
            FileDataRepo.getInstance(activity).rootFolder,
            folder, object : RenameMelbeNoDialog.RenameFolderListener {
                override fun onRenamed(renameMelbeNo: MelbeNo, newName: String) {
                    FileDataRepo.getInstance(activity).also {
                        it.renameFolder(renameMelbeNo, newName)
                    }
                    // Ordinal 1 updates the single row in place, and 0 or 2 reload. Other ordinals
                    // leave the list as it is.
                    when (AppSettings.getInstance(activity).currentSortBy.ordinal) {
                        1 -> updateMelbeNoItem(renameMelbeNo)
                        0, 2 -> reloadMelbeNo(activity, false)
                    }
                }
            }).showDialog(getHostFragmentManager())
    }

    /**
     * Only a folder whose melbeNoList is empty can be moved. Otherwise the move is refused with a
     * toast.
     */
    fun openMoveMelbeNo(melbeNo: MelbeNo) {
        if (melbeNo.melbeNoList.isEmpty()) {
            getBaseActivity()?.let { activity ->
                MoveMelbeNoActivity.Launcher.start(activity, melbeNo.folderId)
            }
            return
        }
        showMoveFailedToast()
    }

    fun showMoveFailedToast() {
        (getBaseActivity() ?: return).let {
            Toast.makeText(
                it, it.getString(2131951787), 1
            ).show()
        }
        AnalyticsLogger.instance.logEvent(
            "copy_moveto",
            "move_second_failed"
        )
    }

    fun renameMelbeNo(melbeNo: MelbeNo) {
        showRenameMelbeNoDialog(melbeNo)
    }

    fun onDeleteFolder(folder: MelbeNo) {
        showDeleteMelbeNoConfirmDialog(folder)
    }

    /**
     * Same flow as the document delete: load the synced folder info, recheck the activity, then
     * confirm.
     */
    fun showDeleteMelbeNoConfirmDialog(folder: MelbeNo) {
        val activity = getBaseActivity() ?: return
        activity.lifecycleScope.launch {
            val syncFolders = uploadFolders(activity, folder)
            if (!activity.isFinishing && !activity.isDestroyed) {
                SyncDeleteDialog.Creator.createAndShow(
                    activity,
                    syncFolders,
                    activity.getString(2131951856),
                    object : SyncDeleteDialog.ResultListener {
                        override fun onResult(isCloudDelete: Boolean) {
                            deleteMelbeNo(folder, isCloudDelete)
                        }
                    }
                ).show()
            }
        }
    }

    /**
     * Deletes a folder on Main after the confirmation dialog.
     */
    fun deleteMelbeNo(folder: MelbeNo, isCloudDelete: Boolean) {
        val activity = getBaseActivity() ?: return
        activity.launch(Dispatchers.Main) {
            val currentActivity = getBaseActivity() ?: return@launch
            // Looks up the repository's current copy by path. If none exists, the method only
            // reloads and skips both the delete action and the merge.
            val folder2 = FileDataRepo.getInstance(currentActivity).findFolderByPath(folder.dirPath) ?: run {
                reloadMelbeNo(currentActivity, false)
                return@launch
            }
            // Records the cloud or local-only delete action before the repository merge below
            // runs.
            if (isCloudDelete) {
                SyncManager.runDeleteAction(currentActivity, RecordCloudDeleteAction(folder, currentActivity))
            } else {
                SyncManager.runDeleteAction(currentActivity, RecordLocalOnlyDeleteAction(folder, currentActivity))
            }
            // Merges the passed folder into the looked-up copy, with isCloudDelete supplied for
            // both trailing flags.
            FileDataRepo.getInstance(currentActivity).mergeFolders(
                currentActivity,
                folder2,
                folder,
                isCloudDelete,
                isCloudDelete
            )

                CacheFlags.getInstance().dirty = true
            reloadMelbeNo(currentActivity, false)
        }
    }

    /**
     * Wraps the single document in a list because the move activity takes a list.
     */
    fun openMoveAiDocument(aiDocument: AiDocument) {
        getBaseActivity()?.let { activity ->
            MoveAiDocumentActivity.Launcher.start(
                activity,
                mutableListOf(aiDocument)
            )
        }
    }

    /**
     * Opens a rename dialog for the document, with this as the listener so the result reaches the
     * onRenamed override. Nothing happens if the document's folder is not found by path.
     */
    override fun onItemRemoved(aiDocument: AiDocument) {
        val activity = getBaseActivity() ?: return
        FileDataRepo.getInstance(activity).findFolderByPath(aiDocument.dirPath)?.let { folder ->
            RenameAiDocumentDialog.DocumentDialogFactory.create(
                folder,
                aiDocument,
                this
            ).showDialog(getHostFragmentManager())
        }
    }

    override fun mergeDocuments(name: String, items: ArrayList<AiDocument>) {
        mergeAiDocuments(name, items)
    }

    /**
     * Merges the selected documents behind a page-progress dialog and then opens the result.
     * Precondition: a non-empty selection whose first document's folder resolves, otherwise the
     * method returns.
     */
    fun mergeAiDocuments(newName: String, selectedDocuments: ArrayList<AiDocument>) {
        val activity = getBaseActivity() ?: return
        val melbeNo = FileDataRepo.getInstance(activity).findFolderByPath(selectedDocuments.first().dirPath) ?: return
        PageIndicatorBaseDialog().apply {
            // Only IOException is handled: it closes the progress dialog and shows the storage
            // dialog when the host is a BaseStatusBarActivity. Any other exception is rethrown.
            val handler = CoroutineExceptionHandler { coroutineContext, throwable ->
                if (throwable !is IOException) {
                    throw throwable
                } else {
                    this.dismissAllowingStateLoss()
                    val baseActivity = activity as? BaseStatusBarActivity
                    if (baseActivity != null) {
                        StoragePermissionDialog.Factory.create(baseActivity).show()
                    }
                }
            }
            activity.launch(Dispatchers.Main + handler) {
                val aiFiles = ArrayList<AiFile>()
                selectedDocuments.forEach {
                    // The dialog's page total is the sum of resolved files. For example, documents
                    // with 4 and 6 files give 10 pages.
                    aiFiles.addAll(it.getResolvedAiFiles())
                }
                this@apply.showWithPages(activity.supportFragmentManager, aiFiles.size)
                val progressListener = object : ProgressListener {
                    override fun onProgress(processed: Int, total: Int) {
                        // Progress may be reported off Main, so each update is posted to Main
                        // before touching the dialog.
                        activity.launch(Dispatchers.Main) {
                            this@apply.setPageProgress(processed, total)
                        }
                    }
                }
                // With isMkoEnabled, the files are added to the folder under the new name.
                // Otherwise the documents are merged in place on IO.
                val addAiFiles = if (AppSettings.getInstance(activity).isMkoEnabled()) {
                    FileDataRepo.getInstance(activity).addFilesToFolder(activity, melbeNo, aiFiles, newName, progressListener)
                } else {
                    // Every document except the first goes through processEntriesLocal. For A, B,
                    // C, only B and C do, while A leads the identity-preserving merge.
                    SyncManager.processEntriesLocal(activity, selectedDocuments.drop(1))
                    val repo = FileDataRepo.getInstance(activity)
                    withContext(Dispatchers.IO) {
                        repo.mergeAiDocumentsPreservingIdentity(selectedDocuments, progressListener, activity, newName)
                    }
                }

                    // After either branch: mark the cache dirty, leave selection mode and close
                    // the dialog.
                    CacheFlags.getInstance().dirty = true
                setSelectionMode(false, true)
                activity.launch(Dispatchers.Main) {
                    this@apply.dismissAllowingStateLoss()
                }
                // The activity is read again before opening the merged document by the docId
                // returned from either branch.
                getBaseActivity()?.let {
                    AiDocumentActivity.AiDocumentActivityCompanion.start(it, addAiFiles.docId)
                }
                AnalyticsLogger.instance.logToolsUse()
            }
        }
    }
}
