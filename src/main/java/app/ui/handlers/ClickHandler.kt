/*
 * Packs many unrelated callbacks into one Function1 class. The constructor's caseId picks a branch
 * in invoke, target supplies the object that branch acts on, and the invoke argument carries extra
 * input that only some branches read. Each branch casts target, and the argument where it uses
 * one, to its own type, so a mismatched pairing throws ClassCastException when the callback runs.
 * Most branches return Unit; the database branch returns a SyncLegacyBaseline or null.
 */
package app.ui.handlers

import android.content.Intent
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import app.data.AppSettings
import app.sync4.SyncLegacyBaseline
import app.ui.callback.DismissDialog
import app.ui.callbacks2.Function1
import app.util4.AnalyticsLogger
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.l0_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.z_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.r_2
import document.AiDocumentType
import app.util4.showToast
import ui.home.HomeToolsFragment
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncBackupActivity
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity
import pdf.scanner.scannerapp.free.pdfscanner.home.setting.SettingPDFActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.setting.PDFPageSizeSettingActivity
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.GuideSubscribeActivity

/**
 * Single callback that runs one of several actions on [target], chosen by [caseId].
 */
class ClickHandler(
    val target: Any?,
    val caseId: Int
) : Function1<Any?, Any?> {

    /**
     * Ids not listed below, negatives included, do not fail; they run the else branch.
     */
    override fun invoke(it: Any?): Any? {
        return when (caseId) {
            // Case 0: target must be an Ic.b_2, which is closed; the argument is ignored.
            0 -> {
                (target as Ic.b_2).close()
                Unit
            }
            1 -> {
                // The event is logged before the sync check, so a click is counted even when the
                // backup screen is then not opened.
                AnalyticsLogger.logSyncEvent("sync_backup_click")
                val activity = target as SyncHomeActivity
                if (activity.isSyncing()) {
                    // While a sync runs, a toast built from string resource 2131952080 replaces
                    // opening the backup screen.
                    activity.showToast(activity.getString(2131952080))
                } else {
                    activity.startActivity(Intent(activity, SyncBackupActivity::class.java))
                }
                Unit
            }
            2 -> {
                AnalyticsLogger.logFilterEvent("filter_banner_click_remove")
                (target as FilterActivity).openSubscribe("banner", null)
                Unit
            }
            // Case 3: target is the google id bound to the single ? placeholder, and the argument
            // must be an open SQLiteConnection.
            3 -> {
                val googleId = target as String
                val connection = it as SQLiteConnection
                val statement = connection.prepare("SELECT * FROM sync_legacy_baseline WHERE google_id = ? LIMIT 1")
                try {
                    statement.bindText(1, googleId)
                    // Indexes are looked up by column name, so SELECT * works whatever the table's
                    // column order; getColumnIndexOrThrow throws if any named column is absent.
                    val googleIdIndex = getColumnIndexOrThrow(statement, "google_id")
                    val fileIdIndex = getColumnIndexOrThrow(statement, "file_id")
                    val fileVersionIndex = getColumnIndexOrThrow(statement, "file_version")
                    val md5Index = getColumnIndexOrThrow(statement, "md5")
                    val modifiedTimeIndex = getColumnIndexOrThrow(statement, "modified_time")
                    val identityVersionIndex = getColumnIndexOrThrow(statement, "identity_version")
                    val pendingDeleteIndex = getColumnIndexOrThrow(statement, "pending_large_delete_fingerprint")
                    val nativeRevisionIndex = getColumnIndexOrThrow(statement, "published_native_revision")
                    val updatedAtIndex = getColumnIndexOrThrow(statement, "updated_at")
                    val reservedString1Index = getColumnIndexOrThrow(statement, "rs_1")
                    val reservedString2Index = getColumnIndexOrThrow(statement, "rs_2")
                    val reservedString3Index = getColumnIndexOrThrow(statement, "rs_3")
                    val reservedString4Index = getColumnIndexOrThrow(statement, "rs_4")
                    val reservedString5Index = getColumnIndexOrThrow(statement, "rs_5")
                    val reservedLong1Index = getColumnIndexOrThrow(statement, "rl_1")
                    val reservedLong2Index = getColumnIndexOrThrow(statement, "rl_2")
                    val reservedLong3Index = getColumnIndexOrThrow(statement, "rl_3")
                    val reservedLong4Index = getColumnIndexOrThrow(statement, "rl_4")
                    val reservedLong5Index = getColumnIndexOrThrow(statement, "rl_5")
                    // step returns false when no row matches, which yields null; LIMIT 1 means at
                    // most one row is ever read.
                    if (statement.step()) {
                        // Arguments follow the column lookups above in order; identity_version is
                        // read as a Long and narrowed with toInt, and only file_version turns SQL
                        // NULL into null.
                        SyncLegacyBaseline(
                            statement.getText(googleIdIndex),
                            statement.getText(fileIdIndex),
                            if (statement.isNull(fileVersionIndex)) null else statement.getLong(fileVersionIndex),
                            statement.getText(md5Index),
                            statement.getLong(modifiedTimeIndex),
                            statement.getLong(identityVersionIndex).toInt(),
                            statement.getText(pendingDeleteIndex),
                            statement.getText(nativeRevisionIndex),
                            statement.getLong(updatedAtIndex),
                            statement.getText(reservedString1Index),
                            statement.getText(reservedString2Index),
                            statement.getText(reservedString3Index),
                            statement.getText(reservedString4Index),
                            statement.getText(reservedString5Index),
                            statement.getLong(reservedLong1Index),
                            statement.getLong(reservedLong2Index),
                            statement.getLong(reservedLong3Index),
                            statement.getLong(reservedLong4Index),
                            statement.getLong(reservedLong5Index)
                        )
                    } else {
                        null
                    }
                } finally {
                    // Runs whether the row is read, null is returned or a getter throws, so the
                    // statement is always closed.
                    statement.close()
                }
            }
            // Case 4: appends one byte to the StringBuilder target. A space (32) becomes %20, a
            // byte found in neither Sc.c_2.a nor Sc.c_2.d goes through Sc.c_2.g, and any other
            // byte is appended as a char.
            4 -> {
                val value = it as Byte
                val builder = target as StringBuilder
                if (value.toInt() == 32) {
                    builder.append("%20")
                } else if (!Sc.c_2.a.contains(value) && !Sc.c_2.d.contains(value)) {
                    builder.append(Sc.c_2.g(value))
                } else {
                    // toInt sign-extends before toChar, so a negative byte such as -1 becomes char
                    // 0xFFFF, not 0xFF.
                    builder.append(value.toInt().toChar())
                }
                Unit
            }
            5 -> {
                // Case 5: the argument must be the Moloco a_3.c_2 type, or the cast throws before
                // z_2.k is reached.
                val button = it as com.moloco.sdk.xenoss.sdkdevkit.android.core.services.a_2.a_3.c_2
                (target as z_2).k(button)
                Unit
            }
            6 -> {
                (target as l0_2).a("https://cdn-f.adsmoloco.com/moloco-cdn/privacy.html")
                Unit
            }
            7 -> {
                // Case 7: the argument must be a Boolean; it is wrapped in r_2 and assigned as the
                // target's value.
                val resource = it as Boolean
                (target as M.n0_2).value = r_2(resource)
                Unit
            }
            8 -> {
                (target as DismissDialog).dismiss()
                Unit
            }
            9 -> {
                (target as GuideSubscribeActivity).onBackPressed()
                Unit
            }
            10 -> {
                val activity = target as SettingPDFActivity
                val pageSize = AppSettings.getInstance(activity).getPdfPageSize()
                val intent = Intent(activity, PDFPageSizeSettingActivity::class.java)
                intent.putExtra("es_ppst", pageSize.name)
                // The current page size's enum name travels in extra es_ppst, and request code 321
                // identifies this result when it comes back to the activity's onActivityResult.
                activity.startActivityForResult(intent, 321)
                AnalyticsLogger.logSettings("pdfdisplay_pagesize_click")
                Unit
            }
            else -> {
                AnalyticsLogger.logToolsEvent("tools_click_scan")
                val type = AiDocumentType.TYPE_CREATE_NEW
                val fragment = target as HomeToolsFragment
                val activity = fragment.activity
                // The tool opens only when the fragment is attached to a MainActivity.
                // showAdIfReady runs either way, even when activity is null because the fragment
                // is detached.
                if (activity is MainActivity) {
                    fragment.launchPdfTool(type)
                }
                fragment.showAdIfReady()
                Unit
            }
        }
    }
}
