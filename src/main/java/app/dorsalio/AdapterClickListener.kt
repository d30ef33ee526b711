package app.dorsalio

import ai.file.model.MelbeNo
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.melbeno.ui.SearchResultAdapter
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveAdapter

/** A folder row tap: action 0 picks the folder in a move list, any other opens it from the search results. */
class AdapterClickListener(
    private val host: RecyclerView.Adapter<*>,
    private val folder: MelbeNo,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> (host as MoveAdapter).listener.onFolderSelected(folder)
            else -> {
                val activity = (host as SearchResultAdapter).activity
                val intent = Intent(activity, MelbeNoActivity::class.java)
                intent.putExtra("e_fi", folder.id)
                intent.putExtra("eb_fi", false)
                activity.startActivity(intent)
            }
        }
    }
}
