/*
 * Click handler with two paths. Kind 0 runs a popup menu's edit callback and dismisses the window.
 * The other path turns a click on one of an event sink's buttons into a click event and hands it
 * to the listener of the control view that popup refers to.
 */
package ai.document.actions;

import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import ads.ClickEvent;
import ads.ControlHost;
import ads.ControlPresenter;
import ads.ControlRef;
import ads.ControlView;
import ads.EventData;
import ads.EventSink;

public final class SwitchClickListenerD implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object popup;

    public SwitchClickListenerD(int kind, Object target, Object popup) {
        this.kind = kind;
        this.target = target;
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                ((PopupMenu) target).callback.onEdit();
                ((PopupWindow) popup).dismiss();
                return;
            }
            default: {
                EventSink eventSink = (EventSink) target;
                Button primaryButton = eventSink.primaryButton;
                // The primary button gives click type 2 with flag 64, the secondary button gives
                // type 1 with flag 128, and any other view gives type 1 with flag 2048.
                int clickType = view == primaryButton ? 2 : 1;
                int buttonFlag = view == primaryButton ? 64 : view == eventSink.secondaryButton ? 128 : 2048;
                EventData eventData = eventSink.eventData;
                ClickEvent clickEvent = new ClickEvent(buttonFlag, eventData);
                ControlView controlView = (ControlView) ((ControlRef) popup).control;
                // Calling getClass throws NullPointerException here if the reference holds no
                // control.
                controlView.getClass();
                // Clicks on disabled views are dropped, as are clicks when the control has no
                // listener.
                if (view.isEnabled()) {
                    ControlHost.Listener listener = controlView.listener;
                    if (listener != null) {
                        ((ControlPresenter.ClickHandler) listener).handleClick(clickType, clickEvent);
                        return;
                    } else {
                        return;
                    }
                }
                return;
            }
        }
    }
}
