/*
 * Runnable that opens the crop screen for one AiFile, from the camera logic's activity with
 * request code 101, and then clears the logic's pending action.
 */
package app.click;

import ai.file.model.AiFile;

import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity;

public final class CropLoadTask implements Runnable {

    public final CameraActivityLogic task;
    public final AiFile result;

    public CropLoadTask(CameraActivityLogic task, AiFile result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public final void run() {
        int defaultFlag = CropActivity.DEFAULT_FLAG;
        CropActivity.Launcher.startWithPage(task.getActivity(), 101, result);
        task.setPendingAction(null);
    }
}
