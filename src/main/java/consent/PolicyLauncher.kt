/*
 * Opens the policy screen by starting PolicyActivity with a url made of PrivacyPolicy.url plus a
 * language query from the current locale, along with the caller's color, a support address, the
 * title and a fixed dark flag of false, then logs the launch.
 */
package consent

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import logging.Log2
import pdf.scanner.scannerapp.free.pdfscanner.R
import policy.PrivacyPolicy
import ltd.sd.common.core.activity.PolicyActivity

/** 跳转用户协议. */
object PolicyLauncher {

    /**
     * 跳转用户协议界面.
     */
    fun openPolicy(color: Int, context: Context) {
        val title = context.getString(R.string.dialog_policy_title)
        val intent = Intent(context, PolicyActivity::class.java)
        var langParam = ""
        val locale = context.resources.configuration.locale
        // Country is appended only when the locale has one: language zh with country CN gives
        // ?lang=zh_CN, fr alone gives ?lang=fr, and with no language the url has no query.
        if (locale != null && !TextUtils.isEmpty(locale.language)) {
            langParam =
                if (!TextUtils.isEmpty(locale.country)) "?lang=" + locale.language + "_" + locale.country else "?lang=" + locale.language
        }
        intent.putExtra(
            "url",
            PrivacyPolicy.url + langParam
        )
        intent.putExtra("color", color)
        intent.putExtra("email", "support@app.example")
        intent.putExtra("title", title)
        intent.putExtra("dark", false)
        context.startActivity(intent)
        Log2.getInstance().d("Consent: open Policy Activity")
    }
}
