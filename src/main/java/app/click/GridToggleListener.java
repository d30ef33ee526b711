package app.click;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import analytics.EventLogger;

import app.data.AppSettings;
import app.language.AppPreferences;

import document.DocTypeMapper;

import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraPanelView;

public final class GridToggleListener implements View.OnClickListener {
    public final CameraMoreMenu controller;
    public final SwitchCompat switchView;

    public GridToggleListener(CameraMoreMenu controller, SwitchCompat switchView) {
        this.controller = controller;
        this.switchView = switchView;
    }

    /**
     * Flips the grid setting, saves it under "pb_isgv" and syncs the switch, then redraws the
     * panel's grid lines.
     */
    public final void onClick(View view) {
        AppSettings.Factory factory = AppSettings.FACTORY;
        CameraMoreMenu menu = controller;
        // The value read here decides the new state. The second getInstance call is only used to
        // write it.
        boolean currentValue = factory.getInstance(menu.context).isGvEnabled();
        boolean newValue = !currentValue;
        AppSettings settings = factory.getInstance(menu.context);
        settings.gvEnabled = newValue;
        AppPreferences.putBoolean(AppPreferences.Companion.get(settings.context), "pb_isgv", newValue);
        switchView.setChecked(newValue);

        PanelCallback callback = menu.callback;
        int defaultFlag = CameraPanelView.DEFAULT_FLAG;
        CameraPanelView view2 = (CameraPanelView) callback.panel;
        view2.updateGridLines();

        int docType = view2.captureConfig.docType;
        // Retake captures log no grid_on or grid_off event.
        if (!DocTypeMapper.isRetake(docType)) {
            String label = newValue ? "grid_on" : "grid_off";
            EventLogger.log("camera", label);
        }
    }
}
