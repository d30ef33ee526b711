/*
 * Runs one UMP consent request per call. requestConsentInfoUpdate refreshes the status, and only
 * when a form is available is it loaded and kept in consentForm. Each outcome (loaded,
 * unavailable, load error, update error) ends in one call on the listener passed in. A single
 * shared instance comes from getInstance.
 */
package consent

import android.app.Activity
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import logging.Log2

/**
 * Asks UMP whether ad consent is needed and loads the consent form when one is available. The
 * screen shows the loaded form itself ([consentForm]) and reports back through [listener].
 */
class ConsentManager {

    var consentInformation: ConsentInformation? = null
    var consentForm: ConsentForm? = null
    var listener: ConsentListener? = null

    fun requestConsent(activity: Activity, listener: ConsentListener) {
        // Each request replaces the listener, so callbacks still pending from an earlier request
        // report to the newest one.
        this.listener = listener
        val information = UserMessagingPlatform.getConsentInformation(activity)
        consentInformation = information
        val params = ConsentRequestParameters.Builder().build()
        val appContext = activity.applicationContext
        // Both callbacks arrive later; nothing is loaded until the status update succeeds.
        information.requestConsentInfoUpdate(activity, params, {
            if (information.isConsentFormAvailable) {
                // The form is loaded with the application context, not the activity.
                UserMessagingPlatform.loadConsentForm(appContext, { form ->
                    consentForm = form
                    this.listener?.onFormLoaded()
                }, { error ->
                    this.listener?.onFailed("loadConsentForm error " + error.errorCode + " " + error.message)
                })
            } else {
                this.listener?.onFailed("consent form not available")
            }
        }, { error ->
            Log2.log("Consent: update failed " + error.message)
            this.listener?.onFailed("requestConsentInfoUpdate error " + error.errorCode + " " + error.message)
        })
    }

    companion object {
        @JvmField
        @Volatile
        var instance: ConsentManager? = null

        @JvmStatic
        fun getInstance(): ConsentManager =
            instance ?: synchronized(this) {
                // Checked again under the lock so two racing threads end up with one instance.
                instance ?: ConsentManager().also { instance = it }
            }
    }
}
