/*
 * Two unrelated actions sit behind one Function1, chosen by kind. Kind 0 inserts the MelbeNo in
 * arg through the insert adapter of the DAO in target, on the SQLiteConnection passed as p1, and
 * returns the new row id. Any other kind shows a short custom toast on the activity in target,
 * using text from the fragment in arg.
 */
package app.ellelor

import ai.file.model.MelbeNo
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.sqlite.SQLiteConnection
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscriptionFragment

// Shared callback; [kind] selects which action runs.
public class MelbeNoActions(
    public val kind: Int,
    public val target: Any?,
    public val arg: Any?
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
        0 -> {
        // p1 is the connection handed in by the caller, so the insert runs on that connection and
        // inside whatever transaction the caller opened.
        val _connection: SQLiteConnection = p1 as SQLiteConnection
        (target as MelbeNoDaoImpl).insertAdapter.insertAndReturnId(_connection, arg as MelbeNo)
      }
      else -> {
        // getString resolves through the fragment's context, so the fragment in arg must still be
        // attached when this branch runs.
        val msg: String = (arg as DebugSubscriptionFragment).getString(2131951878)
        val context: Context = target as FragmentActivity
        val toast: Toast = Toast(context)
        val inflater: LayoutInflater = LayoutInflater.from(context)
        // The layout is inflated with a null parent because the view goes to Toast.setView and is
        // never added to a hierarchy.
        val toastLayout: View = inflater.inflate(R.layout.toast_pro_info, null)
        val textView: AppCompatTextView = toastLayout.findViewById(R.id.message_text)
        textView.setText(msg)
        toast.setView(toastLayout)
        toast.setDuration(Toast.LENGTH_SHORT)
        // getDimension returns a Float already scaled to pixels, and toInt truncates it, e.g. 96.7
        // becomes a 96 px bottom offset.
        val iconHeight: Float = context.getResources().getDimension(R.dimen.default_gap_48)
        toast.setGravity(Gravity.BOTTOM, 0, iconHeight.toInt())
        toast.show()
      }
    }
    }
}
