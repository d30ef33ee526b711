// Stand-in for Material's exposed-dropdown end-icon delegate (TextInputLayout's DropdownMenuEndIconDelegate,
// package-private in Material) under the name kind 1 of app.filter.ui.MixedTaskRunnable uses; the members it
// calls only. The app makes no such delegate, so that branch is never reached.
package app.textfield;

import android.widget.AutoCompleteTextView;

public class DropdownMenuDelegate {
    public AutoCompleteTextView autoCompleteView;
    public boolean popupShowing;

    public void updateEndIcon(boolean showing) {
    }
}
