package app.sync

import android.content.Context
import app.sync.network.DriveStatus
import app.sync.network.NetworkGate
import com.inmobi.sdk.InMobiSdk

/** Shared function: [kind] 0 checks a policy at task start, any other value calls the InMobi SDK. */
class PolicyActionFunction(
    private val context: Context,
    private val kind: Int,
) : (Any?) -> Any? {
    /**
     * Kind 0 needs a SyncRunPolicy argument, and other kinds need a String. A mismatched argument
     * makes the cast throw.
     */
    override fun invoke(value: Any?): Any? = when (kind) {
        0 -> NetworkGate.checkPolicy(context, value as SyncRunPolicy, DriveStatus.TASK_START)
        else -> InMobiSdk.a(context, value as String)
    }
}
