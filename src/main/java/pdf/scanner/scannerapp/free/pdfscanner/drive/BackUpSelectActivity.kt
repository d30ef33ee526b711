/*
 * Shows the local documents the backup covers and lets the user start a backup of them. initData
 * fills the list in a coroutine that first waits for the file repository to finish loading, then
 * walks the whole folder tree. The backup button installs a sync run policy that backs up without
 * restoring, written on the IO dispatcher, and the screen closes without waiting for it.
 */
package pdf.scanner.scannerapp.free.pdfscanner.drive

import ai.file.model.AiDocument
import ai.file.model.MelbeNo
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.ads2.BaseStatusBarActivity
import app.data.FileDataRepo
import app.sync.AccountState
import app.sync.CommitMode
import app.sync.RestoreTrigger
import app.sync.SyncManager
import app.sync.SyncRunPolicy
import app.util4.setDefaultThrottledClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * The upload row of the backup screen: lists the local documents the backup covers and backs them
 * up now.
 */
class BackUpSelectActivity : BaseStatusBarActivity() {

    override fun getLayoutId() = R.layout.activity_back_up_select

    override fun initViews() {}

    override fun initData() {
        findViewById<View>(R.id.action_back).setDefaultThrottledClickListener { finish() }
        val list = findViewById<LinearLayout>(R.id.ll_backup_docs)
        val repo = FileDataRepo.getInstance(this)
        // lifecycleScope runs on the main thread by default, so addView is called from the UI
        // thread. The loop starts only after awaitInitialized returns, so rootFolder is read once
        // loaded.
        lifecycleScope.launch {
            repo.awaitInitialized()
            for (doc in collectDocuments(repo.rootFolder)) {
                list.addView(TextView(this@BackUpSelectActivity).apply { text = doc.displayName })
            }
        }
        findViewById<View>(R.id.action_backup_selected).setDefaultThrottledClickListener {
            // Backup only, no restore, started by the user, with a full remote read; the sync
            // engine decides when it runs.
            val policy = SyncRunPolicy(
                runBackup = true,
                runRestore = false,
                accountUnavailableTrigger = AccountState.Explicit,
                requestOrigin = RestoreTrigger.User,
                remoteReadMode = CommitMode.Full,
            )
            // The policy write runs off the main thread, and finish below does not wait for it.
            lifecycleScope.launch(Dispatchers.IO) {
                SyncManager.replaceRunPolicy(applicationContext, policy)
            }
            finish()
        }
    }

    /**
     * Depth first, with a folder's own documents before its subfolders'. For example, a root
     * holding document A and subfolder F with document B gives [A, B]; a tree with no documents
     * gives an empty list.
     */
    private fun collectDocuments(folder: MelbeNo): List<AiDocument> =
        folder.aiDocumentList + folder.melbeNoList.flatMap { collectDocuments(it) }
}
