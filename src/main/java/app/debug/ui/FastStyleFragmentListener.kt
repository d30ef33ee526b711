/*
 * Does the same as the convenient-screen fast-style listener but accepts any FragmentActivity: it
 * sets AdConfigProvider.fastStyleEnabled and stores the same boolean under dpb_ihfastil.
 */
package app.debug.ui

import ads.AdConfigProvider
import android.widget.CompoundButton
import androidx.fragment.app.FragmentActivity
import app.language.AppPreferences

class FastStyleFragmentListener(val activity: FragmentActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(pCompoundButton: CompoundButton, pB: Boolean) {
        val adConfigProvider = AdConfigProvider.getInstance(activity)
        adConfigProvider.fastStyleEnabled = pB
        AppPreferences.putBoolean2(AppPreferences.factory.get(adConfigProvider.context), "dpb_ihfastil", pB)
    }
}
