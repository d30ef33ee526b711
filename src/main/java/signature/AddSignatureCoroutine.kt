/*
 * Saves a drawn signature. An empty pad just finishes the activity. Otherwise a dialog is shown
 * while the bitmap is built and stored on Dispatchers.Default, and after that the caller sets
 * RESULT_OK, dismisses the dialog and finishes.
 */
package signature

import android.app.Activity
import app.data.FileDataRepo
import app.data.addSignPicCoroutine
import dialogs.WidthLimitedDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.AddSignatureActivity

/** 添加签名：签名为空时直接关闭；否则显示对话框，在后台保存签名图片后返回结果并关闭. */
suspend fun CoroutineScope.addSignatureCoroutine(activity: AddSignatureActivity) {
    if (activity.signaturePad.isEmpty || activity.signaturePad.points.isEmpty()) {
        activity.finish()
        return
    }
    if (activity.widthLimitedDialog == null) {
        activity.widthLimitedDialog =
            WidthLimitedDialogFragment()
    }
    activity.widthLimitedDialog?.let {
        it.showDialog(activity.supportFragmentManager)
    }

    val launchJob = launch(Dispatchers.Default) {
        val repo = FileDataRepo.getInstance(activity)
        // If the call with true throws, the bitmap from the property getter is used instead, so a
        // signature is still saved.
        val bitmap = try {
            activity.signaturePad.getTransparentSignatureBitmap(true)
        } catch (e: Exception) {
            activity.signaturePad.transparentSignatureBitmap
        }
        addSignPicCoroutine(activity, bitmap)
    }
    // join suspends until the save ends, so the result is set and the activity finishes only after
    // the image is stored.
    launchJob.join()
    activity.setResult(Activity.RESULT_OK)
    activity.widthLimitedDialog?.dismissAllowingStateLoss()
    activity.finish()
}
