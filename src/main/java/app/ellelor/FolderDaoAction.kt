/*
 * Runs one of two actions chosen by kind. Kind 0 writes a folder over its row through the owner's
 * update adapter on the given connection. Any other kind handles a sticker on the PDF preview that
 * is not yet selected: it saves positions, shows the bottom bar and overlay, and moves the sticker
 * from its page into the shared sign container at the same screen height. It then marks the
 * sticker selected and removes it from the per-document position and view maps, which are handed
 * back to the page adapter.
 */
package app.ellelor

import ai.file.model.MelbeNo
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.sqlite.SQLiteConnection
import app.debug.settings.StickerView
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity

class FolderDaoAction(
    val kind: Int,
    val owner: Any,
    val payload: Any,
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val connection = p1 as SQLiteConnection
                (owner as MelbeNoDaoImpl).updateAdapter.handle(connection, payload as MelbeNo)
            }

            else -> {
                val draggedView = owner as StickerView
                if (!draggedView.isSelected) {
                    val activity = payload as PDFPreviewActivity

                    activity.saveSignPositions()

                    val ui = activity

                    ui.bottomContainer.visibility = View.VISIBLE
                    ui.signOverlay.visibility = View.VISIBLE

                    if (draggedView.isSelected) {
                        return Unit
                    }

                    // Move the view from its page into the shared container, keeping its on-screen position
                    val oldParent = draggedView.parent as ViewGroup
                    val oldLoc = IntArray(2)
                    val newLoc = IntArray(2)

                    oldParent.getLocationOnScreen(oldLoc)
                    ui.getSignContainer().getLocationOnScreen(newLoc)

                    val lp = draggedView.layoutParams as RelativeLayout.LayoutParams
                    // Only the vertical offset is carried over. Example: with the page top at
                    // screen y 900 and the container top at y 300, topMargin grows by 600.
                    lp.topMargin += oldLoc[1] - newLoc[1]

                    // A view can have only one parent, so it must be removed from the page before
                    // addView is called.
                    oldParent.removeView(draggedView)
                    ui.getSignContainer().addView(draggedView)

                    draggedView.isSelected = true

                    // The page's tag must be an Int index into aiFileList, or this cast throws.
                    val pagerPosition = oldParent.tag as Int
                    val documentId = ui.aiFileList[pagerPosition].fileId

                    // remove matches by equals against the sticker's current center, rotation and
                    // scale, so only an entry equal to that value is dropped.
                    ui.signPositionsByDoc[documentId]?.remove(draggedView.getCenterXYRotationScale())
                    ui.signViewsByDoc[documentId]?.remove(draggedView)

                    ui.pageAdapter?.viewsByPageId = ui.signViewsByDoc
                }
            }

        }
        return Unit
    }
}
