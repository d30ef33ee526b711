/*
 * Click handler whose kind selects the action; holder and view are cast to suit that kind. Kind 0
 * flips the ps setting, saves it under pb_isps, updates the switch, and logs sound_on or sound_off
 * unless the camera is in a retake. Kind 1 passes a RestoreItem to a ClickRouter. Other kinds
 * forward the click to a DeleteFileCall's listener.
 */
package app.click;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import ads.ui.BaseControl;
import ads.ui.CallHolder;
import ads.ui.ClickEvent;
import ads.ui.ControlPanel;
import ads.ui.DeleteFileCall;
import ads.ui.EventSink;

import analytics.EventLogger;

import app.crop.detect.ClickRouter;
import app.data.AppSettings;
import app.language.AppPreferences;

import document.DocTypeMapper;

import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraPanelView;

import restore.RestoreItem;

public final class ToggleClickListener implements View.OnClickListener {

    public final int kind;
    public final Object holder;
    public final Object view;

    public ToggleClickListener(int kind, Object holder, Object view) {
        this.kind = kind;
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                AppSettings.Factory factory = AppSettings.FACTORY;
                RotationPopup group = (RotationPopup) holder;
                boolean currentValue = factory.getInstance(group.context).isPsEnabled();
                boolean newValue = !currentValue;
                AppSettings settings = factory.getInstance(group.context);
                settings.setPsEnabled(newValue);
                AppPreferences.putBoolean(AppPreferences.Companion.get(settings.getContext()), "pb_isps", newValue);
                ((SwitchCompat) view).setChecked(newValue);

                document.ActionType docType = ((CameraPanelView) group.callback.value).getCurrentState().getActionType();
                if (!DocTypeMapper.isRetake(docType)) {
                    String label = newValue ? "sound_on" : "sound_off";
                    EventLogger.log("camera", label);
                }
                return;
            }
            case 1:
                ((ClickRouter) holder).invoke((RestoreItem) view);
                return;
            default: {
                // The action id is 2 when the clicked view is the sink's button, and 1 for any
                // other view.
                int actionId = v == ((EventSink) holder).button ? 2 : 1;
                ClickEvent data = new ClickEvent();
                DeleteFileCall st = (DeleteFileCall) ((CallHolder) view).call;
                // A disabled view sends nothing. If the call has no listener set, the click is
                // also dropped.
                if (!v.isEnabled()) return;
                BaseControl.Listener adapter = st.listener;
                if (adapter != null) {
                    ((ControlPanel.ActionHandler) adapter).onAction(actionId, data);
                }
            }
        }
    }
}
