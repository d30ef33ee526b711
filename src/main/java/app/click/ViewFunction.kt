/*
 * Maps one argument to a result by kind. The kinds dismiss a popup, test set membership, wrap a
 * view in a FrameLayout, request storage permission from a debug dialog, delegate to an ad helper,
 * refresh a folder list, or show a single-choice picker built from ThemeType values. The
 * action-only kinds return Unit.
 */
package app.click

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.appcompat.app.AlertDialog
import app.melbeno.sync.DocumentListAdapter
import com.inmobi.media.X_2
import com.inmobi.media.l1_2
import com.inmobi.media.n1_2
import app.ui.dialog.DebugActivityDialog
import app.melbeno.listview.FolderActionListener
import app.theme.ThemeType
import app.language.LanguageDialogListener
import app.language.LocaleManager
import app.permission.MediaPermissions
import java.util.HashSet

class ViewFunction(val target: Any, val kind: Int) : Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                val view = value as View
                (target as PopupWindow).dismiss()
                return Unit
            }
            1 -> {
                val name = value as String
                return (target as HashSet<String>).contains(name)
            }
            2 -> {
                val context = value as Context
                val wrapper = FrameLayout(context) as ViewGroup
                // The target view is added with -1 for both dimensions, that is match parent, so
                // it fills the new wrapper.
                wrapper.addView((target as View), ViewGroup.LayoutParams(-1, -1))
                return wrapper
            }
            3 -> {
                val dialog = target as DebugActivityDialog
                // The permission request starts before the dialog is dismissed, using the dialog's
                // activity and mode, with false as the last argument.
                MediaPermissions.requestStorageAndCheck(dialog.activity, dialog.mode, false)
                dialog.dismiss()
                return Unit
            }
            4 -> return l1_2.a(target as n1_2, value as X_2)
            5 -> {
                val view = value as View
                val callback = target as DocumentListAdapter
                val listener = callback.callbacks as FolderActionListener
                listener.onRefresh2()
                return Unit
            }
            else -> {
                val view = value as View
                val types = ThemeType.values().asList()
                val activity = target as androidx.fragment.app.FragmentActivity
                try {
                    // The current language is looked up among the ThemeType values; when it is not
                    // found, indexOf gives -1 and the first item is preselected instead.
                    var selected = types.indexOf(LocaleManager.getLanguage(activity))
                    if (selected == -1) selected = 0
                    val items = Array(types.size) { "" }
                    for (i in 0 until types.size) {
                        items[i] = types[i].label
                    }
                    val builder = AlertDialog.Builder(activity)
                    // The labels are built in the order of types, and the listener receives the
                    // same list, so a chosen position refers to the same index in types.
                    val langListener = LanguageDialogListener(types, activity)
                    builder.setSingleChoiceItems(items, selected, langListener)
                    builder.create().show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return Unit
            }
        }
    }
}
