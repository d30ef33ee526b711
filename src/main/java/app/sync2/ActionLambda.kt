/*
 * Runs one of three unrelated actions picked by kind, casting the two stored arguments and the
 * invoke argument to the types that branch needs, so a mismatched kind and argument pairing throws
 * ClassCastException. Kind 0 hands a list of sync states to the DAO's insertIgnoreAdapter on a
 * connection, kind 1 makes four a calls on its argument, and every other kind dismisses a location
 * dialog.
 */
package app.sync2

import Lc.D0_2
import app.details.menu.SettingsLambda
import app.data.PropertyLambda
import app.ellelor.DaoCallLambda
import app.dialog.LocationDialog
import app.util4.AnalyticsLogger
import app.sync4.SyncState
import androidx.sqlite.SQLiteConnection
import android.view.View
import android.widget.CheckBox

class ActionLambda(val kind: Int, val arg1: Any?, val arg2: Any?) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> with(p1 as SQLiteConnection) {
            (arg1 as SyncStateDaoImpl).insertIgnoreAdapter.c(this, arg2 as ArrayList<SyncState>)
            Unit
        }
        1 -> with(p1 as Fc.f_2<*>) {
            a(D0_2.b, Lc.N_2(3))

            a(Lc.k0_2.b, PropertyLambda(1))

            a(Lc.Y_2.c, PropertyLambda(1))

            val auth = arg1 as com.moloco.sdk.internal.services.x_2
            val pinger = arg2 as com.moloco.sdk.internal.services.M_2
            val provider = DaoCallLambda(1, auth, pinger)
            val key = Lc.i_2.a

            a(Lc.g_2.b, SettingsLambda(provider, 1))
            Unit
}
        else -> with(p1 as View) {
            val checkbox = arg1 as CheckBox?
            if (checkbox != null && checkbox.isChecked) {
                AnalyticsLogger.logEvent("location", "location_close")
}
            (arg2 as LocationDialog).dismiss()
}
}
}
