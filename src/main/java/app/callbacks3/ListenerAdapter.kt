/*
 * Adapts one untyped target to seven callback interfaces. Every method casts the target to its own
 * expected type, so calling through an interface that does not match the target throws
 * ClassCastException. The storage method passes the task itself to the listener, unlike the
 * failure variant. Other methods store a provider value or a handler on the target, compute a
 * 0-or-1 score, or forward a player error to a button.
 */
package app.callbacks3

import android.util.Log
import ads.ui.EventSink
import ads.ui.ResultHandler
import ads.ui.ResultListenerHolder
import app.ui.callback.FeatureBottomSheet
import callback.ActionCallback
import com.google.android.gms.tasks.OnCompleteListener
import pdf.scanner.scannerapp.free.pdfscanner.home.setting.SettingActivity

class ListenerAdapter(val target: Any?) :
    N1.n_2.a_2<K1.z_2.c_2>,
    a2.y_2.f_2<a2.l_2>,
    com.google.firebase.storage.s_2.a_2<OnCompleteListener<Any?>, com.google.firebase.storage.o_2.a_2>,
    ya.a_2.a_3<da.a_2>,
    ResultListenerHolder.Listener,
    ActionCallback,
    FeatureBottomSheet.Callback
{
    // The target must be non-null here, because the cast is to a non-nullable type; the listener
    // then receives that same task.
    override fun c(listener: OnCompleteListener<Any?>, state: com.google.firebase.storage.o_2.a_2) {
        val task = target as com.google.firebase.storage.o_2
        com.google.firebase.storage.p_2.c.a(task)
        listener.onComplete(task)
    }

    override fun d(provider: ya.b_2<da.a_2>) {
        val proxy = target as da.c_2
        // The debug line is written only when DEBUG is loggable for this tag, but the provider's
        // value is stored either way.
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", null)
        }
        // Whatever the provider currently returns is stored in the proxy's b.
        proxy.b.set(provider.get())
    }

    override fun onSettingsClosed() {
        // Only the cast runs here; nothing is called on the target.
        target as SettingActivity.Listener
    }

    override fun setHandler(handler: ResultHandler?) {
        (target as EventSink).handler = handler
    }

    // The result is 1 only when key.b equals the target's m or a2.y_2.b(target), and key.c(target,
    // false) is true; every other case gives 0.
    override fun b(key: a2.l_2): Int = key.let { input ->
        with(target as K1.o_2) {
            when {
                input.b != m && input.b != a2.y_2.b(this) -> 0
                input.c(this, false) -> 1
                else -> 0
            }
        }
    }

    override fun invoke(button: K1.z_2.c_2) {
        // Reading the static field makes sure its class is initialized first.
        T1.C_2.f0.also {
            // Same as the failure adapter's invoke, but this one calls onPlayerError instead of
            // onPlayerErrorChanged.
            button.onPlayerError((target as T1.a0_2).f)
        }
    }
}
