package ui.home

import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import consent.PolicyLauncher
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.term.TermOfUseActivity

/** The tools tab's "settings" button: the terms of use. */
fun startUserTermsActivity(activity: FragmentActivity) {
    activity.startActivity(Intent(activity, TermOfUseActivity::class.java))
}

/** The tools tab's "about" button: the privacy policy page. */
fun startPrivacyActivity(activity: FragmentActivity) {
    PolicyLauncher.openPolicy(ContextCompat.getColor(activity, R.color.welcome_policy_color), activity)
}

