/*
 * Validates a new name typed into a NameInputSheet and applies it to the sheet's draft file. The
 * steps run in order: trim, check the format, reject recent names, skip an unchanged name, then
 * save. Each rejection shows a message from errorMessageFor and returns with the sheet still open,
 * so the user can correct the input. Success, and an unchanged name, dismiss the sheet.
 */
package app.details.menu;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentActivity;

import app.data.FileDataRepo;
import app.language.FileUtils;
import ai.file.model.AiDocument;
import ai.file.model.AiFile;
import app.text.StringUtils;

public final class RenameClickListener implements View.OnClickListener {

    public final NameInputSheet titleField;
    public final FragmentActivity dialog;

    public RenameClickListener(NameInputSheet titleField, FragmentActivity dialog) {
        this.titleField = titleField;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        NameInputSheet sheet = titleField;
        AppCompatEditText field = sheet.inputField;
        // A missing field or text leaves the name empty, and the empty name still goes through
        // validation.
        Editable text = field != null ? field.getText() : null;
        String rawName = text != null ? text.toString() : null;

        String trimmedName = "";
        if (rawName != null) {
            trimmedName = StringUtils.trim(rawName).toString();
        }

        // Only 1 means valid; any other code is passed unchanged to errorMessageFor to choose the
        // message.
        int validationResult = FileUtils.validateFileName(trimmedName);
        if (validationResult != 1) {
            TextView errorView = sheet.errorView;
            if (errorView != null) {
                errorView.setText(sheet.errorMessageFor(dialog, validationResult));
            }
            View errorContainer = sheet.errorView;
            if (errorContainer != null) {
                errorContainer.setVisibility(View.VISIBLE);
            }
            return;
        }

        // A name already in recentNames is rejected with code -5, using the same error display as
        // a format failure.
        if (sheet.recentNames.contains(trimmedName)) {
            TextView errorView = sheet.errorView;
            if (errorView != null) {
                errorView.setText(sheet.errorMessageFor(dialog, -5));
            }
            View errorContainer = sheet.errorView;
            if (errorContainer != null) {
                errorContainer.setVisibility(View.VISIBLE);
            }
            return;
        }

        AiDocument suggestion = sheet.suggestion;
        String currentName = suggestion != null ? suggestion.getDisplayName() : null;
        // An unchanged name closes the sheet without writing anything; a null current name never
        // matches.
        if (trimmedName.equals(currentName)) {
            sheet.dismissAllowingStateLoss();
            return;
        }

        AiFile draft = sheet.draft;
        // Without a draft or a picker nothing is saved, but the sheet still closes.
        if (draft != null) {
            DialogHolder picker = sheet.picker;
            if (picker != null) {
                FileDataRepo.Companion companion = FileDataRepo.Companion;
                FileDataRepo repo = companion.getInstance(picker.dialog.getContext());
                // The draft gets its new display name before it is passed to the repository, which
                // takes its context from the picker's dialog.
                draft.setDisplayName(trimmedName);
                repo.removeFile(draft, false);
            }
        }

        sheet.dismissAllowingStateLoss();
    }
}
