package loading

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ProgressBar

/** A plain spinner while the home screen moves old documents in. */
class LoadingDialog(activity: Activity) : Dialog(activity) {
    init {
        setCancelable(false)
        setContentView(ProgressBar(activity).apply { isIndeterminate = true; visibility = View.VISIBLE })
    }
}
