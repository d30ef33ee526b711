/*
 * Runs when the wireless settings screen returns and checks whether the device is now online,
 * ignoring the result's code and data. If it is online, the progress dialog is dismissed and the
 * dialog callback's retry runs; if not, the loading dialog is shown.
 */
package app.batch.adapter

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.activity.result.ActivityResult
import app.ads2.BaseStatusBarActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity

class NetworkCheckListener(
    private val activity: BatchEditAiDocumentActivity,
    private val callback: ActivityDialogCallbacks
) : BaseStatusBarActivity.ResultListener {
    override fun onResult(result: ActivityResult) {

        val cm =
            activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val network = cm.activeNetwork
        val capabilities = cm.getNetworkCapabilities(network)

        // Only a Wi-Fi or cellular transport counts. Null capabilities, as with no active network,
        // or any other transport count as offline.
        val isConnected = capabilities != null && (
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                )


        if (isConnected) {
            activity.progressDialog?.dismiss()
            callback.retryAfterConnect()
        } else {
            activity.showLoadingDialog()
        }
    }
}
