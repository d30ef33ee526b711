/*
 * Handles the confirm click of the rename fragment. It reads and trims the typed name and
 * validates it with FileUtils, where 1 means valid and any other result is turned into a message
 * by the fragment. On failure it shows that message in the fragment's error view. A name already
 * in displayNames gets code -5. A valid new name is written to the merge dialog's name view and
 * closes the fragment, while re-entering the initial name just closes it.
 */
package app.ui.merge;

import analytics.EventLogger;
import app.language.FileUtils;

import kotlin.text.StringsKt;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentActivity;

public final class RenameClickListener implements View.OnClickListener {
    public final MergeNameFragment owner;
    public final FragmentActivity activity;

    public RenameClickListener(MergeNameFragment owner, FragmentActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MergeNameFragment fragment = this.owner;
        // Falls back to an empty string when the field or its text is missing, so validation
        // always receives a non-null name.
        String newName = "";
        AppCompatEditText inputField = fragment.inputField;
        if (inputField != null) {
            Editable text = inputField.getText();
            if (text != null) {
                String tmp = text.toString();
                if (tmp != null) {
                    newName = StringsKt.trim((CharSequence) tmp).toString();
                }
            }
        }
        int validationResult = FileUtils.INSTANCE.validateFileName(newName);
        FragmentActivity localActivity = activity;
        if (validationResult != 1) {
            if (fragment.emptyView != null) {
                fragment.emptyView.setText(fragment.getErrorMessage(localActivity, validationResult));
            }
            View emptyView = fragment.emptyView;
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
            return;
        }
        // The duplicate check runs before the unchanged-name check. If initialName is itself in
        // displayNames, entering it again shows the -5 error instead of closing.
        if (!fragment.displayNames.contains(newName)) {
            if (newName.equals(fragment.initialName)) {
                fragment.dismissAllowingStateLoss();
                return;
            }
            MergeDialog.MergeDialogRefs refs = fragment.dialogRefs;
            if (refs != null) {
                // Marks the dialog as having a user-edited name before updating the label. The
                // analytics event is logged only when dialog references exist, but the fragment
                // closes either way.
                refs.getDialog().setNameEdited(true);
                TextView displayName = refs.getNameView();
                if (displayName != null) {
                    displayName.setText(newName);
                }
                EventLogger.logEvent("merge", "merge_rename_success");
            }
            // The state-loss-tolerant dismissal also works after the host activity has saved its
            // state.
            fragment.dismissAllowingStateLoss();
            return;
        }
        if (fragment.emptyView != null) {
            fragment.emptyView.setText(fragment.getErrorMessage(localActivity, -5));
        }
        View emptyView2 = fragment.emptyView;
        if (emptyView2 != null) {
            emptyView2.setVisibility(View.VISIBLE);
        }
    }
}
