/*
 * Fills the share dialog's horizontal app list. It merges the saved share apps with the fixed
 * share targets and resolves them on the IO dispatcher, leaving out this app's own splash
 * activity. It then builds the adapter and a horizontal layout manager from the result.
 */
package app.share.dialog

import android.content.ComponentName
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.AppSettings
import app.share.AppInfoListContinuation
import app.share.ShareTargets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.guide.PDFLoadSplashActivity

suspend fun ShareTextBottomDialog.shareAppListCoroutine2() {
    val context = shareTextHelper.activity
    // Saved share apps come first, so they appear before the fixed targets in the loaded order.
    val shareItems = arrayListOf<Any>().apply {
        addAll(AppSettings.getInstance(context).shareApps)
        addAll(ShareTargets.targets)
    }
    val excludeComponents: MutableList<ComponentName> = arrayListOf(ComponentName(context, PDFLoadSplashActivity::class.java))
    // withContext resumes on the caller's dispatcher, so the view updates below need this to be
    // called from a main-thread coroutine.
    val apps = withContext(Dispatchers.IO) {
        AppInfoListContinuation(
            context,
            shareItems,
            excludeComponents = excludeComponents
        ).load()
    }
    val adapter = ShareAppAdapter(this.context, apps, this)
    // If recyclerView is null, the loaded list is dropped without being shown.
    recyclerView?.adapter = adapter
    recyclerView?.layoutManager = LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false)
}
