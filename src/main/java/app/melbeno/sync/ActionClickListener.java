/*
 * One click handler serving two screens, chosen by action. Action 0 reports a document's check
 * click to the document list's callbacks, and any other value runs the rename dialog's confirm
 * step. The target and argument fields are cast per action, so they must be supplied in the
 * matching types. The rename path validates the trimmed name, then either shows an error inside
 * the dialog or closes the dialog after passing the new name on to its listener.
 */
package app.melbeno.sync;

import ai.file.model.AiDocument;
import android.text.Editable;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import app.melbeno.listview.FolderActionListener;
import app.language.FileUtils;
import app.sync12.RenameMelbeNoDialog;
import app.text.StringUtils;

public final class ActionClickListener implements View.OnClickListener {

  public final int action;
  public final Object target;
  public final Object argument;

  public ActionClickListener(
    int action,
    Object target,
    Object argument
  ) {
    this.action = action;
    this.target = target;
    this.argument = argument;
  }

  @Override
  public void onClick(View view) {
    switch (action) {
      case 0:
        DocumentListAdapter docsAdapter = (DocumentListAdapter) target;
        ((FolderActionListener) docsAdapter.callbacks).onFileChecked((AiDocument) argument, docsAdapter.showHeader);
        break;
      default:
        RenameMelbeNoDialog renameFolderDialog = (RenameMelbeNoDialog) target;
        androidx.fragment.app.FragmentActivity owner = (androidx.fragment.app.FragmentActivity) argument;
        AppCompatEditText nameEditText = renameFolderDialog.nameEditText;
        Editable text;
        // With no edit field or no text the name is empty and still goes through validation;
        // otherwise surrounding whitespace is trimmed, so "  Notes " becomes "Notes".
        String newName = nameEditText != null &&
          (text = nameEditText.getText()) != null
          ? StringUtils.trim(text.toString()).toString()
          : "";
        int result = FileUtils.validateFileName(newName);
        // validateFileName reports success as 1, and the dialog turns any other code into a
        // message.
        if (result != 1) {
          if (renameFolderDialog.errorText != null) {
            renameFolderDialog.errorText.setText(renameFolderDialog.getResultMessage(owner, result));
          }
          if (renameFolderDialog.errorText != null) {
            renameFolderDialog.errorText.setVisibility(View.VISIBLE);
          }
        } else if (renameFolderDialog.existingNames.contains(newName)) {
          if (renameFolderDialog.errorText != null) {
            renameFolderDialog.errorText.setText(renameFolderDialog.getResultMessage(owner, -5));
          }
          if (renameFolderDialog.errorText != null) {
            renameFolderDialog.errorText.setVisibility(View.VISIBLE);
          }
        } else if (newName.equals(renameFolderDialog.folder != null ? renameFolderDialog.folder.getDisplayName() : null)) {
          renameFolderDialog.dismissAllowingStateLoss();
        } else {
          // Without a folder or listener the dialog still closes, but no rename is reported.
          if (renameFolderDialog.folder != null && renameFolderDialog.listener != null) {
            renameFolderDialog.listener.onRenamed(renameFolderDialog.folder, newName);
          }
          renameFolderDialog.dismissAllowingStateLoss();
        }
        break;
    }
  }
}
