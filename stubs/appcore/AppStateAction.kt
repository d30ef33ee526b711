// Stand-in for the maker's common library app-state hook (appcore, not served and not in the tree).
// PDFApplication queues it on ActivityTracker.lifecycleActions, which runs it each time the process
// comes to the foreground; it counts those starts.
package appcore

import android.app.Application

class AppStateAction(private val application: Application, private val kind: Int) : () -> Unit {
    override fun invoke() {
        foregroundCount++
    }

    companion object {
        @JvmStatic
        var foregroundCount = 0
            private set
    }
}
