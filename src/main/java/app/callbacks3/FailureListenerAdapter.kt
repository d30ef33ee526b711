/*
 * Adapts one untyped target to three callback interfaces. Each method casts the target to the type
 * it needs at call time, so an instance only works through the interface that matches what the
 * target really is. The storage method reports a failure to a listener, the result method may load
 * an ad through the target, and invoke passes a field of the target to the button.
 */
package app.callbacks3

import callback.ResultCallback
import com.google.android.gms.tasks.OnFailureListener
import premium.upgrade.ConfigManager
import request.AdRequestConfig
import state.AppFlags
import upgrade.AdController

class FailureListenerAdapter(private val target: Any?) :
    N1.n_2.a_2<K1.z_2.c_2>,
    com.google.firebase.storage.s_2.a_2<OnFailureListener, com.google.firebase.storage.o_2.a_2>,
    ResultCallback {
    /**
     * Hands the target task to the static helper before notifying, then gives the listener the
     * exception returned by state.a().
     */
    override fun c(listener: OnFailureListener, state: com.google.firebase.storage.o_2.a_2) {
        val task = target as com.google.firebase.storage.o_2?
        com.google.firebase.storage.p_2.c.a(task)
        listener.onFailure(state.a())
    }

    /**
     * An ad loads only when success is true, the controller's ad state allows loading and the
     * global flag is on; any other combination does nothing.
     */
    override fun onResult(success: Boolean) = with(target as AdController) {
        when (success && adState().canLoadAd() && AppFlags.isEnabled) {
            true -> {
                // The request is built once and reused on later calls; the config manager is
                // loaded before its config is read.
                if (request == null) {
                    val configManager = ConfigManager.getInstance().also(ConfigManager::load)
                    val dialogFactory = configManager.config.dialogFactory
                    request = AdRequestConfig().also {
                        it.value = 100
                    }
                }
                // Here request is non-null, because it was either already set or assigned just
                // above.
                loadAd(request!!)
            }

            else -> {
                // No op.
            }
        }
    }

    override fun invoke(button: K1.z_2.c_2) {
        // Reading the static field makes sure its class is initialized first.
        T1.C_2.f0.also {
            // The button gets the f field of the target, cast to T1.a0_2.
            button.onPlayerErrorChanged((target as T1.a0_2).f)
        }
    }
}
