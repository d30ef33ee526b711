/*
 * Click handler whose kind picks the action. Kind 0 runs a document popup's first option and
 * dismisses it. Any other kind handles a tap on one item of the feedback option list held by the
 * panel's controller. There, popup is the tapped item, and the controller's container both
 * supplies the current selection and redraws the list.
 */
package ai.document.actions;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;

import ads.ui.CountdownTimer;
import ads.FeedbackOption;
import ads.OptionItem;
import ads.OptionListView;
import ads.OptionsPanel;
import ads.SelectionSource;
import ads.SubmitCallback;

public final class SwitchClickListenerAlt implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object popup;

    public SwitchClickListenerAlt(int kind, Object target, Object popup) {
        this.kind = kind;
        this.target = target;
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                ((AiDocumentPopup) target).listener.onOptionOne();
                ((PopupWindow) popup).dismiss();
                return;
            }
            default: {
                ArrayList options;
                OptionsPanel panel = (OptionsPanel) target;
                CountdownTimer controller = panel.controller;
                // Nothing happens if the panel has no controller or the controller has no option
                // list.
                if (controller != null && (options = controller.options) != null) {
                    ViewGroup container = controller.container;
                    OptionItem selectedItem = (OptionItem) popup;
                    FeedbackOption option = selectedItem.option;
                    int size = options.size();
                    // A second click on an already selected option submits it; otherwise it becomes the selection.
                    boolean found = false;
                    for (int index = 0; index < size; index++) {
                        OptionItem item = (OptionItem) options.get(index);
                        // Items match by option id, so a tap counts as a repeat only if an entry
                        // with the tapped id already has its selected flag set.
                        if (option.id.equals(item.option.id) && item.selected) {
                            found = true;
                            break;
                        }
                    }
                    // The submit uses the container's current selection, and the controller also
                    // closes when closeAfterSubmit is set. In both cases the selection flags are
                    // left as they were.
                    if (found) {
                        controller.submitOption(option, 1, new SubmitCallback(), ((SelectionSource) container).currentSelection());
                        if (controller.closeAfterSubmit) {
                            controller.close();
                            return;
                        }
                        return;
                    }
                    int count = options.size();
                    for (int index = 0; index < count; index++) {
                        OptionItem item2 = (OptionItem) options.get(index);
                        // Sets the flag only on items with the tapped id and clears it on all
                        // others, so with ids a, b and c and b tapped, only b ends up selected.
                        item2.selected = option.id.equals(item2.option.id);
                    }
                    if (container instanceof OptionListView) {
                        ((OptionListView) container).showOptions(options, selectedItem);
                    }
                }
                return;
            }
        }
    }
}
