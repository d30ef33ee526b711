/*
 * Copies a switch's state into AccountCache.debugIosu and stores it as the boolean preference
 * debug_iosu; the cache is looked up through the DebugSettingsView's context.
 */
package app.debug.ui

import android.widget.CompoundButton
import app.data.AccountCache
import app.language.AppPreferences

class IosUpdateToggleListener(val activity: DebugSettingsView) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(pCompoundButton: CompoundButton, pB: Boolean) {
        val accountCache = AccountCache.getInstance(activity.context)
        accountCache.debugIosu = pB
        AppPreferences.putBoolean2(AppPreferences.factory.get(accountCache.context), "debug_iosu", pB)
    }
}
