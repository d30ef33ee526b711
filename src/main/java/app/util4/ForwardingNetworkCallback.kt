/*
 * Passes network availability and loss events from the system on to the callback held by the given
 * NetworkMonitor. When that callback is null, the events are dropped.
 */
package app.util4

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

class ForwardingNetworkCallback(val monitor: NetworkMonitor) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        monitor.callback?.onAvailable(network)
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        // The transport type is queried but not acted upon
        when {
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
            }
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
            }
        }
    }

    override fun onLost(network: Network) {
        monitor.callback?.onLost(network)
    }
}
