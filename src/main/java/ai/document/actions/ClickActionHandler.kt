/*
 * Routes a click or a list test to one of several behaviours, chosen by the action id given at
 * construction, so one class can serve as the callback for many unrelated screens. Each branch
 * casts the stored target and the argument p to the types that branch expects. If either does not
 * match, invoke throws ClassCastException. Most branches act through side effects and return Unit,
 * branch 5 returns a Boolean, and branch 4 returns whatever its delegate returns. Any id other
 * than 0 through 6 falls through to the settings-fragment branch.
 */
package ai.document.actions

import app.util4.AnalyticsLogger
import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.actions.FeatureFlags
import app.actions.ManualBackupCoroutine
import app.ui.dialog.CameraSettingsDialog
import com.inmobi.media.Kb_2
import com.inmobi.media.f3_2
import app.data.AccountCache
import analytics.EventLogger
import app.melbeno.sync.DocumentListAdapter
import app.melbeno.listview.FolderActionListener
import kotlinx.coroutines.launch
import app.sync.manifest.Document
import app.sync.network.DriveStatus
import app.sync.network.NetworkGate
import app.sync.network.ResumeLanes
import app.sync.network.ResumeState
import app.setting.sync.SettingFragment
import app.sync.AccountState
import app.sync.RestoreTrigger
import app.sync.CommitMode
import app.sync.SyncManager
import app.sync.SyncRunPolicy
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncBackupActivity
import pdf.scanner.scannerapp.free.pdfscanner.home.setting.SettingPDFActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiFileListActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.SignatureActivity

class ClickActionHandler(@JvmField val target: Any, @JvmField val actionId: Int) : Function1<Any, Any> {

    override fun invoke(p: Any): Any {
        when (actionId) {
            0 -> {
                val View = p as View

                var thiz = target as AiFileListActivity
                // When no item is current nothing is launched, but both analytics events below are
                // still logged.
                val currentItem = thiz.getCurrentItem()
                if (currentItem != null) {
                    val fileId = currentItem.fileId
                    val intent = Intent(thiz, SignatureActivity::class.java)
                    intent.putExtra("el_afi", fileId)
                    // The file id travels under the "el_afi" extra, and the result comes back to
                    // the activity under request code 151.
                    thiz.startActivityForResult(intent, 151)
                }
                AnalyticsLogger
                    .logSignature("signature_click_from_img")
                EventLogger.log("img_details", "img_details_sign_click")
                return Unit;
            }
            1 -> {
                val it = p 

                var thiz = target as BatchEditAiDocumentActivity
                thiz.showAdjustFilter()
                EventLogger.log("batch_edit", "batch_edit_adjust_click_1")
                return Unit;
            }
            2 -> {
                val it = p 

                var thiz = target as SyncBackupActivity

                val accountCache = AccountCache.getInstance(thiz)
                // The whole backup path runs only while the account cache reports disabled.
                // Otherwise the click does nothing and logs nothing.
                if (accountCache.isDisabled()) {
                
                    // The network is checked first, so an offline tap only shows the disconnected
                    // message and leaves the sync flags and the policy untouched.
                    if (!NetworkGate.isActiveNetworkAllowed(
                            thiz,
                            DriveStatus.BACKUP_UI
                        )
                    ) {
                        FeatureFlags.showMessage(
                            thiz.getString(
                                R.string.common_network_disconnected
                            )
                        )
                    } else {
                        val isSyncRunning = SyncManager.activeJob?.isActive == true
                        val isSyncRunning2 = thiz.isSyncRunning
                        val isCloudAccountMissing = thiz.isCloudAccountMissing
                        // Logging also requires that no global sync job is active, while starting
                        // a backup below checks only the activity's own two flags. A backup can
                        // therefore start without this event being logged.
                        val logBackupClick = !isSyncRunning && !isSyncRunning2 && !isCloudAccountMissing
                        if (!isSyncRunning2 && !isCloudAccountMissing) {
                            val isDisabled = AccountCache.getInstance(thiz).isDisabled()
                            // isDisabled is read again here and fed into both the resume lanes and
                            // the policy. Every other lane flag is false.
                            val resumeState = ResumeState.ofManual(ResumeLanes(isDisabled, false), false)
                            // Remaining parameters keep their default values
                            val policy = SyncRunPolicy(
                                isDisabled, false,
                                accountUnavailableTrigger = AccountState.Explicit,
                                requestOrigin = RestoreTrigger.User,
                                remoteReadMode = CommitMode.Full,
                                networkResume = resumeState
                            )
                            // The flag is set before launching, so a second tap sees
                            // isSyncRunning2 as true and skips starting another run.
                            thiz.isSyncRunning = true

                            // The coroutine is bound to the activity's lifecycle scope, so it is
                            // cancelled when the activity is destroyed.
                            thiz.lifecycleScope.launch { ManualBackupCoroutine.run(thiz, policy) }
                        }

                        if (logBackupClick) {
                            AnalyticsLogger.logSync("backup_now_click")
                        }
                    }
                }
                return Unit;
            }
            3 -> {
                val view = p as View
                EventLogger.log("permissions", "camera_set_cancel")
                var thiz = target as CameraSettingsDialog
                // The dialog is dismissed before the listener is called. With a null listener the
                // click only dismisses.
                thiz.dismiss()
                thiz.listener?.onConfirm()
                return Unit;
            }
            4 -> {
                val it = p as f3_2

                var thiz = target as Kb_2
                return Kb_2.a(thiz, it)
            }
            5 -> {
                // True when no page of the document refers to a file id in the set
                val document = p as Document
                val pages = document.pages

                // Starts true, so a document with no pages yields true. Example: with the set {7},
                // a page whose origin file id is 3 and whose result file id is 7 sets this to
                // false and stops the scan at that page.
                var noneMatch = true
                // An empty collection skips the loop, while any iterable that is not a Collection
                // is always walked.
                if (pages !is Collection<*> || !pages.isEmpty()) {
                    for (page in pages) {
                        val b1 = page.origin

                        // A missing origin or result gives a null id, which matches only if the
                        // set itself contains null.
                        val fileId1 = b1?.fileId

                        var thiz = target as Set<*>
                        if (!thiz.contains(fileId1)) {
                            val b2 = page.result

                            val fileId2 = b2?.fileId

                            if (!thiz.contains(fileId2)) {
                                continue
                            }
                        }
                        noneMatch = false
                        break
                    }
                }
                return noneMatch;
            }
            6 -> {
                val it = p as View

                var thiz = target as DocumentListAdapter
                val callbacks = thiz.callbacks

                // The adapter's callbacks must be a FolderActionListener. A null or any other type
                // throws at this cast.
                var thiz2 = callbacks as FolderActionListener
                thiz2.onHidden()
                return Unit;
            }
            else -> {
                val it = p as View

                var thiz = target as SettingFragment
                val hostContext = thiz.context
                // When the fragment is not attached to a context, nothing is opened.
                if (hostContext != null) {
                    val context = hostContext

                    context.startActivity(
                        Intent(
                            context, SettingPDFActivity::class.java
                        )
                    )
                }
                return Unit;
            }
        }
    }
}
