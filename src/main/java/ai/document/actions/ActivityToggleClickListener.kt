/*
 * Implements View.OnClickListener for nine click actions. The actionId chosen at construction
 * picks a branch, target is cast to the class that branch needs, and the clicked view is ignored.
 * Ids 0 to 7 are matched, and any other value sends a promote-preview debug selection to an
 * AdManagerBanner's listener. A target of the wrong class throws ClassCastException on click.
 */
package ai.document.actions

import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.appcompat.app.a.DebugAdActivity
import app.sync12.RenameAiDocumentDialog
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.v0_2
import g9.u_2
import panel.ReloadPanel
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiFileListActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.copy.CopyAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner

// Shared click listener: actionId selects which action runs on target.
class ActivityToggleClickListener(
    @JvmField val target: Any?,
    @JvmField val actionId: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (actionId) {
            0 -> {
                val activity = target as AiFileListActivity

                // Moves the pager forward one page only while the new index stays within fileList.
                // With five files and the pager on index 4, index 5 exceeds lastIndex 4 and
                // nothing happens.
                activity.picVP.currentItem.run { inc() }
                    .takeIf { it <= activity.fileList.lastIndex }
                    ?.let(activity.picVP::setCurrentItem)
            }

            1 -> {

                val activity = target as FilterActivity
                activity.onLeftClick()
            }

            2 -> {

                val activity = target as CopyAiDocumentActivity

                activity.finish()
            }

            3 -> {
                (target as v0_2).b.invoke()
            }

            4 -> {
                val delegate = target as u_2

                // If f is null, the click returns here before anything changes.
                val selectionEnd = delegate.f?.selectionEnd ?: return
                val oldTM = delegate.f?.transformationMethod



                // Masked text is unmasked by clearing the transformation method; any other state,
                // including none, becomes masked.
                if (oldTM != null && oldTM is PasswordTransformationMethod) {
                    delegate.f!!.transformationMethod = null
                } else {
                    delegate.f!!.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                // The saved selection end is reapplied after the transformation method is
                // replaced, so the cursor keeps its place; a negative value is not restored.
                if (selectionEnd >= 0) {
                    delegate.f!!.setSelection(selectionEnd)
                }
                delegate.q()
            }
            5 -> {
                val activity = target as DebugAdActivity

                activity.showAdChoiceDialog("Card Config", DebugAdActivity.nativeAdNames, DebugAdActivity.nativeAdsEnabled, DebugAdActivity.nativeAdKeys)

            }

            6 -> {
                val panel = target as ReloadPanel
                panel.reload()
            }

            7 -> {
                val dialog = target as RenameAiDocumentDialog

                // Clears the name field when it exists and has no effect otherwise.
                dialog.nameEditText?.setText("")
            }

            else -> {
                val debugDialog = target as AdManagerBanner

                // Does nothing when the banner has no listener.
                debugDialog.listener?.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_PROMOTE_PREVIEW)

            }
        }
    }
}
