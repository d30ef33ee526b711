/*
 * Packs nine unrelated single-argument callbacks into one Function1, where caseIndex chooses the
 * body and target carries the captured object that body needs. Two bodies are Room reads: one maps
 * every t_ai_doc row to an AiDocument, the other looks up one sync_account row by Google id. The
 * other bodies install a Ktor client plugin, show or dismiss dialogs, start activities, launch a
 * restore check on the IO dispatcher, forward a Boolean or Throwable to objects held in target,
 * and log analytics events. Each body casts target and p1 to the types it expects, so a mismatched
 * pairing throws ClassCastException on invoke.
 */
package app.ellelor

import ai.file.model.AiDocument
import app.util4.AnalyticsLogger
import android.content.Context
import android.content.Intent
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.inmobi.media.hg_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.h_2
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.client.plugins.PLUGIN_INSTALLED_LIST
import io.ktor.util.Attributes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import analytics.EventLogger
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity
import pdf.scanner.scannerapp.free.pdfscanner.home.tools.ElleLorSingleSelectActivity
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.term.TermOfUseActivity
import pagesetup.AppConstants
import pagesetup.PageOrientation
import restore.RestoreDialog
import app.ui.dialog.SaveSettingsDialog
import app.sync4.SyncAccount
import app.drive.dialog.SyncLogoutDialog
import activity.tasks.restoreFileCheckCoroutine
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity

/**
 * Single-argument callback whose behaviour is selected by [caseIndex].
 */
class CaseFunction(val target: Any?, val caseIndex: Int) : Function1<Any?, Any?> {
    /**
     * Only cases 0, 1, 3, 4 and 7 read p1. The rest ignore it and act on target alone.
     */
    override fun invoke(p1: Any?): Any? {
        // Any caseIndex outside 0 to 8, including negatives, runs the else body.
        when (caseIndex) {
            0 -> {
                val _connection = p1 as SQLiteConnection
                // Rows come back newest first by createTime, and an empty table yields an empty
                // list.
                val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM t_ai_doc ORDER BY createTime DESC")
                try {
                    // Column positions are resolved once, before the loop. getColumnIndexOrThrow
                    // throws if a column is missing from the result, so a table that lacks one
                    // fails here rather than producing half-filled documents.
                    val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                    val _cursorIndexOfDirPath: Int = getColumnIndexOrThrow(_stmt, "dirPath")
                    val _cursorIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
                    val _cursorIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
                    val _cursorIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "createTime")
                    val _cursorIndexOfLastEditTime: Int = getColumnIndexOrThrow(_stmt, "lastEditTime")
                    val _cursorIndexOfPinnedTime: Int = getColumnIndexOrThrow(_stmt, "pinnedTime")
                    val _cursorIndexOfPdfPageSizeType: Int = getColumnIndexOrThrow(_stmt, "pdfPageSizeType")
                    val _cursorIndexOfPdfPageOrientationType: Int = getColumnIndexOrThrow(_stmt, "pdfPageOrientationType")
                    val _cursorIndexOfBackupInt1: Int = getColumnIndexOrThrow(_stmt, "bi_1")
                    val _cursorIndexOfBackupInt2: Int = getColumnIndexOrThrow(_stmt, "bi_2")
                    val _cursorIndexOfBackupInt3: Int = getColumnIndexOrThrow(_stmt, "bi_3")
                    val _cursorIndexOfBackupLong1: Int = getColumnIndexOrThrow(_stmt, "bl_1")
                    val _cursorIndexOfBackupLong2: Int = getColumnIndexOrThrow(_stmt, "bl_2")
                    val _cursorIndexOfBackupLong3: Int = getColumnIndexOrThrow(_stmt, "bl_3")
                    val _cursorIndexOfUploadTimestamp: Int = getColumnIndexOrThrow(_stmt, "bl_4")
                    val _cursorIndexOfBackupString1: Int = getColumnIndexOrThrow(_stmt, "bs_1")
                    val _cursorIndexOfDocUuid: Int = getColumnIndexOrThrow(_stmt, "bs_2")
                    val _cursorIndexOfBackupString3: Int = getColumnIndexOrThrow(_stmt, "bs_3")
                    val _cursorIndexOfBackupString4: Int = getColumnIndexOrThrow(_stmt, "bs_4")
                    val _cursorIndexOfSharedTag: Int = getColumnIndexOrThrow(_stmt, "bs_5")
                    val _cursorIndexOfOtherJson: Int = getColumnIndexOrThrow(_stmt, "other_json")
                    val _result: MutableList<AiDocument> = ArrayList()
                    while (_stmt.step()) {
                        val _item = AiDocument()
                        _item.id = _stmt.getLong(_cursorIndexOfId)
                        _item.dirPath = _stmt.getText(_cursorIndexOfDirPath)
                        _item.fileName = _stmt.getText(_cursorIndexOfFileName)
                        _item.displayName = _stmt.getText(_cursorIndexOfDisplayName)
                        _item.createTime = _stmt.getLong(_cursorIndexOfCreateTime)
                        _item.lastEditTime = _stmt.getLong(_cursorIndexOfLastEditTime)
                        // pinnedTime is the only column checked for SQL NULL; every other column
                        // is read straight into a non-null field.
                        if (_stmt.isNull(_cursorIndexOfPinnedTime)) {
                            _item.pinnedTime = null
                        } else {
                            _item.pinnedTime = _stmt.getLong(_cursorIndexOfPinnedTime)
                        }
                        // Page size and orientation are stored as enum constant names, so renaming
                        // a constant turns existing rows into the fallback value.
                        val _tmp: String = _stmt.getText(_cursorIndexOfPdfPageSizeType)
                        // Unknown stored values fall back to A4
                        val _tmpPdfPageSizeType: AppConstants = try {
                            AppConstants.valueOf(_tmp)
                        } catch (e: Throwable) {
                            // The error is only printed and the row is still added, so one bad
                            // value never aborts the whole list.
                            e.printStackTrace()
                            AppConstants.A4
                        }
                        _item.pdfPageSizeType = _tmpPdfPageSizeType
                        val _tmp_1: String = _stmt.getText(_cursorIndexOfPdfPageOrientationType)
                        // Unknown stored values fall back to AUTO
                        val _tmpPdfPageOrientationType: PageOrientation = try {
                            PageOrientation.valueOf(_tmp_1)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            PageOrientation.AUTO
                        }
                        _item.pdfPageOrientationType = _tmpPdfPageOrientationType
                        // The bi_ columns come back as Long and are narrowed with toInt, so a
                        // stored value outside the Int range keeps only its low 32 bits.
                        _item.backupInt1 = _stmt.getLong(_cursorIndexOfBackupInt1).toInt()
                        _item.backupInt2 = _stmt.getLong(_cursorIndexOfBackupInt2).toInt()
                        _item.backupInt3 = _stmt.getLong(_cursorIndexOfBackupInt3).toInt()
                        _item.backupLong1 = _stmt.getLong(_cursorIndexOfBackupLong1)
                        _item.backupLong2 = _stmt.getLong(_cursorIndexOfBackupLong2)
                        _item.backupLong3 = _stmt.getLong(_cursorIndexOfBackupLong3)
                        // The columns bl_4, bs_2 and bs_5 carry uploadTimestamp, docUuid and
                        // sharedTag. The remaining bi_, bl_ and bs_ columns fill the backup fields
                        // with matching numbers.
                        _item.uploadTimestamp = _stmt.getLong(_cursorIndexOfUploadTimestamp)
                        _item.backupString1 = _stmt.getText(_cursorIndexOfBackupString1)
                        _item.docUuid = _stmt.getText(_cursorIndexOfDocUuid)
                        _item.backupString3 = _stmt.getText(_cursorIndexOfBackupString3)
                        _item.backupString4 = _stmt.getText(_cursorIndexOfBackupString4)
                        _item.sharedTag = _stmt.getText(_cursorIndexOfSharedTag)
                        _item.otherJson = _stmt.getText(_cursorIndexOfOtherJson)
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    // Closing in finally releases the statement even when a column lookup or a
                    // conversion throws.
                    _stmt.close()
                }
            }
            1 -> {
                // Here p1 is the client being set up, and target is the plugin to install into it.
                val scope = p1 as HttpClient
                @Suppress("UNCHECKED_CAST")
                val attributes = scope.attributes.computeIfAbsent(PLUGIN_INSTALLED_LIST, Fc.e_2(0) as () -> Attributes)
                val pluginConfigurations = scope.config.pluginConfigurations
                @Suppress("UNCHECKED_CAST")
                val plugin = this.target as HttpClientPlugin<Any, Any>
                // The !! throws if the client config holds no configuration under this plugin's
                // key, so the plugin must be registered before this call.
                val config = pluginConfigurations[plugin.key]!!
                val pluginData = plugin.prepare(config)
                plugin.install(pluginData, scope)
                // The prepared data is stored under the plugin key only after install returns, so
                // an install that throws leaves no record.
                attributes.put(plugin.key, pluginData)
                return Unit
            }
            2 -> {
                // The click is logged before the dialog is built.
                AnalyticsLogger.logSync("sync_logout_click")
                val activity = this.target as SyncHomeActivity
                val dialog = SyncLogoutDialog(activity, activity)
                // initContent runs before show, so the content is in place when the dialog
                // appears. The activity fills both constructor arguments.
                dialog.initContent()
                dialog.show()
                return Unit
            }
            3 -> {
                // target holds the Google id to match, and p1 is the connection.
                val _googleId = this.target as String
                val _connection = p1 as SQLiteConnection
                // LIMIT 1 means at most one account is read, even if several rows share the id.
                val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM sync_account WHERE google_id = ? LIMIT 1")
                try {
                    // Placeholders are 1-based, so index 1 binds the single ? in the query.
                    _stmt.bindText(1, _googleId)
                    val _cursorIndexOfGoogleId: Int = getColumnIndexOrThrow(_stmt, "google_id")
                    val _cursorIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
                    val _cursorIndexOfChangePageToken: Int = getColumnIndexOrThrow(_stmt, "change_page_token")
                    val _cursorIndexOfRemoteGenerationId: Int = getColumnIndexOrThrow(_stmt, "remote_generation_id")
                    val _cursorIndexOfPendingAutoBackupResume: Int = getColumnIndexOrThrow(_stmt, "pending_auto_backup_resume")
                    val _cursorIndexOfPendingAutoRestoreResume: Int = getColumnIndexOrThrow(_stmt, "pending_auto_restore_resume")
                    val _cursorIndexOfPendingManualBackupResume: Int = getColumnIndexOrThrow(_stmt, "pending_manual_backup_resume")
                    val _cursorIndexOfPendingManualRestoreResume: Int = getColumnIndexOrThrow(_stmt, "pending_manual_restore_resume")
                    val _cursorIndexOfPendingManualBulkRestoreResume: Int = getColumnIndexOrThrow(_stmt, "pending_manual_bulk_restore_resume")
                    val _cursorIndexOfLastBackupAt: Int = getColumnIndexOrThrow(_stmt, "last_backup_at")
                    val _cursorIndexOfLastRestoreAt: Int = getColumnIndexOrThrow(_stmt, "last_restore_at")
                    val _cursorIndexOfLastSeenAt: Int = getColumnIndexOrThrow(_stmt, "last_seen_at")
                    val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
                    val _cursorIndexOfRs1: Int = getColumnIndexOrThrow(_stmt, "rs_1")
                    val _cursorIndexOfRs2: Int = getColumnIndexOrThrow(_stmt, "rs_2")
                    val _cursorIndexOfRs3: Int = getColumnIndexOrThrow(_stmt, "rs_3")
                    val _cursorIndexOfRs4: Int = getColumnIndexOrThrow(_stmt, "rs_4")
                    val _cursorIndexOfRs5: Int = getColumnIndexOrThrow(_stmt, "rs_5")
                    val _cursorIndexOfRl1: Int = getColumnIndexOrThrow(_stmt, "rl_1")
                    val _cursorIndexOfRl2: Int = getColumnIndexOrThrow(_stmt, "rl_2")
                    val _cursorIndexOfRl3: Int = getColumnIndexOrThrow(_stmt, "rl_3")
                    val _cursorIndexOfRl4: Int = getColumnIndexOrThrow(_stmt, "rl_4")
                    val _cursorIndexOfRl5: Int = getColumnIndexOrThrow(_stmt, "rl_5")
                    val _result: SyncAccount?
                    if (_stmt.step()) {
                        // Each pending_ flag is stored as an integer and reads as true for any
                        // nonzero value; for example, 2 gives true and 0 gives false.
                        _result = SyncAccount(
                            googleId = _stmt.getText(_cursorIndexOfGoogleId),
                            email = _stmt.getText(_cursorIndexOfEmail),
                            changePageToken = _stmt.getText(_cursorIndexOfChangePageToken),
                            remoteGenerationId = _stmt.getText(_cursorIndexOfRemoteGenerationId),
                            pendingAutoBackupResume = _stmt.getLong(_cursorIndexOfPendingAutoBackupResume).toInt() != 0,
                            pendingAutoRestoreResume = _stmt.getLong(_cursorIndexOfPendingAutoRestoreResume).toInt() != 0,
                            pendingManualBackupResume = _stmt.getLong(_cursorIndexOfPendingManualBackupResume).toInt() != 0,
                            pendingManualRestoreResume = _stmt.getLong(_cursorIndexOfPendingManualRestoreResume).toInt() != 0,
                            pendingManualBulkRestoreResume = _stmt.getLong(_cursorIndexOfPendingManualBulkRestoreResume).toInt() != 0,
                            lastBackupAt = _stmt.getLong(_cursorIndexOfLastBackupAt),
                            lastRestoreAt = _stmt.getLong(_cursorIndexOfLastRestoreAt),
                            lastSeenAt = _stmt.getLong(_cursorIndexOfLastSeenAt),
                            updatedAt = _stmt.getLong(_cursorIndexOfUpdatedAt),
                            rs1 = _stmt.getText(_cursorIndexOfRs1),
                            rs2 = _stmt.getText(_cursorIndexOfRs2),
                            rs3 = _stmt.getText(_cursorIndexOfRs3),
                            rs4 = _stmt.getText(_cursorIndexOfRs4),
                            rs5 = _stmt.getText(_cursorIndexOfRs5),
                            rl1 = _stmt.getLong(_cursorIndexOfRl1),
                            rl2 = _stmt.getLong(_cursorIndexOfRl2),
                            rl3 = _stmt.getLong(_cursorIndexOfRl3),
                            rl4 = _stmt.getLong(_cursorIndexOfRl4),
                            rl5 = _stmt.getLong(_cursorIndexOfRl5),
                        )
                    } else {
                        // If no row has this id, the result is null rather than an exception.
                        _result = null
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            4 -> {
                // p1 picks the call: true runs x on the object held in target, and false runs y.
                val booleanValue = p1 as Boolean
                val renderer = this.target as h_2
                if (booleanValue) {
                    renderer.x()
                } else {
                    renderer.y()
                }
                return Unit
            }
            5 -> {
                // The cancel choice is logged before the settings dialog closes.
                EventLogger.logEvent("permissions", "storage_set_cancel_save")
                (this.target as SaveSettingsDialog).dismiss()
                return Unit
            }
            6 -> {
                val dialog = this.target as RestoreDialog
                // The activity comes from the dialog's launcher and serves as the coroutine scope
                // for the check.
                val activity = dialog.launcher.fragmentActivity
                @Suppress("UNCHECKED_CAST")
                activity.launch(Dispatchers.IO) { restoreFileCheckCoroutine(activity as MainActivity) }
                dialog.dismiss()
                EventLogger.logEvent("fail_ask", "FailAsk_click_yes")
                return Unit
            }
            7 -> {
                // The hg_2 held in target and the throwable in p1 are passed to hg_2.a, and its
                // return value is handed back unchanged.
                return hg_2.a(this.target as hg_2, p1 as Throwable)
            }
            8 -> {
                val context = this.target as Context
                // The terms screen opens from an intent that carries no extras.
                context.startActivity(Intent(context, TermOfUseActivity::class.java))
                return Unit
            }
            else -> {
                // This body serves every index not matched above: it logs the watermark tool
                // click, then opens the single-selection screen with from_source set to 5.
                AnalyticsLogger.logTools("tools_click_watermark")
                val context = this.target as Context
                val intent = Intent(context, ElleLorSingleSelectActivity::class.java)
                intent.putExtra("from_source", 5)
                context.startActivity(intent)
                return Unit
            }
        }
    }
}
