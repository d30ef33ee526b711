package share

import app.clicklisteners.PageIndicatorBaseDialog

class ShowDialogTask(
    private val activity: BaseShareActivity,
    private val style: Int,
) : Runnable {

    /**
     * Created once and kept on the activity so onRangeChanged can update it.
     */
    override fun run() {
        activity.progressDialog  ?: run { activity.progressDialog = PageIndicatorBaseDialog() }
        activity.progressDialog?.showWithPages(activity.supportFragmentManager, style)
        activity.fragmentShown = true
    }
}
