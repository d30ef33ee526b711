package app.format

import androidx.activity.result.ActivityResult
import app.ads2.BaseStatusBarActivity

/**
 * A result nobody reads: the screens started this way (the file manager opened from the storage
 * dialog, other settings screens) report nothing back.
 */
class FormatResultListener : BaseStatusBarActivity.ResultListener {
    override fun onResult(result: ActivityResult) {}
}
