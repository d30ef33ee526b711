package batchedit

/** Lazily made check that tells whether a Wi-Fi or cellular network is up (read by batch edit). */
class NetworkStatusFactory(private val kind: Int) : () -> NetworkStatusFactory.Status {
    override fun invoke(): Status = Status()

    class Status {
        fun isOnline(context: android.content.Context): Boolean {
            val cm = context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
            val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
            return caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) ||
                caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR)
        }
    }
}
