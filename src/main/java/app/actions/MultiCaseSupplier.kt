/*
 * A single Function0 that picks one of six actions by kind, each casting target to a different
 * type. The actions clear the tracked current progress item, extract a URL's query string, read a
 * flag from the account cache, delegate to vf_2.f, or look up views in two activities.
 */
package app.actions

import android.view.View
import app.data.AccountCache
import app.progress.ProgressTracker
import app.progressmodel.ProgressItem
import app.store.LocalSyncStore
import app.sync9.SyncTaskRunner
import com.inmobi.media.vf_2
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.EditWatermarkActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.AddSignatureActivity
import pdf.scanner.scannerapp.free.pdfscanner.view.seekbar.BubbleSeekBar

class MultiCaseSupplier(val target: Any?, val kind: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val state = ProgressTracker.state
                val id = (target as ProgressItem).id
                val current = state.current
                val value = current.value
                // Clear the current item only if it is still this one
                if (value != null && value.id == id) {
                    current.value = null
                }
                return Unit
            }
            1 -> {
                val store = target as LocalSyncStore
                // indexOf returns -1 when there is no '?', so queryStart becomes 0 and the empty
                // string is returned. Example: for "a?x=1#top", queryStart is 2, fragmentStart is
                // 5 and the query is "x=1". A '#' before the '?' is ignored because the search
                // starts at queryStart.
                val queryStart = store.url.indexOf('?') + 1
                if (queryStart == 0) {
                    return ""
                }
                val url = store.url
                val query: String
                val fragmentStart = url.indexOf('#', queryStart)
                if (fragmentStart == -1) {
                    query = url.substring(queryStart)
                } else {
                    query = url.substring(queryStart, fragmentStart)
                }
                return query
            }
            2 -> {
                val seekBar = (target as EditWatermarkActivity).findViewById<BubbleSeekBar>(2131363156)
                return seekBar
            }
            3 -> {
                return vf_2.f(target as vf_2)
            }
            4 -> {
                return AccountCache.getInstance(
                    (target as SyncTaskRunner).appContext
                ).isDiarEnabled
            }
            else -> {
                val view = (target as AddSignatureActivity).findViewById<View>(2131362601)
                return view
            }
        }
    }
}
