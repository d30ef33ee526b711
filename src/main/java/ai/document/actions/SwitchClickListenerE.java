/*
 * Click handler with four actions chosen by kind: sharing from a popup menu, forwarding an ad
 * choices action to a listener held by reference, confirming a name typed into a name input
 * dialog, and reporting a chosen album to an album adapter's listener. The name path validates the
 * text and shows any error in the dialog's error view. Only a name that passes is handed on, and
 * the dialog then closes.
 */
package ai.document.actions;

import android.text.Editable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import adchoices.ActionListener;
import adchoices.AdChoicesAction;
import ads.ui.AdChoicesView;
import app.language.FileUtils;
import app.join.AdLog;
import media.Album;
import pdf.scanner.scannerapp.free.pdfscanner.process.album.AlbumListAdapter;
import app.sync12.NameInputDialog;

public final class SwitchClickListenerE implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object popup;

    public SwitchClickListenerE(int kind, Object target, Object popup) {
        this.kind = kind;
        this.target = target;
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                ((PopupMenu) target).callback.onShare();
                ((PopupWindow) popup).dismiss();
                return;
            }
            case 1: {
                AdChoicesView adChoicesView = (AdChoicesView) target;
                // When the reference no longer yields a listener, the click is only logged and the
                // action is dropped.
                ActionListener actionListener = (ActionListener) adChoicesView.listenerRef.get();
                if (actionListener == null) {
                    AdLog.log(null, "AdChoicesOptionsView: listener is null, can't call on action click.");
                    return;
                } else {
                    actionListener.onAction((AdChoicesAction) popup);
                    return;
                }
            }
            case 2: {
                NameInputDialog nameInputDialog = (NameInputDialog) target;
                AppCompatEditText appCompatEditText = nameInputDialog.nameInput;
                // A missing edit field or null text falls back to an empty name, which is then
                // validated like any other input.
                String name = "";
                if (appCompatEditText != null) {
                    Editable text = appCompatEditText.getText();
                    if (text != null) {
                        String input = text.toString();
                        if (input != null) {
                            name = input;
                        }
                    }
                }
                int validationResult = FileUtils.validateFileName(name);
                androidx.fragment.app.FragmentActivity host = (androidx.fragment.app.FragmentActivity) popup;
                // Only result 1 passes. Any other code is turned into a message by the dialog for
                // that code, written into the error view, and the view is made visible.
                if (validationResult != 1) {
                    TextView textView = nameInputDialog.errorView;
                    if (textView != null) {
                        textView.setText(nameInputDialog.errorMessageFor(host, validationResult));
                    }
                    View errorView = nameInputDialog.errorView;
                    if (errorView != null) {
                        errorView.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
                // A valid name that is already in existingNames is rejected with code -5, so the
                // listener is never told about a duplicate.
                if (nameInputDialog.existingNames.contains(name)) {
                    TextView textView = nameInputDialog.errorView;
                    if (textView != null) {
                        textView.setText(nameInputDialog.errorMessageFor(host, -5));
                    }
                    View errorView = nameInputDialog.errorView;
                    if (errorView != null) {
                        errorView.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
                // Reaching this point means the name passed both checks. The dialog closes even
                // when no listener is set.
                NameInputDialog.NameConfirmListener nameConfirmListener = nameInputDialog.listener;
                if (nameConfirmListener != null) {
                    nameConfirmListener.onNameConfirmed(name);
                }
                nameInputDialog.close();
                return;
            }
            // Every kind above 2 lands here and passes the popup object to the adapter's listener
            // as an Album.
            default: {
                ((AlbumListAdapter) target).getListener().onAlbumChanged((Album) popup);
                return;
            }
        }
    }
}
