/*
 * Bottom-sheet dialog that asks how to merge the given documents and what to call the result.
 * setupBeforeContent computes a default name from the first document's folder. setupAfterContent
 * then wires the radios, which switch the shown name between that default and the first document's
 * name until the user edits it. The rename button opens MergeNameFragment with the current name
 * and the names already taken. Confirm saves the keep choice and hands the shown name to the
 * listener's owner for merging. items must be non-empty and its first folder must exist, or setup
 * throws.
 */
package app.ui.merge

import ai.file.model.AiDocument
import analytics.EventLogger
import android.content.Context
import android.view.View
import android.widget.RadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import app.ellelor.TaggedLambda
import app.melbeno.listview.FolderListPage
import app.data.AppSettings
import app.data.FileDataRepo
import app.language.AppPreferences
import app.ui2.BaseBottomSheetDialog
import app.util4.DateUtils
import app.util4.setThrottledClickListener

class MergeDialog(
        private val host: FragmentActivity,
        private val items: ArrayList<AiDocument>,
        val listener: FolderListPage.MergeListener
) : BaseBottomSheetDialog(host, 2132017462) {

    // When true, the shown name is taken as typed and the radio buttons no longer replace it
    var isNameEdited: Boolean = false
    /**
     * Default merge name, set in setupBeforeContent and shown while the keep radio is checked and
     * the name is unedited.
     */
    private var mergeName = ""

    override fun getLayoutId(): Int {
        return 2131558780
    }

    override fun setupBeforeContent() {
        EventLogger.logEvent("merge", "merge_ask_show")

        val folder = FileDataRepo.getInstance(host).findFolderByPath(items.first().dirPath)
        folder!!
        val ctx: Context = host
        // The base is a string resource, an underscore and today's date string; the repo derives
        // the final name from it together with the folder.
        mergeName = FileDataRepo.getInstance(ctx).uniqueFolderName(
            folder,
            ctx.getString(2131951680) + "_" + DateUtils.getTodayDateString()
        )
        // Outside cancelling is off; back presses go to the BackKeyListener set at the end of
        // setupAfterContent.
        setCancelable(false)
    }

    override fun setupAfterContent() {
        val renameButton = findViewById<View>(2131362606)
        val nameView = findViewById<AppCompatTextView>(2131363427)
        val keepRadio = findViewById<RadioButton>(2131363076)
        val newRadio = findViewById<RadioButton>(2131363073)

        // Registered before the saved choice is applied below, so restoring that choice also
        // updates the name.
        keepRadio?.setOnCheckedChangeListener { _, isChecked ->
            if (!isNameEdited) {
                nameView?.text = if (isChecked) mergeName else items.first().displayName
            }
        }

        // Restores the previous keep choice from settings.
        if (AppSettings.FACTORY.getInstance(host).isMkoEnabled()) {
            keepRadio?.isChecked = true
        } else {
            newRadio?.isChecked = true
        }

        // Set explicitly, because checking a radio that is already checked fires no change
        // callback.
        nameView?.text = if (keepRadio?.isChecked == true) mergeName else items.first().displayName

        renameButton?.setThrottledClickListener(600L) {
            val folder = FileDataRepo.getInstance(host).findFolderByPath(items.first().dirPath)
            folder!!

            val isKeep = keepRadio?.isChecked == true

            val dialogRefs = MergeDialog.MergeDialogRefs(this, nameView)

            val fragment = MergeNameFragment()
            // Priority order is the typed name if edited, then mergeName when keeping, then the
            // first document's name.
            fragment.initialName = if (isNameEdited) {
                nameView?.text.toString().trim()
            } else if (isKeep) {
                mergeName
            } else {
                items.first().displayName
            }
            fragment.dialogRefs = dialogRefs
            // Names of the merged documents count as taken only when they are kept
            fragment.displayNames.addAll(folder.aiDocumentList.mapNotNull { doc ->
                val isMerge = items.contains(doc)
                // Example: a folder holding A, B and C with A and B merged gives [C] when not
                // keeping, and [A, B, C] when keeping.
                if (isMerge) {
                    if (isKeep) {
                        doc.displayName.trim()
                    } else null
                } else doc.displayName.trim()
            })
            fragment.showDialog(host.supportFragmentManager)
        }

        // Confirm stores the keep choice in settings and in preferences, merges with
        // listener.items under the trimmed shown name, and then dismisses before logging the
        // event.
        findViewById<View>(2131363388)?.setThrottledClickListener(600L) {
            val appSettings = AppSettings.FACTORY.getInstance(host)
            val isKeep = keepRadio?.isChecked == true
            appSettings.setMkoEnabled(isKeep)
            AppPreferences.putBoolean2(AppPreferences.factory.getInstance(appSettings.appContext), "pb_is_mko", isKeep)
            val mergeName = nameView?.text.toString().trim()
            listener.owner.mergeDocuments(mergeName, listener.items)
            dismiss()
            EventLogger.logEvent("merge", if (isKeep) "merge_keep" else "merge_not_keep")
        }
        // The remaining button's action is supplied by TaggedLambda with tag 4.
        findViewById<View>(2131363385)?.setThrottledClickListener(600L, TaggedLambda(this, 4))

        setOnKeyListener(BackKeyListener(this))
    }


    /**
     * Hands MergeNameFragment both this dialog and its name view.
     */
    class MergeDialogRefs(
            val dialog: MergeDialog,
            val nameView: AppCompatTextView?) {

    }
}
