/*
 * Shows and edits the note text of one AiFile. Launcher.start passes the file id as an extra,
 * initViews looks the file up through FileDataRepo, and initData fills the EditText with any
 * existing note, wires the close, done and more buttons, and opens the keyboard. The more button
 * opens NoteOptionsPopup, and any option chosen there closes this screen through doFinish. Opening
 * and closing use mirrored animation pairs.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.file.note

import ai.file.model.AiFile
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import app.ads2.BaseStatusBarActivity
import app.data.FileDataRepo
import app.util4.setDefaultThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R

class AiDocumentNoteActivity : BaseStatusBarActivity() {
  internal val editText by lazy { findViewById<EditText>(R.id.edit_text) }
  private val moreButton by lazy { findViewById<View>(R.id.more) }
  private val doneButton by lazy { findViewById<View>(R.id.flt_done) }
  internal var aiFile: AiFile? = null

  override fun getLayoutId(): Int {
    return R.layout.activity_ai_document_note
  }

  override fun onBackPressed() {
    super.onBackPressed()
    overridePendingTransition(R.anim.no_anim, R.anim.exit)
  }

  override fun initViews() {
    // Without the extra, or when no file matches the id, aiFile stays null, so the editor starts
    // empty and the more button does nothing.
    if (intent.hasExtra("e_fi")) {
      val fileId = intent.getLongExtra("e_fi", -1L)
      aiFile = FileDataRepo.getInstance(this).findFileById(fileId)
    }
  }

  override fun initData() {
    findViewById<View>(R.id.close).setDefaultThrottledClickListener { doFinish() }
    doneButton.setDefaultThrottledClickListener(app.click.ViewActionHandler(this, 2))
    aiFile?.run {
      val text = note
      if (!text.isNullOrEmpty()) {
        editText.setText(text.toCharArray(), 0, text.length)
      }
    }
    moreButton.setDefaultThrottledClickListener {
      val editActivity = this@AiDocumentNoteActivity
      NoteOptionsPopup(editActivity, moreButton, aiFile ?: return@setDefaultThrottledClickListener Unit, object : NoteOptionsPopup.OnNoteOptionListener {
        override fun onOptionSelected() {
          doFinish()
        }
      })
    }
    // Posting defers the focus and keyboard request until after the current layout pass, when the
    // EditText is attached and can take focus.
    editText.post {
      editText.requestFocus()
      val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
  }

  private fun doFinish() {
    supportFinishAfterTransition()
    overridePendingTransition(R.anim.no_anim, R.anim.exit)
  }

  companion object Launcher {
    fun start(context: Activity, aiFile: AiFile) {
      val intent = Intent(context, AiDocumentNoteActivity::class.java)
      intent.putExtra("e_fi", aiFile.fileId)
      context.startActivity(intent)
      // enter with no_anim here pairs with no_anim with exit in onBackPressed and doFinish.
      context.overridePendingTransition(R.anim.enter, R.anim.no_anim)
    }
  }
}
