package listener

import android.content.Context
import android.widget.CompoundButton
import abtest.AbTestProvider
import adapter.AbTestAdapter

/** The A/B-test debug master switch: stores the state and redraws the list's rows. */
class AbTestSwitchListener(val context: Context, val adapter: AbTestAdapter) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        AbTestProvider.provider.getConfig(context).setOpen(isChecked)
        adapter.notifyDataSetChanged()
    }
}
