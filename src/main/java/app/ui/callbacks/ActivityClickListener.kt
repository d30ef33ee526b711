package app.ui.callbacks

import android.view.View
import app.dorsalio.FileMoveListener
import app.sync12.BackPressDialog
import app.sync12.NameInputDialog
import app.util4.AnalyticsLogger
import app.util4.showDefaultToast
import com.google.android.exoplayer2.ui.d_2
import com.inmobi.media.Z3_2
import controls.ClickHandler
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveAiFileActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.search.FileSearchActivity

class ActivityClickListener(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val self = target as d_2.a_2
                val outerInstance = self.`this$0$`
                val player = outerInstance.h0
                if (player != null) {
                    val parameters = player.getTrackParameters()
                    val newParameters = parameters.newBuilder().clearOverridesOfType(1).enableTrackType(1).build()
                    outerInstance.h0.setTrackParameters(newParameters)
                    val label = outerInstance.resources.getString(2131951946)
                    outerInstance.f.b[1] = label
                    outerInstance.k.dismiss()
                }
            }
            1 -> {
                val self = target as CropActivity
                if (self.historyIndex > 0 && self.undoStack.size > 0) {
                    self.stepHistory(true)
                    AnalyticsLogger.logEvent("crop", "crop_undo")
                }
                self.updateNavButtons()
            }
            2 -> {
                val self = target as MoveAiFileActivity
                if (!self.folderStack.isEmpty()) {
                    val parent = self.folderStack.peek()
                    val listener = FileMoveListener(self, parent)
                    val existingNames = ArrayList<String>()
                    for (file in parent.aiDocumentList) {
                        existingNames.add(file.displayName)
                    }
                    val dialog = NameInputDialog()
                    dialog.listener = listener
                    dialog.existingNames = existingNames
                    dialog.showDialog(self.supportFragmentManager)
                }
                AnalyticsLogger.logEvent("copy_moveto", "move_create_file")
            }
            3 -> {
                val self = target as FileSearchActivity
                val tag = 1
                self.searchTag = tag
                self.updateSearchTag()
                self.performSearch()
                AnalyticsLogger.logEvent("home", "home_search_folder_click")
            }
            4 -> {
                val self = target as ClickHandler
                self.handleClick()
            }
            5 -> {
                Z3_2.a(target as Z3_2, v)
            }
            6 -> {
                val self = target as BackPressDialog
                self.backCallback?.onBack()
            }
            else -> {
                val self = target as androidx.fragment.app.FragmentActivity
                self.showDefaultToast()
            }
        }
    }
}
