package consent

import android.content.Context
import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError
import logging.Log2

/** Reports the closing of the consent form to the manager's listener. */
class ConsentFormDismissHandler(private val manager: ConsentManager, private val context: Context) :
    ConsentForm.OnConsentFormDismissedListener {
    override fun onConsentFormDismissed(formError: FormError?) {
        Log2.log("Consent: form dismissed " + formError?.message)
        manager.listener?.onFormDismissed(formError?.errorCode ?: 0)
    }
}
