package app.filter.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.activity.result.ActivityResult
import app.ads2.BaseStatusBarActivity.ResultListener
import app.util4.AnalyticsLogger
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import premium.NoNetworkDialog

/**
 * Callback that checks for network availability when a result arrives
 * and then either proceeds or shows the no-network dialog.
 */
class NetworkCheckCallback(
    private val activity: FilterActivity,
    private val proceed: NoNetworkDialog.Listener,
    private val autoAdjust: Boolean
) : ResultListener {

    override fun onResult(result: ActivityResult) {
        val connectivityManager =
            activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.getNetworkCapabilities(
            connectivityManager.activeNetwork
        )
        // Only Wi-Fi or cellular counts as network, so other transports alone count as none. Null
        // capabilities mean there is no active network.
        val hasNetwork = network != null && (
            network.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                network.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            )
        if (hasNetwork) {
            AnalyticsLogger.logFilter("filter_nonet_on")
            // Dismisses any open no-network dialog before running the pending action.
            activity.noNetworkDialog?.dismiss()
            proceed.onRetry()
        } else {
            // Network is still unavailable; show the no-network dialog again.
            activity.showNoNetworkDialog(autoAdjust)
        }
    }
}
