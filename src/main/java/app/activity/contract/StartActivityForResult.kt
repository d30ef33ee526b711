/*
 * Launches the caller's Intent unchanged. Whatever comes back, the returned Intent (possibly null)
 * and the result code, is passed into a new a_2.
 */
package app.activity.contract

import android.content.Context
import android.content.Intent
import g.a_2

class StartActivityForResult :
    ActivityResultContract<Intent, a_2>() {

    override fun createIntent(context: Context, input: Intent): Intent {
        return input
    }

    override fun parseResult(
        intent: Intent?,
        resultCode: Int,
    ): a_2 {
        return a_2(intent, resultCode)
    }
}
