/*
 * Click handler for the camera grid switch. It flips the stored grid setting, saves the new value
 * in preferences under pb_isgv, sets the switch to match, and asks the camera panel to update its
 * grid. A camera event, grid_on or grid_off, is logged unless the panel's current action type is a
 * retake.
 */
package app.click;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import analytics.EventLogger;

import app.data.AppSettings;
import app.language.AppPreferences;

import document.DocTypeMapper;

import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraPanelView;

public final class GridToggleListener implements View.OnClickListener {
    public final RotationPopup controller;
    public final SwitchCompat switchView;

    public GridToggleListener(RotationPopup controller, SwitchCompat switchView) {
        this.controller = controller;
        this.switchView = switchView;
    }

    public final void onClick(View view) {
        AppSettings.Factory factory = AppSettings.FACTORY;
        RotationPopup menu = controller;
        // The new value comes from the stored setting, not from the switch, so a stored true
        // always becomes false.
        boolean currentValue = factory.getInstance(menu.context).isGvEnabled();
        boolean newValue = !currentValue;
        AppSettings settings = factory.getInstance(menu.context);
        settings.setGvEnabled(newValue);
        AppPreferences.putBoolean(AppPreferences.Companion.get(settings.getContext()), "pb_isgv", newValue);
        switchView.setChecked(newValue);

        CameraViewRef callback = menu.callback;
        int defaultFlag = CameraPanelView.DEFAULT_VALUE;
        CameraPanelView view2 = (CameraPanelView) callback.value;
        view2.updateGridVisibility();

        document.ActionType docType = view2.getCurrentState().getActionType();
        if (!DocTypeMapper.isRetake(docType)) {
            String label = newValue ? "grid_on" : "grid_off";
            EventLogger.log("camera", label);
        }
    }
}
