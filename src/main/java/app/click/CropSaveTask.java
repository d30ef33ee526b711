/*
 * Runnable that opens the crop screen with request code 101, passing startTime, endTime and the
 * camera logic's document type, and then clears the logic's pending action.
 */
package app.click;

import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity;

public final class CropSaveTask implements Runnable {

    public final CameraActivityLogic task;
    public final long startTime;
    public final long endTime;

    public CropSaveTask(CameraActivityLogic task, long startTime, long endTime) {
        this.task = task;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public final void run() {
        int defaultFlag = CropActivity.DEFAULT_FLAG;
        CropActivity.Launcher.startWithIds(task.getActivity(), 101,
                startTime, endTime, task.getDocumentType());
        task.setPendingAction(null);
    }
}
