/*
 * Click handler whose action number decides how the untyped target is cast. Action 0, for the
 * storage permission dialog, walks down a fixed list of screens, stops at the first one that
 * starts, and dismisses the dialog afterwards whatever happened. Actions 1 and 2 only dismiss a
 * feature sheet or a sort dialog. Any other number sends a debug type to an ad banner listener.
 */
package app.clicklisteners

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import app.format.FormatResultListener
import app.sync12.SortOptionsDialog
import app.ui.callback.FeatureBottomSheet
import app.util4.IntentUtils
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner
import java.util.Locale

class StorageSettingsClickListener(
    val target: Any,
    val actionId: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (actionId) {
            0 -> {
                (target as StoragePermissionDialog).run {
                    // The dialog's own activity is used for every launch and for the package
                    // manager lookups.
                    val activity = activity
                    //依次尝试打开存储相关的设置页面
                    if (!IntentUtils.startIntentSafely(
                            activity, Intent("android.os.storage.action.MANAGE_STORAGE")
                        )
                        && !IntentUtils.startIntentSafely(
                            activity, Intent("android.settings.STORAGE_MANAGER_SETTINGS")
                        )
                        && !IntentUtils.startIntentSafely(
                            activity, Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS)
                        )
                        //设置
                        && !IntentUtils.startIntentSafely(
                            activity, Intent(Settings.ACTION_SETTINGS)
                        )
                    ) {
                        // 打开文档树选择
                        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                        // The document tree picker asks for read, write and persistable grants on
                        // the tree the user picks.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
                        // If the picker cannot start, this app's own details page in system
                        // settings is tried next.
                        if (!IntentUtils.startIntentSafely(activity, intent)
                            //应用详情
                            && !IntentUtils.startIntentSafely(
                                activity, Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.packageName, null)
                                )
                            )
                        ) {
                            // Last resort: choose a package by score among the apps that handle
                            // ACTION_GET_CONTENT for any openable type.
                            var launched = false
                            try {
                                val intent = Intent(Intent.ACTION_GET_CONTENT)
                                intent.setType("*/*")
                                intent.addCategory(Intent.CATEGORY_OPENABLE)
                                val packageManager = activity.packageManager
                                //所有Activities
                                val allActivities = packageManager.queryIntentActivities(
                                    intent,
                                    PackageManager.MATCH_DEFAULT_ONLY
                                )
                                val packages = HashSet<String>()
                                //得分足够高的包名
                                var selectedPackage: String? = null
                                for (activity1 in allActivities) {
                                    val activityInfo = activity1.activityInfo ?: continue
                                    //package name
                                    val packageName = activityInfo.packageName
                                    // Packages with no name, or ones already scored through an
                                    // earlier activity, are skipped, so each package is scored
                                    // only on its first listed activity.
                                    if (packageName.isNullOrEmpty() || packages.contains(packageName)) {
                                        continue
                                    }
                                    packages.add(packageName)
                                    // Scoring works like this: +10 if the package name contains
                                    // "file", +10 if the activity class name does, +40 for a
                                    // system app, and -1 for a package starting with
                                    // "com.android". Non-system apps top out at 20, so only system
                                    // apps can reach 50. A system app with "file" in its package
                                    // name scores 50 and wins. With the "com.android" prefix it
                                    // scores 10+40-1 = 49 and also needs "file" in the activity
                                    // name (10+10+40-1 = 59).
                                    var i = 0
                                    if (packageName.lowercase(Locale.getDefault()).contains("file", false)) {
                                        i = 10
                                    }
                                    val itemName = activityInfo.name
                                    if (itemName != null) {
                                        if (itemName.lowercase(Locale.getDefault()).contains("file", false)) {
                                            i += 10
                                        }
                                    }
                                    //应用信息
                                    val applicationInfo = activityInfo.applicationInfo
                                    if (applicationInfo != null && (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0) {
                                        i += 40
                                    }
                                    //如果包名以组件前缀开头则减1
                                    if (packageName.startsWith("com.android", false)) {
                                        i--
                                    }
                                    // The first package to reach 50 is taken and the scan stops,
                                    // so later packages are never scored.
                                    if (i >= 50) {
                                        //如果得分大于等于50
                                        selectedPackage = packageName
                                        break
                                    }
                                }
                                // With no package chosen, nothing is launched and launched stays
                                // false.
                                if (!TextUtils.isEmpty(selectedPackage)
                                ) {
                                    val launchIntent = Intent(Intent.ACTION_MAIN)
                                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                                    //包名
                                    launchIntent.setPackage(selectedPackage)
                                    //Activities
                                    val packageActivities = packageManager.queryIntentActivities(
                                        launchIntent,
                                        0
                                    )
                                    //launch
                                    val first = packageActivities.firstOrNull()
                                    if (first != null) {
                                        val launchInfo = first.activityInfo
                                        if (launchInfo != null) {
                                            launchIntent.setClassName(launchInfo.packageName, launchInfo.name)
                                            activity.resultListener = FormatResultListener()
                                            activity.resultLauncher.launch(launchIntent)
                                            //已启动
                                            launched = true
                                        }
                                    }
                                }
                            } catch (ignored: Throwable) {
                            }
                            if (!launched) {
                                // If nothing else started, the home screen is opened with
                                // CLEAR_TOP.
                                val intent = Intent(Intent.ACTION_MAIN)
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                intent.addCategory(Intent.CATEGORY_HOME)
                                IntentUtils.startIntentSafely(activity, intent)
                            }
                        }
                    }
                    //关闭对话框
                    dismiss()
                }
            }
            1 -> {
                (target as FeatureBottomSheet).dismiss()
            }
            2 -> {
                (target as SortOptionsDialog).dismiss()
            }
            else -> {
                (target as AdManagerBanner).apply {
                    listener?.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_PREMIUM_REMOVE_DIALOG_SINGLE_PAGE)
                }
            }
        }
    }
}
