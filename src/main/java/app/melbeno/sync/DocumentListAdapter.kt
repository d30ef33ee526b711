/*
 * Shows one folder's contents in a RecyclerView: its sub-folders first, then its documents, each
 * bound to a row with click handlers and a sync indicator. loadFolder rebuilds the shared items
 * list from a MelbeNo, onCreateViewHolder picks a layout from each item's type code, and
 * onBindViewHolder fills the row. For each folder or document row, onBindViewHolder works out a
 * SyncStatus from syncState, syncEnabled and the current backup and restore options of
 * SyncManager. applySyncIcon then turns that status into the visibility of two views. The
 * selectionMode flag changes both how rows are bound and whether loadFolder keeps checked
 * documents.
 */
package app.melbeno.sync

import pdf.scanner.scannerapp.free.pdfscanner.R
import ai.document.actions.ClickActionHandler
import ai.file.model.AiDocument
import ai.file.model.MelbeNo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.ai.document.showThumbnail
import app.ai.document.sortDocuments
import app.ai.document.sortDocumentsSafely
import app.melbeno.listview.FolderActionListener
import app.melbeno.listview.FolderSelection
import app.melbeno.ui.FolderActionClickListener
import app.click.ViewFunction
import app.data.copyWithoutNulls
import app.details.menu.MoreMenuClickHandler
import app.sync.SyncManager
import app.sync11.SyncHomeItemState
import app.syncstate.SyncStatus
import app.util4.getDateLabel
import app.util4.setDefaultThrottledClickListener

/**
 * Row type codes used across the adapter are 1 for a folder, 2 for a document and 3 for the action
 * row, and any other code gets the empty layout; the adapter also serves as the FolderSelection
 * that click handlers receive.
 */
open class DocumentListAdapter(
    @JvmField val activity: FragmentActivity,
    @JvmField val callbacks: FolderActionListener,
    @JvmField val showHeader: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    FolderSelection {
    /**
     * While false, rows that would otherwise show SYNCED, or SYNCING from a failed-upload or
     * backup-scope check, show NONE instead; queued, uploading and restore-scope rows still show
     * SYNCING.
     */
    private var syncEnabled = false
    val inflater: LayoutInflater = LayoutInflater.from(activity)

    /**
     * Rebuilt by loadFolder, read by position in getItemViewType and onBindViewHolder, and shared
     * with code that uses the FolderSelection interface.
     */
    final override val items = ArrayList<FolderSelection.SelectionItem>()
    /**
     * Changing this flag does not redraw rows by itself; a later loadFolder or notify call is
     * needed for rows to switch layouts.
     */
    @set:JvmName("putSelectionMode")
    var selectionMode = false

    /**
     * Read fresh on every bind, so replacing it only shows on screen after the affected rows are
     * rebound.
     */
    internal var syncState = SyncHomeItemState()
    final override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    final override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Drops a leading action row only in selection mode, but always triggers a full rebind.
     */
    fun removeTopHeader() {
        if (selectionMode) {
            val first = items.firstOrNull()
            if (first != null && first.type == 3) {
                items.removeAt(0)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * A document is "synced to cloud" when its recorded cloud edit time is at least
     * its newest local edit time (the document's own or that of any of its files).
     * Returns false when no cloud edit time is recorded.
     */
    fun isDocumentUpToDate(document: AiDocument): Boolean {
        val docUuid = document.docUuid
        val lastEditTime = document.lastEditTime
        // Long.MIN_VALUE stands in when there are no files, so maxOf falls back to the document's
        // own time; with a document time of 100 and file times 120 and 90, the local version is
        // 120.
        val maxFileUpdateTime = copyWithoutNulls(document.aiFileList).maxOfOrNull { it.lastEditTime } ?: Long.MIN_VALUE
        val operativeVersion = maxOf(lastEditTime, maxFileUpdateTime)
        // With a recorded cloud time of 110 in that example, 110 >= 120 fails and the document is
        // not up to date.
        val cloudVersion = syncState.syncedDocEditTimes[docUuid] ?: return false
        return cloudVersion >= operativeVersion
    }

    /**
     * Returns true as soon as the folder's uuid, a direct document's uuid, or any nested folder's
     * match is found in the claimed-restoring sets, searching depth first and stopping at the
     * first hit.
     */
    fun hasQueuedChanges(folder: MelbeNo): Boolean {
        if (syncState.claimedRestoringFolderUuids.contains(folder.folderUuid)) return true
        for (doc in copyWithoutNulls(folder.aiDocumentList)) {
            if (syncState.claimedRestoringDocUuids.contains(doc.docUuid)) return true
        }
        for (child in copyWithoutNulls(folder.melbeNoList)) {
            if (hasQueuedChanges(child)) return true
        }
        return false
    }

    /**
     * Same depth-first search as hasQueuedChanges, but against the local-backup-reconciling folder
     * and document sets.
     */
    fun hasActiveUploads(folder: MelbeNo): Boolean {
        if (syncState.localBackupReconcilingFolderUuids.contains(folder.folderUuid)) return true
        for (doc in copyWithoutNulls(folder.aiDocumentList)) {
            if (syncState.localBackupReconcilingDocUuids.contains(doc.docUuid)) return true
        }
        for (child in copyWithoutNulls(folder.melbeNoList)) {
            if (hasActiveUploads(child)) return true
        }
        return false
    }

    /**
     * Same depth-first search, against the reconciling folder and document sets.
     */
    fun hasFailedUploads(folder: MelbeNo): Boolean {
        if (syncState.reconcilingFolderUuids.contains(folder.folderUuid)) return true
        for (doc in copyWithoutNulls(folder.aiDocumentList)) {
            if (syncState.reconcilingDocUuids.contains(doc.docUuid)) return true
        }
        for (child in copyWithoutNulls(folder.melbeNoList)) {
            if (hasFailedUploads(child)) return true
        }
        return false
    }

    /**
     * Same depth-first search, against the restorable folder and document sets.
     */
    fun hasConflicts(folder: MelbeNo): Boolean {
        if (syncState.restorableFolderUuids.contains(folder.folderUuid)) return true
        for (doc in copyWithoutNulls(folder.aiDocumentList)) {
            if (syncState.restorableDocUuids.contains(doc.docUuid)) return true
        }
        for (child in copyWithoutNulls(folder.melbeNoList)) {
            if (hasConflicts(child)) return true
        }
        return false
    }

    /**
     * Same depth-first search, against the restoring folder and document sets.
     */
    fun hasRemovedItems(folder: MelbeNo): Boolean {
        if (syncState.restoringFolderUuids.contains(folder.folderUuid)) return true
        for (doc in copyWithoutNulls(folder.aiDocumentList)) {
            if (syncState.restoringDocUuids.contains(doc.docUuid)) return true
        }
        for (child in copyWithoutNulls(folder.melbeNoList)) {
            if (hasRemovedItems(child)) return true
        }
        return false
    }

    /**
     * A folder is "synced to cloud" when:
     * 1. Its recorded cloud edit time is at least its local edit time.
     * 2. Every document directly inside it passes [isDocumentUpToDate].
     * 3. Every sub-folder passes this same recursive check.
     * Returns false when no cloud edit time is recorded for the folder.
     */
    fun isFolderSynced(folder: MelbeNo): Boolean {
        val localVersion = folder.lastEditTime
        val cloudVersion = syncState.syncedFolderEditTimes[folder.folderUuid] ?: return false
        // A folder edited locally at 200 with a cloud time of 150 fails here, before any of its
        // contents are checked.
        if (cloudVersion < localVersion) return false

        for (doc in copyWithoutNulls(folder.aiDocumentList)) {
            if (!isDocumentUpToDate(doc)) return false
        }
        for (child in copyWithoutNulls(folder.melbeNoList)) {
            if (!isFolderSynced(child)) return false
        }
        return true
    }

    /**
     * Sub-folders are placed before documents, each group in the order returned by its sorting
     * helper, so folder rows always come first.
     */
    fun loadFolder(melbeNo: MelbeNo) {
        val folders = melbeNo.melbeNoList.sortDocuments(activity)
        val docs = melbeNo.aiDocumentList.sortDocumentsSafely(activity)
        // Keep the current selection while in selection mode.
        val selectedDocIds =
            if (selectionMode) {
                // The selected ids must be read before items is cleared; only documents keep their
                // selection, because folder items are matched by nothing.
                items
                    .asSequence()
                    .filter { it.selected }
                    .mapNotNull { it.file?.docId }
                    .toSet()
            } else {
                emptySet()
            }

        // Clearing in place keeps the same list object that FolderSelection exposes.
        items.clear()

        for (folder in folders) {
            val item = FolderSelection.SelectionItem()
            item.type = 1
            item.folder = folder
            items += item
        }

        for (doc in docs) {
            val item = FolderSelection.SelectionItem()
            item.type = 2
            item.file = doc
            // Selection is matched by docId, so a document that was checked and is still in the
            // folder stays checked, while a new document starts unchecked.
            item.selected = doc.docId in selectedDocIds
            items += item
        }
        // A full refresh is used because the whole list is replaced.
        notifyDataSetChanged()
    }

    /**
     * Skipping an unchanged value avoids rebinding every row for nothing.
     */
    fun setSyncEnabled(enabled: Boolean) {
        if (syncEnabled == enabled) return
        syncEnabled = enabled
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // The viewType values come from getItemViewType, which returns each item's type code.
        return when (viewType) {
            1 -> FolderViewHolder(
                inflater.inflate(R.layout.home_item_folder, parent, false)
            )
            2 -> DocumentViewHolder(
                inflater.inflate(R.layout.home_item_document, parent, false)
            )
            3 -> ActionViewHolder(
                inflater.inflate(R.layout.home_item_actions, parent, false)
            )
            else -> EmptyViewHolder(
                inflater.inflate(R.layout.home_item_empty, parent, false)
            )
        }
    }

    final override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The item is read before the holder type is checked, so the holder class and the item's
        // content are expected to match through the shared type code.
        val item = items[position]
        when (holder) {
            is ActionViewHolder -> {
                // Listeners are created again on every bind; each handler gets this adapter and a
                // fixed code.
                setDefaultThrottledClickListener(ClickActionHandler(this, 6), holder.actionOne)
                setDefaultThrottledClickListener(ViewFunction(this, 5), holder.actionTwo)
                setDefaultThrottledClickListener(MoreMenuClickHandler(this, 3), holder.actionThree)
            }

            is FolderViewHolder -> {
                // A folder row with no folder returns without binding any fields.
                val folder = item.folder ?: return
                holder.folderName.text = folder.displayName
                holder.folderCount.text = folder.totalCount.toString()
                // INVISIBLE keeps the icon's space, so the row's layout does not shift when
                // entering selection mode.
                if (selectionMode) {
                    holder.folderIcon.visibility = View.INVISIBLE
                } else {
                    holder.folderIcon.visibility = View.VISIBLE
                    holder.folderIcon.setOnClickListener(OptionClickListener(this, folder, holder))
                }
                holder.itemView.setOnClickListener(ItemActionListener(this, folder))

                // The backup and restore options are read once at bind time, so later changes to
                // these flows only show when the row is rebound.
                val runtime = SyncManager.connectivityChannel
                val backupOp = runtime.backupOptionsFlow.value
                val restoreOp = runtime.restoreOptionsFlow.value
                val folderUpToDate = isFolderSynced(folder)
                val hasRemovedItems = hasRemovedItems(folder)
                val anyQueued = hasQueuedChanges(folder)
                val anyConflicts = hasConflicts(folder)
                // A folder is in scope when it, or anything nested in it, has a uuid in the active
                // set.
                val folderInBackupScope =
                    backupOp.active && isFolderInSet(folder, backupOp.activeItemUuids)
                val folderInRestoreScope =
                    restoreOp.active && isFolderInSet(folder, restoreOp.activeItemUuids)

                // An upload in progress only counts while the cloud copy is not up to date.
                val folderPendingUpload = !folderUpToDate && hasActiveUploads(folder)
                val folderPendingFailedUploadRecovery = hasFailedUploads(folder)
                // Checks run in priority order: queued or uploading wins, removed or conflicting
                // items show SYNCING only inside a restore, and only after that do syncEnabled and
                // the up-to-date check count. For example, with sync enabled, nothing queued, no
                // conflicts, not up to date but with failed uploads, the result is SYNCING.
                val syncStatus = when {
                    anyQueued -> SyncStatus.SYNCING
                    folderPendingUpload -> SyncStatus.SYNCING
                    hasRemovedItems || anyConflicts -> when {
                        folderInRestoreScope -> SyncStatus.SYNCING
                        else -> SyncStatus.NONE
                    }
                    else -> when {
                        !syncEnabled -> SyncStatus.NONE
                        folderUpToDate -> SyncStatus.SYNCED
                        folderPendingFailedUploadRecovery -> SyncStatus.SYNCING
                        folderInBackupScope -> SyncStatus.SYNCING
                        else -> SyncStatus.NONE
                    }
                }
                // The folder icon reflects the whole subtree, because each check above recurses
                // into sub-folders.
                applySyncIcon(holder.syncIndicator, holder.syncBadge, syncStatus)
            }

            is DocumentViewHolder -> {
                val doc = item.file ?: return
                holder.thumbnail.showThumbnail(activity, doc)
                holder.titleView.text = doc.displayName
                holder.dateView.text = getDateLabel(doc.createTime)
                // Shows the number of entries in the document's file list as text.
                holder.sizeView.text = doc.aiFileList.size.toString()

                // The badge appears when at least one file has OCR text that is not null.
                val hasOcr = doc.aiFileList.any { it.ocrResult?.detectText != null }
                holder.badgeText.visibility = if (hasOcr) View.VISIBLE else View.GONE
                if (hasOcr) {
                    // The badge text is a formatted resource string filled with another resource
                    // string.
                    holder.badgeText.text =
                        activity.getString(2131952320, activity.getString(2131952316))
                }

                // In selection mode the action icons are hidden but keep their space, and the
                // checkbox mirrors the item's selected flag.
                if (selectionMode) {
                    holder.starIcon.visibility = View.INVISIBLE
                    holder.lockIcon.visibility = View.INVISIBLE
                    holder.overflowIcon.visibility = View.INVISIBLE
                    holder.selectBox.visibility = View.VISIBLE
                    holder.selectBox.isChecked = item.selected
                    // A tap toggles the item instead of opening it.
                    holder.itemView.setOnClickListener(CheckToggleListener(item, holder, this))
                    // Clearing the long-click listener keeps a recycled view from holding the one
                    // set in normal mode.
                    holder.itemView.setOnLongClickListener(null)
                } else {
                    holder.starIcon.visibility = View.VISIBLE
                    holder.lockIcon.visibility = View.VISIBLE
                    holder.overflowIcon.visibility = View.VISIBLE
                    holder.selectBox.visibility = View.GONE
                    holder.starIcon.setOnClickListener(ItemMenuClickListener(this, doc))
                    holder.lockIcon.setOnClickListener(FolderActionClickListener(this, doc, 1))
                    holder.overflowIcon.setOnClickListener(ItemClickListener(this, doc, holder))
                    holder.itemView.setOnClickListener(ActionClickListener(0, this, doc))
                    // A long press in normal mode goes to a handler that receives this adapter and
                    // the item.
                    holder.itemView.setOnLongClickListener(SelectionLongClickListener(this, item))
                }

                val runtime = SyncManager.connectivityChannel
                val backupOp = runtime.backupOptionsFlow.value
                val restoreOp = runtime.restoreOptionsFlow.value
                // A local copy keeps every check below on the same state object for this bind.
                val syncState = syncState
                val docUuid = doc.docUuid
                val fileUpToCloudVersion = isDocumentUpToDate(doc)

                // Unlike folders, a document's scope is decided by its own uuid only.
                val inBackupScope =
                    backupOp.active && docUuid in backupOp.activeItemUuids
                val inRestoreScope =
                    restoreOp.active && docUuid in restoreOp.activeItemUuids
                val restoring = docUuid in syncState.restoringDocUuids
                val queued = docUuid in syncState.claimedRestoringDocUuids
                val conflict = docUuid in syncState.restorableDocUuids

                // An upload in progress only counts while the cloud copy is not up to date.
                val pendingUpload = !fileUpToCloudVersion && docUuid in syncState.localBackupReconcilingDocUuids
                val pendingFailedUploadRecovery = docUuid in syncState.reconcilingDocUuids
                // Same priority order as the folder case, with per-document set lookups in place
                // of the recursive checks.
                val syncStatus = when {
                    queued -> SyncStatus.SYNCING
                    pendingUpload -> SyncStatus.SYNCING
                    restoring || conflict -> when {
                        inRestoreScope -> SyncStatus.SYNCING
                        else -> SyncStatus.NONE
                    }
                    else -> when {
                        !syncEnabled -> SyncStatus.NONE
                        fileUpToCloudVersion -> SyncStatus.SYNCED
                        pendingFailedUploadRecovery -> SyncStatus.SYNCING
                        inBackupScope -> SyncStatus.SYNCING
                        else -> SyncStatus.NONE
                    }
                }
                // Document rows and folder rows share the same indicator views and mapping.
                applySyncIcon(holder.syncIndicator, holder.syncBadge, syncStatus)
            }
        }
    }

    /**
     * Returns true when [folder] itself, or any document or sub-folder inside it at any depth,
     * has a uuid in [uuids].
     */
    fun isFolderInSet(folder: MelbeNo, uuids: Set<String>): Boolean {
        // Checks the folder first, then its direct documents, then recurses into sub-folders,
        // returning on the first match.
        if (folder.folderUuid in uuids) return true
        for (doc in copyWithoutNulls(folder.aiDocumentList)) {
            if (doc.docUuid in uuids) return true
        }
        for (child in copyWithoutNulls(folder.melbeNoList)) {
            if (isFolderInSet(child, uuids)) return true
        }
        return false
    }

    /**
     * The folder's icon field is looked up with the overflow icon id, the same id that document
     * rows use for their overflow icon.
     */
    class FolderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @JvmField val folderName: AppCompatTextView = view.findViewById(R.id.titleView)
        @JvmField val folderCount: AppCompatTextView = view.findViewById(R.id.folderCount)
        @JvmField val folderIcon: AppCompatImageView = view.findViewById(R.id.overflowIcon)
        @JvmField val syncIndicator: View = view.findViewById(R.id.syncIconWrapper)
        @JvmField val syncBadge: View = view.findViewById(R.id.syncBadgeDot)
    }

    /**
     * Holds the views that onBindViewHolder updates on every bind, looked up once when the holder
     * is created.
     */
    class DocumentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @JvmField val thumbnail: AppCompatImageView = view.findViewById(R.id.thumbnail)
        @JvmField val titleView: AppCompatTextView = view.findViewById(R.id.titleView)
        @JvmField val dateView: AppCompatTextView = view.findViewById(R.id.dateView)
        @JvmField val sizeView: AppCompatTextView = view.findViewById(R.id.sizeView)
        @JvmField val starIcon: AppCompatImageView = view.findViewById(R.id.starIcon)
        @JvmField val lockIcon: AppCompatImageView = view.findViewById(R.id.lockIcon)
        @JvmField val overflowIcon: AppCompatImageView = view.findViewById(R.id.overflowIcon)
        @JvmField val badgeText: AppCompatTextView = view.findViewById(R.id.badgeView)
        @JvmField val selectBox: CheckBox = view.findViewById(R.id.selectBox)
        @JvmField val syncIndicator: View = view.findViewById(R.id.syncIconWrapper)
        @JvmField val syncBadge: View = view.findViewById(R.id.syncBadgeDot)
    }

    /**
     * The three action views get their click handlers in onBindViewHolder, not here.
     */
    class ActionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @JvmField val actionOne: View = view.findViewById(R.id.actionOne)
        @JvmField val actionTwo: View = view.findViewById(R.id.actionTwo)
        @JvmField val actionThree: View = view.findViewById(R.id.actionThree)
    }

    /**
     * Used for any view type other than 1, 2 or 3, and bound with nothing.
     */
    class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        /**
         * The wrapper and the dot are never both visible: SYNCING shows only the wrapper, SYNCED
         * shows only the dot, and NONE hides both.
         */
        fun applySyncIcon(syncWrapper: View, syncDot: View, status: SyncStatus) {
            when (status) {
                SyncStatus.SYNCING -> {
                    syncWrapper.visibility = View.VISIBLE
                    syncDot.visibility = View.GONE
                }
                SyncStatus.SYNCED -> {
                    syncWrapper.visibility = View.GONE
                    syncDot.visibility = View.VISIBLE
                }
                SyncStatus.NONE -> {
                    syncWrapper.visibility = View.GONE
                    syncDot.visibility = View.GONE
                }
            }
        }
    }
}
