/*
 * Builds a feedback email from the caller's text plus a device summary and starts a send intent
 * for it. sendFeedbackEmailWithDefaults only picks the subject and adds no attachments.
 * sendFeedbackEmail attaches the caller's Uris and any crash log, then aims the intent at the
 * first of two mail packages found. Most steps catch and print or log their own failures.
 */
package app.util4

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import app.log.ErrorLogger
import app.log.LogFileHelper
import pdf.scanner.scannerapp.free.pdfscanner.R
import java.io.File
import java.util.TimeZone

internal fun sendFeedbackEmailWithDefaults(activity: Activity,
                                           content: String,
                                           hashCode: Int) {
    // Bit 8 picks the subject: with 8, 8 and 8 is nonzero, so the subject is empty and the default
    // app-name title is used; with 4 the subject is apk.
    sendFeedbackEmail(activity, content, null, if (hashCode and 8 != 0) "" else "apk")
}

/**
 * 发邮件
 *
 * @param attachUris 文件
 * @param feedbackTitle 邮箱标题，为空时使用带应用名的默认标题
 */
internal fun sendFeedbackEmail(
    context: Activity,
    content: String,
    attachUris: java.util.ArrayList<Uri>?,
    feedbackTitle: String
) {
    val sb = StringBuilder(content).append("\n\n\n")

    // Stays empty when config.properties is missing, fails to load or has no version key;
    // otherwise versionName 2.1 and version 7 give v2.17.
    var ver = ""
    try {
        val properties = java.util.Properties()
        val input = context.assets.open("config.properties")
        input.use { properties.load(it) }
        if (properties.containsKey("version")) {
            ver = "v" + context.packageManager.getPackageInfo(context.packageName, 0).versionName +
                    properties.getProperty("version")
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }

    sb.append("(App " + ver)
        .append(", Model " + Build.BRAND + " " + Build.MODEL)
        .append(", OS v" + Build.VERSION.RELEASE)
        .append(", Screen " + context.resources.displayMetrics.widthPixels.toString() + "x" + context.resources.displayMetrics.heightPixels)
        .append(", " + context.resources.configuration.locales[0].let { locale -> "${locale.language}_${locale.country}" })
        .append(", " + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT))
        .append(")")

    try {
        val emailTitle = if (feedbackTitle.isEmpty())
                context.getString(R.string.s_err_feedback_head,
                    context.getString(R.string.app_name))
            else feedbackTitle

        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        intent.type = "application/octet-stream" //The MIME data type filter
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@contact.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, emailTitle)
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString())

        val list = arrayListOf<Uri>()
        attachUris?.let { list.addAll(it) }

        // A failed trim is printed and does not stop the send.
        try {
            LogFileHelper.trimLogFile(context)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // Shared through FileProvider under the authority packageName.provider, which has to match
        // a provider the app declares.
        val crashFile = File(LogFileHelper.getCrashDirectory(context).toString(), "crash.log")
        if (crashFile.exists()) list.add(FileProvider.getUriForFile(context,
            context.application.packageName + ".provider", crashFile))

        if (list.isNotEmpty()) intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list)

        // getPackageInfo throws when a package is absent, which is logged and turned into null;
        // with neither package found, the intent names no package and the system picks the
        // handler.
        var gmailAppInfo: PackageInfo?
        gmailAppInfo = try {
            context.packageManager.getPackageInfo("com.google.android.gm", PackageManager.GET_UNINSTALLED_PACKAGES)
        } catch (e: Throwable) {
            ErrorLogger.logError("auistsi", e)
            null
        }
        if (gmailAppInfo != null) {
            intent.setPackage("com.google.android.gm")
        } else {
            gmailAppInfo = try {
                context.packageManager.getPackageInfo("com.android.email", PackageManager.GET_UNINSTALLED_PACKAGES)
            } catch (e: Throwable) {
                ErrorLogger.logError("auistsi", e)
                null
            }
            if (gmailAppInfo != null) intent.setPackage("com.android.email")
        }

        // The outcome comes back to the activity's onActivityResult with request code 651;
        // failures such as no app for the intent are printed.
        context.startActivityForResult(intent, 651)
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}
