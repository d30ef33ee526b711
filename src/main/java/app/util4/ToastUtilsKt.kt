/*
 * Top-level Context and Activity helpers: custom-layout toasts, dp-to-pixel conversion, a
 * right-to-left check, an update analytics key builder, intents for the store listing and the PDF
 * picker, and decimal formatting. Every toast inflates its own layout and sets its offset from a
 * dimension resource. Only showLimitedToast keeps its toast in currentToast and cancels the
 * previous one, so repeated calls to it replace each other on screen. The other toasts are shown
 * independently and can stack.
 */
package app.util4

import android.app.Activity
import pdf.scanner.scannerapp.free.pdfscanner.R
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.net.toUri
import app.upgrade.UpdateConfig
import install.AppInstallChecker
import java.text.DecimalFormat

/**
 * Written only by showLimitedToast, which cancels the toast held here before showing the next one.
 */
var currentToast: Toast? = null


fun Context.dpToPx(dp: Float): Int {
    // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 +
    // 0.5 = 28.
    return (dp * resources.displayMetrics.density + 0.5f).toInt()
}

fun isPdfEditorInstalled(activity: Activity): Boolean {
    return try {
        AppInstallChecker.isAppInstalled(activity, "pdf.reader.pdfviewer.pdfeditor")
    } catch (e: Exception) {
        // Any exception from the check is treated as not installed.
        false
    }
}


fun Context.isRtl(): Boolean {
    return resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
}

fun buildUpdateEventKey(config: UpdateConfig, source: String): String {
    // Any language other than exactly "en" maps to "other", and any triggerType other than 1 maps
    // to "setting".
    val language = if (config.language == "en") "en" else "other"
    val timeSource = if (config.triggerType == 1) "auto" else "setting"

    // For group A, source "home", versionCode 120, language en and an automatic trigger give
    // newversion_home_120_en_auto. Any other group gives majorupdate_home_auto.
    return if (config.abGroup == "A") {
        "newversion_${source}_${config.versionCode}_$language" + "_" + timeSource
    } else {
        "majorupdate_${source}_$timeSource"
    }
}

fun Context.showDefaultToast() {
    val inflater =
        LayoutInflater.from(this).inflate(R.layout.toast_layout_base, null)
    inflater.findViewById<TextView>(R.id.toastBaseText).text =
        resources.getString(R.string.toast_hold_ad_load)
    Toast(this).apply {
        view = inflater
        duration = Toast.LENGTH_SHORT
        setGravity(Gravity.TOP, 0, resources.getDimensionPixelSize(R.dimen.size_128dp))
        show()
    }
}
fun Context.showLimitedToast(text: String) {
    // Cancels first, so at most one toast from this function stays on screen.
    currentToast?.cancel()

    val inflater = LayoutInflater.from(this)
    val view = inflater.inflate(R.layout.toast_layout, null)
    val toastText = view.findViewById<TextView>(R.id.toastBaseText)
    toastText.text = text

    // The text may use at most 80% of the screen width minus the icon, its margin and the padding
    val maxWidth = (resources.displayMetrics.widthPixels * 0.8f).toInt()
    val iconWidth = view.findViewById<View>(R.id.toastIcon).layoutParams.width
    val textLp = toastText.layoutParams as? ViewGroup.MarginLayoutParams
    val margins = textLp?.marginStart ?: 0

    // On a 1080 px wide screen the limit is 864. With a 48 px icon, an 8 px margin and 16 px
    // padding on each side, the text gets 776 px. coerceAtLeast(1) keeps the width positive on
    // very narrow screens.
    val textMaxWidth = (maxWidth - iconWidth - margins - view.paddingStart - view.paddingEnd).coerceAtLeast(1)

    toastText.maxWidth = textMaxWidth

    val constraintLp = toastText.layoutParams as? ConstraintLayout.LayoutParams
    // In a ConstraintLayout a match-constraint width is capped by matchConstraintMaxWidth, so the
    // limit is set here as well when the text uses those params.
    constraintLp?.matchConstraintMaxWidth = textMaxWidth

    currentToast = Toast(this).apply {
        this.view = view
        duration = Toast.LENGTH_SHORT
        setGravity(Gravity.TOP, 0, (resources.getDimensionPixelSize(R.dimen.size_128dp)))
        show()
    }
}
fun showStorageLocationToast(activity: Activity) {
    val inflater = LayoutInflater.from(activity)
    val view = inflater.inflate(R.layout.toast_layout_default, null)
    view.findViewById<TextView>(R.id.toastBaseText).text =
        activity.resources.getString(R.string.toast_storage_loc_is) + "/Storage/${Environment.DIRECTORY_DOCUMENTS}/Any Scanner/"
    val toast = Toast(activity)
    toast.view = view
    toast.duration = Toast.LENGTH_SHORT
    toast.setGravity(Gravity.TOP, 0, activity.resources.getDimensionPixelSize(R.dimen.size_128dp))
    toast.show()
}
fun Context.showToast(msg: String) {
    val inflater = LayoutInflater.from(this).inflate(R.layout.toast_layout_base, null)
    inflater.findViewById<TextView>(R.id.toastBaseText).text = msg

    Toast(this).apply {
        view = inflater
        duration = Toast.LENGTH_SHORT
        setGravity(Gravity.TOP, 0, (resources.getDimensionPixelSize(R.dimen.size_128dp)) )
        show()
    }
}

fun Context.showToastByFlag(flag: Int) {
    // Only bit 0 is read: flag 3 shows select_document and flag 2 shows action_scan.
    val isSwap = (flag and 1) != 0
    val inflater = LayoutInflater.from(this).inflate(R.layout.toast_layout_base, null)
    val textView = inflater.findViewById<TextView>(R.id.toastBaseText)

    textView.text = resources.getString(
        if (isSwap) R.string.select_document else R.string.action_scan
    )

    Toast(this).apply {
        view = inflater
        duration = Toast.LENGTH_SHORT
        setGravity(Gravity.TOP, 0, (resources.getDimensionPixelSize(R.dimen.size_128dp)) )
        show()
    }
}
fun Context.showSelectionToast(selected: Int) {

    val inflater =
        LayoutInflater.from(this).inflate(R.layout.toast_layout, null)

    // selected 1 picks the one-image string with "1"; any other value, 0 included, picks the
    // two-image string with "2".
    inflater.findViewById<TextView>(R.id.toastBaseText).text =
        resources.getString(
            if (selected == 1)
                R.string.toast_select_one_image_to_share
            else
                R.string.toast_select_two_images_to_share,
            if (selected == 1) "1" else "2"
        )

    val toast = Toast(this)
    toast.view = inflater
    toast.duration = Toast.LENGTH_SHORT
    // Anchored from the bottom, unlike the other toasts here, which use Gravity.TOP.
    toast.setGravity(
        Gravity.BOTTOM,0,
        (resources.getDimensionPixelSize(R.dimen.size_214dp))
    )
    toast.show()
}

fun Context.openStoreListing(source: String) {

    // The referrer value is percent-encoded so it arrives as a single parameter, with source
    // appended as the utm_content value.
    val url =
        "https://play.google.com/store/apps/details?id=pdf.reader.pdfviewer.pdfeditor" +
                "&referrer=utm_source%3DDocScanner%26utm_medium%3Dsetting_bottom%26utm_content%3D$source"

    try {
        // Cố gắng mở Play Store app
        val intent = Intent(Intent.ACTION_VIEW, url.toUri()).apply {
            // Tying the intent to the store app's package makes startActivity throw when that app
            // is absent, which sends control to the fallback below.
            setPackage("com.android.vending")
        }
        startActivity(intent)
    } catch (e: Exception) {
        e.printStackTrace()
        try {
            // Nếu Play Store app bị lỗi, mở trình duyệt web
            val intent = Intent(Intent.ACTION_VIEW, url.toUri()).apply {
                // NEW_TASK lets this start even when the receiver is not an Activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

fun Activity.openScanFolderPicker() {
    try {
        // The initial location is a folder under Documents on primary storage, with %2f encoding
        // the path separator.
        val externalDocsUri = Uri.parse(
            "content://com.android.externalstorage.documents/document/primary:" +
                    "${Environment.DIRECTORY_DOCUMENTS}%2fAny Scanner"
        )

        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "application/pdf"
            // This key is the platform's DocumentsContract.EXTRA_INITIAL_URI value.
            putExtra("android.provider.extra.INITIAL_URI", externalDocsUri)
        }

        // The pick comes back to this activity's onActivityResult under request code 4972, which
        // the handler must match.
        startActivityForResult(intent, 4972)

    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * The patterns give fixed decimals with DecimalFormat's default half-even rounding, so 2.5f with 0
 * decimals gives "2". Any other count, such as 3 or a negative number, falls back to
 * Float.toString, so 1.25f gives "1.25".
 */
fun formatDecimal(value: Float, numDecimals: Int): String = if (numDecimals == 0) {
    DecimalFormat("0").format(value)
} else if (numDecimals == 1) {
    DecimalFormat("0.0").format(value)
} else if (numDecimals == 2) {
    DecimalFormat("0.00").format(value)
} else {
    value.toString()
}

/** The same toast in the (flag, context) form its callers use. */
fun showToastByFlag(flag: Int, context: Context) = context.showToastByFlag(flag)

/** Tells that the text went to the clipboard. */
fun showCopiedToast(context: Context) = context.showToast(context.getString(R.string.text_copied))
