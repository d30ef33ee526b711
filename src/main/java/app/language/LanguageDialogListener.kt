/*
 * Handles a choice in the language dialog. The chosen ThemeType becomes the cached current
 * language, and its name is saved under "ps_lc". SplashActivity is then started and the process is
 * killed, so the app restarts and reads the new language.
 */
package app.language

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Process
import androidx.fragment.app.FragmentActivity
import app.theme.ThemeType
import kotlin.system.exitProcess
import pdf.scanner.scannerapp.free.pdfscanner.guide.SplashActivity

class LanguageDialogListener(
    val languages: List<*>,
    val activity: FragmentActivity
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        val language = languages[i] as ThemeType
        val context: Context = activity
        try {
            LocaleManager.currentLanguage = language
            val editor = AppPreferences.factory
                .getInstance(context).prefs.edit()
            editor.putString("ps_lc", language.name)
            // commit() writes to disk before returning, unlike apply(); the process is killed a
            // few lines later.
            editor.commit()
            LocaleManager.wrapContext(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        dialogInterface.dismiss()
        context.startActivity(Intent(context, SplashActivity::class.java))
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }
}
