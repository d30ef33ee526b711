/*
 * Bundles ten small callbacks behind one function type: invoke picks a branch by tag, casts target
 * to the object that branch captured and, where needed, casts input to its argument. Tags 0 and 3
 * run SQL on a SQLite connection: tag 0 maps every t_ai_doc row into an AiDocument, and tag 3
 * deletes rows by google id. Tags 2, 4, 5 and 8 and the fallback drive dialogs and screens, tag 1
 * cancels a scope on error, tag 6 formats a type projection as text and tag 7 is a Boolean filter
 * on PushDocument. Whoever builds an instance must pair each tag with the matching target type,
 * since a mismatch fails at the cast.
 */
package app.ellelor

import android.content.Context
import androidx.fragment.app.FragmentActivity
import ai.file.model.AiDocument
import app.config2.AppRateManager
import pagesetup.AppConstants
import pagesetup.PageOrientation
import kotlinx.coroutines.cancel
import app.details.menu.AiDocumentDialog
import app.permission.MediaPermissions
import analytics.EventLogger
import app.setting.sync.RateClickAction
import app.sync5.PushDocument
import app.ui.dialog.ShareSettingsDialog
import app.ui.handlers.ResourceHolder
import app.ui.merge.MergeDialog
import kotlin.reflect.KTypeProjection
import kotlin.reflect.KVariance
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugPrefs
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscriptionFragment

/**
 * Several small callbacks in one class: [tag] selects the callback and [target] is the object it captured.
 */
class TaggedLambda(val target: Any?, val tag: Int) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? {
        // Any tag outside 0..8 falls to the last branch, which treats target as a
        // DebugSubscriptionFragment. An unknown tag with another target therefore throws
        // ClassCastException instead of doing nothing. Branches that only act return Unit.
        return when (tag) {
    0 -> { val dao = target as AiDocumentDaoImpl; val connection = input as androidx.sqlite.SQLiteConnection; val statement = connection.prepare("SELECT * FROM t_ai_doc ORDER BY createTime DESC"); try {
        // Indices are resolved once, before the loop. getColumnIndexOrThrow throws if a column is
        // missing from the result, so a renamed column fails here instead of filling the wrong
        // field.
        val idIndex = androidx.room.util.getColumnIndexOrThrow(statement, "id");
        val dirPathIndex = androidx.room.util.getColumnIndexOrThrow(statement, "dirPath");
        val fileNameIndex = androidx.room.util.getColumnIndexOrThrow(statement, "fileName");
        val displayNameIndex = androidx.room.util.getColumnIndexOrThrow(statement, "displayName");
        val createTimeIndex = androidx.room.util.getColumnIndexOrThrow(statement, "createTime");
        val lastEditTimeIndex = androidx.room.util.getColumnIndexOrThrow(statement, "lastEditTime");
        val pinnedTimeIndex = androidx.room.util.getColumnIndexOrThrow(statement, "pinnedTime");
        val pageSizeIndex = androidx.room.util.getColumnIndexOrThrow(statement, "pdfPageSizeType");
        val orientationIndex = androidx.room.util.getColumnIndexOrThrow(statement, "pdfPageOrientationType");
        val bi1Index = androidx.room.util.getColumnIndexOrThrow(statement, "bi_1");
        val bi2Index = androidx.room.util.getColumnIndexOrThrow(statement, "bi_2");
        val bi3Index = androidx.room.util.getColumnIndexOrThrow(statement, "bi_3");
        val bl1Index = androidx.room.util.getColumnIndexOrThrow(statement, "bl_1");
        val bl2Index = androidx.room.util.getColumnIndexOrThrow(statement, "bl_2");
        val bl3Index = androidx.room.util.getColumnIndexOrThrow(statement, "bl_3");
        val bl4Index = androidx.room.util.getColumnIndexOrThrow(statement, "bl_4");
        val bs1Index = androidx.room.util.getColumnIndexOrThrow(statement, "bs_1");
        val bs2Index = androidx.room.util.getColumnIndexOrThrow(statement, "bs_2");
        val bs3Index = androidx.room.util.getColumnIndexOrThrow(statement, "bs_3");
        val bs4Index = androidx.room.util.getColumnIndexOrThrow(statement, "bs_4");
        val bs5Index = androidx.room.util.getColumnIndexOrThrow(statement, "bs_5");
        val otherJsonIndex = androidx.room.util.getColumnIndexOrThrow(statement, "other_json");
        val list = ArrayList<AiDocument>();
        // Rows arrive newest createTime first, as ordered by the query. An empty table yields an
        // empty list, not null.
        while (statement.step()) {
            val document = AiDocument()
            document.docId = statement.getLong(idIndex)
            document.dirPath = statement.getText(dirPathIndex)
            val fileName = statement.getText(fileNameIndex)
            document.fileName = fileName
            document.displayName = statement.getText(displayNameIndex)
            document.createTime = statement.getLong(createTimeIndex)
            document.lastEditTime = statement.getLong(lastEditTimeIndex)
            // pinnedTime is the one nullable column read here. It is checked first so that an
            // unpinned document gets null instead of a number.
            if (statement.isNull(pinnedTimeIndex)) {
                document.pinnedTime = null
            } else {
                document.pinnedTime = statement.getLong(pinnedTimeIndex)
            }
            val pageSizeText = statement.getText(pageSizeIndex)
            val converter: DocTypeConverter = dao.converters
            // An unrecognised stored name is logged and replaced by A4, so one bad row does not
            // abort the whole list. Orientation below falls back to AUTO the same way.
            val pageSize: AppConstants = try {
            AppConstants.valueOf(pageSizeText)
            } catch (exception: Throwable) {
    exception.printStackTrace();
    AppConstants.A4;
    }
            document.pdfPageSizeType = pageSize
            val orientationText = statement.getText(orientationIndex)
            val orientation: PageOrientation = try {
                PageOrientation.valueOf(orientationText)
            } catch (exception1: Throwable) {
                exception1.printStackTrace()
                PageOrientation.AUTO
            }
            document.pdfPageOrientationType = orientation
            // The bi columns are read as Long and narrowed with toInt, which keeps only the low 32
            // bits: a stored 4294967297 becomes 1.
            document.backupInt1 = (statement.getLong(bi1Index)).toInt()
            document.backupInt2 = (statement.getLong(bi2Index)).toInt()
            document.backupInt3 = (statement.getLong(bi3Index)).toInt()
            document.backupLong1 = statement.getLong(bl1Index)
            document.backupLong2 = statement.getLong(bl2Index)
            document.backupLong3 = statement.getLong(bl3Index)
            // The generic column slots map to named properties here: bl_4 fills uploadTimestamp,
            // bs_2 docUuid and bs_5 sharedTag. Code that writes this table must use the same
            // slots.
            document.uploadTimestamp = statement.getLong(bl4Index)
            val backupString1 = statement.getText(bs1Index)
            document.backupString1 = backupString1
            val docUuid = statement.getText(bs2Index)
            document.docUuid = docUuid
            val backupString3 = statement.getText(bs3Index)
            document.backupString3 = backupString3
            val backupString4 = statement.getText(bs4Index)
            document.backupString4 = backupString4
            val sharedTag = statement.getText(bs5Index)
            document.sharedTag = sharedTag
            val otherJson = statement.getText(otherJsonIndex)
            document.otherJson = otherJson
            list.add(document);
        };
        list
    } finally { statement.close() } }
    // Only a non-null throwable cancels the holder's scope; a null input leaves it running. Unit
    // is returned in both cases.
    1 -> { val throwable = input as Throwable?; if (throwable != null) {
            val holder = target as ResourceHolder
            holder.scope.cancel(null)
        }; Unit }
    // The callback runs before the dialog is dismissed, and the analytics event is logged last.
    2 -> { val dialog = target as AiDocumentDialog; dialog.callback.onViewByClick(); dialog.dismiss(); EventLogger.logEvent("file_details", "file_details_more_viewby"); Unit }
    // target is the google id string itself, bound to the single placeholder at index 1, and one
    // step runs the delete. Zero matching rows is not an error.
    3 -> { val googleId = target as String; val connection = input as androidx.sqlite.SQLiteConnection; val statement = connection.prepare("DELETE FROM sync_legacy_identity WHERE google_id = ?"); try { statement.bindText(1, googleId); statement.step(); Unit } finally { statement.close() } }
    // The listener hears onCancel before the dialog is dismissed.
    4 -> { val dialog = target as MergeDialog; dialog.listener.onCancel(); dialog.dismiss(); Unit }
    // The event is logged before anything else. The dialog's activity and mode go to
    // openAppSettings, and the dialog is dismissed afterwards.
    5 -> { EventLogger.logEvent("permissions", "storage_set_open_sharepdf"); val dialog = target as ShareSettingsDialog; val storagePermissions = MediaPermissions.storagePermissions; MediaPermissions.openAppSettings(dialog.activity, dialog.mode); dialog.dismiss(); Unit }
    // A null variance marks a star projection, rendered as "*". Otherwise the name comes from
    // J_2.b(true) when the type is that class, and from toString in all other cases. It is then
    // prefixed by variance: OUT over a type named T gives "out T", and INVARIANT leaves the name
    // bare.
    6 -> { val projection = input as KTypeProjection; val variance = projection.variance ?: return "*"
        val type = projection.type
        val typeName = (type as? kotlin.jvm.internal.J_2)?.b(true) ?: projection.type.toString()
        when (variance) {
            KVariance.INVARIANT -> typeName
            KVariance.IN -> "in $typeName"
            KVariance.OUT -> "out $typeName"
        }
 }
    // Returns true only when the document has a page-delete intent and its uuid is in the captured
    // set. && short-circuits, so the set is not consulted for documents without that intent.
    7 -> { val pushDocument = input as PushDocument; ((pushDocument).hasPageDeleteIntent && (target as HashSet<String>).contains((pushDocument).uuid)) }
    // The rate manager is looked up with the application context, while the dialog is shown on the
    // activity itself. The click event is logged after the dialog call.
    8 -> { val rateCompanion = AppRateManager.Companion; val activity = target as FragmentActivity; val applicationContext: Context = activity.getApplicationContext(); val instance = rateCompanion.getInstance(applicationContext); instance.showRateDialog(activity, RateClickAction()); EventLogger.logEvent("AppRate", "rate_click"); Unit }
            else -> { val activity = (target as DebugSubscriptionFragment).activity; if (activity != null) {
            // activity is null when the fragment is not attached to an activity; then nothing
            // starts and Unit is still returned.
            DebugPrefs.Companion.start(activity)
        }; Unit }
        }
    }
}
