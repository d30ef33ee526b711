/*
 * Runs one of two callbacks chosen by kind. Kind 0 takes a uuid, looks up its file id in the map
 * held in second, and returns whether that file id is absent from the collection in first. Any
 * other kind shows a toast on the activity in first, with a custom inflated view whose text comes
 * from the fragment in second.
 */
package app.sync6

import android.content.Context
import android.view.LayoutInflater
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscriptionFragment

/**
 * Runs one of several small callbacks, selected by [kind].
 */
class DispatchFunction(
    private val kind: Int,
    private val first: Any,
    private val second: Any
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                val uuid = p1 as String
                // A uuid missing from the map gives a null file id, which is then checked against
                // first as is.
                val fileId = (second as Map<String, String>)[uuid]
                fileId !in (first as Iterable<String>)
            }
            else -> {
                // Every kind other than 0 falls here, and the casts throw unless first is a
                // FragmentActivity and second a DebugSubscriptionFragment.
                val msg = (second as DebugSubscriptionFragment).getString(0x7f13035a)
                val ctx: Context = first as FragmentActivity
                val toast = Toast(ctx)
                val view = LayoutInflater.from(ctx).inflate(0x7f0d01ec, null, false)
                view.findViewById<AppCompatTextView>(0x7f0a0670).setText(msg)
                toast.setView(view)
                toast.setDuration(0)
                toast.setGravity(80, 0, ctx.getResources().getDimension(0x7f070128).toInt())
                // This branch yields Unit, the result of show.
                toast.show()
            }
        }
    }
}
