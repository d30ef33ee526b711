package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.activity.result.ActivityResult
import app.ads2.BaseStatusBarActivity
import app.batch.adapter.NetworkDialogCallbacks
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity

/**
 * Back from the network settings opened by the save's no-network sheet: once Wi-Fi or cellular is
 * up the sheet closes and the save is retried; otherwise the sheet opens again.
 */
class NetworkRetryListener(
    private val activity: BatchEditAiDocumentActivity,
    private val callback: NetworkDialogCallbacks
) : BaseStatusBarActivity.ResultListener {
    override fun onResult(result: ActivityResult) {
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
        val isConnected = capabilities != null && (
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
        if (isConnected) {
            activity.progressDialog?.dismiss()
            callback.retryAfterConnect()
        } else {
            BatchEditAiDocumentActivity.showLoadingDialogFor(activity)
        }
    }
}
