package pdf.scanner.scannerapp.free.pdfscanner.process.feedback;

import android.content.DialogInterface;
import android.content.Intent;

import analytics.EventLogger;
import app.data.AppSettings;
import pdf.scanner.scannerapp.free.pdfscanner.produce.feedback.FeedbackActivity;

/**
 * 扫描中断反馈
 */
public final class ScanProcessBreakFeedbackActivity
  extends FeedbackActivity
{
  @Override
  public void onFeedbackTypeSelected(int feedbackType)
  {
    // Nothing to handle for the selected type here.
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Only this request code logs the event; the base FeedbackActivity shows the success dialog.
    if (requestCode == 651)
    {
      int breakStage = AppSettings.get(this).getSpBitmapTarget();
      String stage;
      // Stage 1 logs as crop and 2 as filter. Any other value, including 0, logs as the OCR result
      // stage.
      switch (breakStage)
      {
      default: 
        stage = "ocr result";
        break;
      case 1: 
        stage = "crop";
        break;
      case 2: 
        stage = "filter";
      }
      String log = "中断问询反馈成功_" + stage;
      EventLogger.logEvent("扫描中断问询", log);
    }
  }
  
  /**
   * Any dismissed dialog reporting here ends the activity.
   */
  @Override
  public void onDismiss(DialogInterface dialogInterface)
  {
    finish();
  }
}
