/*
 * Sends an i_2 request inside an Intent that has the intent-sender action and extra, so the
 * launcher gets the request object itself. The returned Intent (possibly null) and the result code
 * are passed into a new a_2.
 */
package app.activity.contract

import android.content.Context
import android.content.Intent
import g.a_2
import g.i_2

class StartIntentSenderForResult : ActivityResultContract<i_2, a_2>() {

    override fun createIntent(context: Context, input: i_2): Intent {
        return Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
            .putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", input)
    }

    override fun parseResult(
        intent: Intent?,
        resultCode: Int,
    ): a_2 = a_2(intent, resultCode)
}
