package dialogs

import android.app.Activity
import android.view.View

/** A screen's back arrow: acts like the back key of the screen given as target. */
class BackClickListener(private val target: Any, private val kind: Int) : View.OnClickListener, (View) -> Unit {
    override fun onClick(v: View) {
        (target as Activity).onBackPressed()
    }

    override fun invoke(v: View) = onClick(v)
}
