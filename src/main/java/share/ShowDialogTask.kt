package share

import progress.ProgressDialog

class ShowDialogTask(
    private val activity: BaseShareActivity,
    private val style: Int,
) : Runnable {

    /**
     * Created once and kept on the activity so onRestoreProgress can update it.
     */
    override fun run() {
        activity.progressDialog  ?: run { activity.progressDialog = ProgressDialog() }
        activity.progressDialog?.showWithPages(activity.supportFragmentManager, style)
        activity.fragmentShown = true
    }
}
