/*
 * Stores the LocationDialog checkbox as the inverse flag isSll, both on the AppSettings instance
 * and under the preference key "pb_is_sll". Checking the box turns isSll off, and unchecking turns
 * it back on.
 */
package app.dialog

import android.widget.CompoundButton
import app.data.AppSettings
import app.language.AppPreferences

internal class SllCheckListener(val dialog: LocationDialog) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        AppSettings.FACTORY.getInstance(dialog.activity).apply {
            // Example: checking the box gives isSll false, and false is then written to pb_is_sll.
            isSll = !isChecked
            AppPreferences.putBoolean2(
                AppPreferences.factory.getInstance(appContext),
                "pb_is_sll",
                isSll
            )
        }
    }
}
