/*
 * Watches for Wi-Fi or cellular networks and sends their events to the constructor's callback, by
 * way of a ForwardingNetworkCallback built around this monitor. registerCallback must run before
 * any event can arrive. The ConnectivityManager is fetched on the first call and kept afterwards.
 */
package app.util4

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import app.ads2.BaseStatusBarActivity

class NetworkMonitor(
    val context: BaseStatusBarActivity,
    val callback: ConnectivityManager.NetworkCallback?
) {

    var connectivityManager: ConnectivityManager? = null

    /**
     * There is one forwarder per monitor, and it is the same object that gets registered with the
     * system.
     */
    val networkCallback = ForwardingNetworkCallback(this)

    fun registerCallback() {
        try {
            if (connectivityManager == null) {
                connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            }

            // A request listing two transports matches a network that has either one.
            val networkRequest = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build()

            connectivityManager?.registerNetworkCallback(networkRequest, networkCallback)

        } catch (e: Exception) {
            // Failures in fetching the service or registering are only printed, so the caller is
            // never told.
            e.printStackTrace()
        }
    }

}
