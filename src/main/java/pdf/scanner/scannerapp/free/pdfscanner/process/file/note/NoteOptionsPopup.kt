/*
 * Shows a drop-down menu with delete and edit entries for a note under the anchor view. The popup
 * is built and displayed in the constructor, so creating an instance is enough to show it. Either
 * choice first does its work, then notifies the listener, then dismisses the window.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.file.note

import ai.file.model.AiFile
import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.core.view.GravityCompat
import app.data.FileDataRepo
import pdf.scanner.scannerapp.free.pdfscanner.R

class NoteOptionsPopup(val context: Activity, val anchorView: View, val aiFile: AiFile, val onNoteOptionListener: OnNoteOptionListener) : View.OnClickListener {
  val popupWindow: PopupWindow

  init {
    val inflate = LayoutInflater.from(context).inflate(R.layout.layout_option_note_delete_edit, null, false)
    inflate.findViewById<View>(R.id.label_delete).setOnClickListener(this)
    inflate.findViewById<View>(R.id.label_edit).setOnClickListener(this)
    val pop = PopupWindow(inflate, -2, -2, true).apply {
      isOutsideTouchable = true
      setBackgroundDrawable(ColorDrawable(0))
      // Converts 16dp to pixels, rounding at the half. At density 2.0 this is 32.5, which gives a
      // 32px upward offset so the menu overlaps the anchor.
      val v = 16.0f * context.resources.displayMetrics.density + 0.5
      showAsDropDown(anchorView, 0, -v.toInt(), GravityCompat.END)
    }
    popupWindow = pop
  }

  override fun onClick(view: View?) {
    val aiFile = this.aiFile
    val activity = this.context
    val valid = view?.id == R.id.label_delete
    if (valid) {
      val repository = FileDataRepo.getInstance(activity)
      // Delete clears the note on the shared AiFile before handing the file to the repository with
      // false.
      aiFile.note = ""
      repository.removeFile(aiFile, false)
    } else if (view?.id == R.id.label_edit) {
      AiDocumentNoteActivity.Launcher.start(activity, aiFile)
    }
    onNoteOptionListener.onOptionSelected()
    popupWindow.dismiss()
  }

  interface OnNoteOptionListener {
    fun onOptionSelected()
  }
}
