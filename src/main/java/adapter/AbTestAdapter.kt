/*
 * Turns a list of preference keys into plain text rows; every bind reads the prefs and the debug
 * switch again, so rows only change when the adapter rebinds them.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import abtest.AbTestProvider
import app.language.AppPreferences

/** Rows of the A/B-test debug list: each stored A/B key with its value, greyed while the switch is off. */
class AbTestAdapter(val context: Context, val list: List<String>) : RecyclerView.Adapter<AbTestAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(
            LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
        )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val key = list[position]
        /**
         * The whole prefs map is read on each bind; a stored value of any type prints in its
         * string form, and an absent key prints "-".
         */
        holder.text.text = "$key: ${AppPreferences.getInstance(context).prefs.all[key] ?: "-"}"
        holder.text.isEnabled = AbTestProvider.provider.getConfig(context).isOpen()
    }

    override fun getItemCount(): Int = list.size
}
