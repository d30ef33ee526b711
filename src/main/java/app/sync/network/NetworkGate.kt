/*
 * Decides whether the current network may be used for sync and records the decision for observers.
 * The policy and active-network entry points read the active network's capabilities and pass them
 * to evaluate. evaluate names the transport, looking through a VPN to a validated Wi-Fi or
 * cellular network beneath it, then checks internet and validation and applies the stored sync
 * type unless the preference is bypassed. For callback and UI-state callers the snapshot goes into
 * one of two shared flows chosen by the bypass flag, so bypassed and normal results never
 * overwrite each other.
 */
package app.sync.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.data.AccountCache
import app.sync.SyncRunPolicy

object NetworkGate {

    /**
     * Shared by every caller of this object; each flow keeps only the latest published snapshot.
     */
    val flows = NetworkFlows()

    fun evaluate(
        context: Context,
        caps: NetworkCapabilities?,
        status: DriveStatus,
        bypassPref: Boolean
    ): Boolean {

        val appContext = context.applicationContext

        val syncType = AccountCache.getInstance(appContext).getSyncState()

        val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val network = resolveNetworkName(cm, caps)

        val hasInternet =
            caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

        val validated =
            caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true

        val preferred = isPreferredTransport(network, hasInternet, validated)

        // With the bypass, only validated internet on Wi-Fi or cellular counts; otherwise the sync
        // type must also cover the transport, e.g. CELLULAR with sync type 1 gives false even when
        // validated.
        val allowed =
            if (bypassPref) preferred
            else isTypeAllowed(network, syncType, preferred)

        val snapshot = SyncNetworkGateSnapshot(
            syncType = syncType,
            network = network,
            internetCapability = hasInternet,
            validated = validated,
            allowed = allowed,
            bypassNetworkTypePreference = bypassPref
        )

        // Other statuses get the answer without touching either flow.
        if (status == DriveStatus.NETWORK_CALLBACK || status == DriveStatus.UI_STATE) {

            val flow = if (bypassPref) {
                flows.bypassFlow
            } else {
                flows.defaultFlow
            }

            // Publish the snapshot unless it is unchanged
            while (true) {
                val previous = flow.value

                if (previous == snapshot) break

                // compareAndSet fails if another thread changed the value after it was read; the
                // loop then rereads and skips the write if the new value already equals this
                // snapshot.
                if (flow.compareAndSet(previous, snapshot)) break
            }
        }

        return allowed
    }

    fun isActiveNetworkAllowed(
        context: Context,
        status: DriveStatus
    ): Boolean {

        val appContext = context.applicationContext
        val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = cm.getNetworkCapabilities(cm.activeNetwork)

        return evaluate(
            context = appContext,
            caps = caps,
            status = status,
            bypassPref = false
        )
    }

    /**
     * Any non-preferred transport is denied first; Wi-Fi then needs sync type 1, 2 or 3 and
     * cellular 2 or 3, and every other name is denied.
     */
    fun isTypeAllowed(
        network: String,
        syncType: Int,
        preferred: Boolean
    ): Boolean = when {

        !preferred -> false

        network == "WIFI" ->
            syncType == 1 || syncType == 2 || syncType == 3

        network == "CELLULAR" ->
            syncType == 2 || syncType == 3

        else -> false
    }

    fun isPreferredTransport(
        network: String,
        hasInternet: Boolean,
        validated: Boolean
    ): Boolean =
        hasInternet && validated && (network == "WIFI" || network == "CELLULAR")

    fun resolveNetworkName(
        cm: ConnectivityManager,
        caps: NetworkCapabilities?
    ): String {

        val direct = transportName(caps)

        // Only a VPN label triggers the scan of all networks for what carries it.
        if (direct != "VPN") return direct

        val networks = cm.allNetworks

        val underlying = networks.mapNotNull { network ->

            val c = cm.getNetworkCapabilities(network)

            // Keeps networks that are not VPNs themselves and have validated internet; null
            // capabilities drop out.
            val valid = c?.takeIf {
                !it.hasTransport(NetworkCapabilities.TRANSPORT_VPN) &&
                        it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        it.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            }

            valid?.let { transportName(it) }
        }

        return when {
            direct != "VPN" -> direct
            // Wi-Fi wins over cellular when both qualify; with neither, the VPN label stays, which
            // isPreferredTransport rejects.
            underlying.contains("WIFI") -> "WIFI"
            underlying.contains("CELLULAR") -> "CELLULAR"
            else -> "VPN"
        }
    }

    fun isAllowedByPolicy(
        context: Context,
        policy: SyncRunPolicy,
        status: DriveStatus
    ): Boolean {

        val appContext = context.applicationContext
        val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = cm.getNetworkCapabilities(cm.activeNetwork)

        return evaluate(
            context = appContext,
            caps = caps,
            status = status,
            bypassPref = policy.bypassNetworkTypePreference
        )
    }


    /**
     * Checks run in order, so a network reporting both Wi-Fi and VPN transports is named WIFI;
     * null capabilities give "-", anything else "OTHER".
     */
    fun transportName(caps: NetworkCapabilities?) = when {
        caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> "WIFI"
        caps?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> "CELLULAR"
        caps?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true -> "VPN"
        caps == null -> "-"
        else -> "OTHER"
    }
}
