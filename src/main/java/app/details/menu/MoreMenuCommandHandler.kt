/*
 * Implements a one-argument function that dispatches on `kind`, where `target` and the argument
 * each take the type that kind casts them to. Some kinds perform an action and return Unit, such
 * as the retake flow, deleting restored-document rows or dismissing dialogs. Others return a
 * value: a map lookup, a file path or the result of another call. A mismatched target or argument
 * type throws ClassCastException.
 */
package app.details.menu

import ai.file.model.AiDocument
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.sqlite.SQLiteConnection
import app.cachefile.CacheFileHelper
import app.data.AppSettings
import app.language.AppPreferences
import app.setting.sync.SettingFragment
import app.sync.manifest.Document
import app.sync12.MergeSelectionDialog
import app.ui.callback.FeatureBottomSheet
import app.ui.dialog.StorageDialog
import com.inmobi.media.df
import com.inmobi.media.uf_2
import document.AiDocumentType
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraActivity
import analytics.EventLogger

/**
 * Callback whose action is chosen by [kind]; [target] is the object it acts on.
 */
class MoreMenuCommandHandler(
    val target: Any?,
    val kind: Int,
) : Function1<Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            // Same steps as the retake button in ImageDetailsDialog, including clearing the retake
            // cache before CameraActivity opens.
            0 -> {
                val dialog = target as ImageDetailsDialog
                dialog.dismiss()
                val docId = dialog.aiDocument.docId
                val fileId = dialog.aiFile.fileId
                val type = AiDocumentType.TYPE_RETAKE_FROM_FILE_LIST
                val activity = dialog.activity
                CacheFileHelper.getInstance(activity).clearRetakeFile(activity)
                val intent = Intent(activity, CameraActivity::class.java)
                intent.putExtra("ei_ft", type.code)
                intent.putExtra("el_adi", docId)
                intent.putExtra("el_afi", fileId)
                activity.startActivityForResult(intent, 151)
                activity.overridePendingTransition(0, 0)
                EventLogger.logEvent("img_details", "img_details_more_retake")
            }
            // The argument must be an open SQLiteConnection and the target the google_id string.
            // The statement is closed in the finally block even when binding or stepping throws.
            1 -> (p1 as SQLiteConnection).run {
                val stmt = prepare("DELETE FROM sync_restored_document WHERE google_id = ?")
                try {
                    stmt.bindText(1, target as String)
                    // A single step runs the DELETE, and every matching row is removed.
                    stmt.step()
                } finally {
                    stmt.close()
                }
            }
            // Returns null when the map has no entry for the given key.
            2 -> return (target as Map<String, Document>)[p1 as String]
            3 -> return com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.v_2(
                target as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.a_2
            )
            4 -> (target as StorageDialog).dismiss()
            5 -> return df.a(target as uf_2, p1 as Short)
            // The target is cast to a nullable Context and then asserted, so a null target throws
            // NullPointerException.
            6 -> return (p1 as AiDocument).getFirstFilePath((target as Context?)!!)
            7 -> {
                val dialog = target as MergeSelectionDialog
                // `first()` throws NoSuchElementException if the dialog holds no documents.
                dialog.listener.onItemRemoved(dialog.documents.first())
                dialog.dismiss()
            }
            else -> {
                (target as SettingFragment).let { fragment ->
                    fragment.getActivity()?.let { ctx ->
                        fragment.dotNewFeature.visibility = View.GONE
                        // Runs only while the fragment is attached to an activity. It hides the
                        // new-feature dot and records the seen state both in AppSettings and as a
                        // stored boolean, then shows the feature sheet.
                        val settings = AppSettings.getInstance(ctx)
                        settings.newFeatureSeen = true
                        AppPreferences.putBoolean(
                            AppPreferences.getInstance(settings.context),
                            "pb_infds",
                            true,
                        )
                        FeatureBottomSheet.Factory.create(ctx, "setting", null).show()
                    }
                }
            }
        }
        return Unit
    }
}
