/*
 * Click handler for the spirit level switch, with the same steps as the grid switch: flip the
 * stored setting, save it under pb_issl, update the switch, and have the camera panel refresh its
 * level display.
 */
package app.click;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import analytics.EventLogger;

import app.data.AppSettings;
import app.language.AppPreferences;

import document.DocTypeMapper;

import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraPanelView;

public final class SpiritLevelToggleListener implements View.OnClickListener {
    public final RotationPopup controller;
    public final SwitchCompat switchView;

    public SpiritLevelToggleListener(RotationPopup controller, SwitchCompat switchView) {
        this.controller = controller;
        this.switchView = switchView;
    }

    public final void onClick(View it) {
        AppSettings.Factory factory = AppSettings.FACTORY;
        RotationPopup menu = controller;
        // The stored setting, not the switch state, decides the new value, so the setting and the
        // switch are brought back into step on each click.
        boolean currentValue = factory.getInstance(menu.context).isSlEnabled();
        boolean newValue = !currentValue;
        AppSettings settings = factory.getInstance(menu.context);
        settings.setSlEnabled(newValue);
        AppPreferences.putBoolean(AppPreferences.Companion.get(settings.getContext()), "pb_issl", newValue);
        switchView.setChecked(newValue);

        CameraViewRef callback = menu.callback;
        int defaultFlag = CameraPanelView.DEFAULT_VALUE;
        CameraPanelView view = (CameraPanelView) callback.value;
        view.updateLevelVisibility();

        document.ActionType docType = view.getCurrentState().getActionType();
        boolean isRetake = DocTypeMapper.isRetake(docType);
        // Clicks during a retake are not logged. Otherwise spirit_level_on or spirit_level_off is
        // sent as a camera event.
        if (!isRetake) {
            String label = newValue ? "spirit_level_on" : "spirit_level_off";
            EventLogger.log("camera", label);
        }
    }
}
