package app.callbacks4

import android.content.Context
import com.inmobi.media.r_2
import app.sync.network.DriveStatus
import app.sync.network.NetworkGate

/**
 * Function that runs one of two tasks, chosen by [kind], on the captured [context].
 */
internal class ContextInvoker(
    private val context: Context,

    private val kind: Int,
) : () -> Any? {

    /**
     * Any kind other than 0 checks the active network against DriveStatus.DRIVE_FAILURE.
     */
    override fun invoke(): Any? =
        when (kind) {
            0 -> r_2.a(context)

            else -> NetworkGate.isActiveNetworkAllowed(
                context,
                DriveStatus.DRIVE_FAILURE,
            )
        }

}
