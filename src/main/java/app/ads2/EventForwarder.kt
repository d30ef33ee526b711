package app.ads2

import H7.n_2
import K1.x_2
import K1.z_2
import R6.u0_2
import R6.w0_2
import T1.C_2
import U1.b_2
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

/**
 * Forwards an activity result to [BaseStatusBarActivity.resultListener] (kind 0)
 * or a player event to the listener it is invoked with (kinds 1 to 3).
 */
class EventForwarder(
    val target: Any?,
    val kind: Int,
) : ActivityResultCallback<ActivityResult>, n_2.a_2<Any>, N1.n_2.a_2<Any> {

    /**
     * The eventTime argument is unused, and kind 3 reaches the else branch in invoke, which
     * reports the error as a player error.
     */
    constructor(eventTime: b_2.a_2, error: x_2) : this(error, 3)

    override fun onActivityResult(result: ActivityResult) {
        // Only valid for kind 0, whose target must be a BaseStatusBarActivity. A result that
        // arrives while no listener is set is dropped.
        val listener = (target as BaseStatusBarActivity).resultListener ?: return
        listener.onResult(result)
    }

    /**
     * Any kind other than 1 or 2 is treated as a player error. A listener or target of the wrong
     * type throws ClassCastException.
     */
    override fun invoke(listener: Any) {
        when (kind) {
            1 -> (listener as w0_2.c_2).onPlaybackStateChanged((target as u0_2).e)
            2 -> (listener as z_2.c_2).onAvailableCommandsChanged((target as C_2).I)
            else -> (listener as b_2)
                .onPlayerError(target as x_2)
        }
    }
}
