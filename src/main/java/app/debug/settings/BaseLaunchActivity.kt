/*
 * Runs startup steps before the base activity's own onCreate, which is called last. It calls the
 * subclass's setupApp, turns AdmobConfig off, writes server settings into ServerOrderConfig
 * preferences and clears any stored app version code. It may start DownloadService, requires a
 * nonzero build_time resource and may show a stored update prompt, depending on a postpone
 * counter.
 */
package app.debug.settings

import pdf.scanner.scannerapp.free.pdfscanner.R
import android.content.Intent
import android.os.Build
import android.os.Bundle
import app.admob.AdmobConfig
import app.errors.ErrorReporter
import remoteconfig.ServerOrderConfig
import app.ui2.BaseActivity
import app.update.UpdateNotifier
import app.utils.AppInstallChecker
import app.utils.ServerUrlInitializer
import ltd.sd.common.core.service.DownloadService
import org.json.JSONObject

abstract class BaseLaunchActivity : BaseActivity() {
    abstract fun setupApp()

    override fun onCreate(savedInstanceState: Bundle?) {
        setupApp()
        val ctx = applicationContext
        AdmobConfig.enabled = false
        try {
            if (!ServerOrderConfig.getPreferences(ctx).contains("server_url")) {
                ServerUrlInitializer.initialize(ctx)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        ServerOrderConfig.getPreferences(ctx).edit().putString("server_url", "https://127.0.0.1").apply()
        ServerOrderConfig.getPreferences(ctx).edit().putInt("request_version", 2).apply()
        ServerOrderConfig.getPreferences(ctx).edit().putString("extends_request_data", null).apply()

        // Set when a nonzero version code was stored; it forces the service start below whatever
        // the elapsed time.
        var versionReset = false
        try {
            val old = ServerOrderConfig.getPreferences(ctx).getInt("app_version_code", 0)
            if (old != 0) {
                ServerOrderConfig.getPreferences(ctx).edit().putInt("app_version_code", 0).apply()
                versionReset = true
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        try {
            val now = System.currentTimeMillis()
            val last = ServerOrderConfig.getPreferences(ctx).getLong("last_post_time", 0L)
            // Days are turned into milliseconds: the default of 5 gives 432,000,000 ms.
            val interval = (ServerOrderConfig.getPreferences(ctx).getInt("update_interval", 5).toLong() * 86400000L)
            // With last_post_time still 0, the current time is far past 0 plus the interval, so a
            // first run always starts the service.
            if (now - (last + interval) > 0L || versionReset) {
                ctx.startService(Intent(ctx, DownloadService::class.java))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This throws before super.onCreate, so the launch fails whenever the resource is 0.
        if (ctx.resources.getInteger(R.integer.build_time) == 0) {
            throw IllegalArgumentException("Please set build_time in app build.gradle.")
        }
        // The stored update prompt is shown when the postpone count is 0 or 6; otherwise the count advances
        val count = ServerOrderConfig.getPreferences(this).getInt("update_later_count", 0)
        if (count == 0 || count == 6) {
            val infoCode = ServerOrderConfig.getPreferences(this).getString("updateinfoCode", "")
            // A missing or empty stored string skips parsing entirely.
            if (infoCode != null && infoCode != "") {
                try {
                    val info = JSONObject(infoCode)
                    // Bad JSON or a missing field throws inside this try and is passed to
                    // ErrorReporter instead of stopping the launch.
                    if (Build.VERSION.SDK_INT >= 30 || !AppInstallChecker.isInstalled(this, info.getString("package"))) {
                        val type = info.getInt("type")
                        if (type == 1 || type == 3) {
                            val version = info.getInt("update_ver")
                            // The prompt is shown only when update_ver is higher than the stored
                            // update_version, which defaults to 0.
                            if (version > ServerOrderConfig.getPreferences(this).getInt("update_version", 0)) {
                                val marketUrl = info.optString("url_market")
                                val title = info.optString("title")
                                val message = info.optString("info")
                                UpdateNotifier.show(this, marketUrl, title, message, version)
                            }
                        }
                    }
                } catch (th: Throwable) {
                    ErrorReporter.report(th)
                }
            }
        } else if (count < 7) {
            ServerOrderConfig.getPreferences(this).edit().putInt("update_later_count", count + 1).apply()
        }
        super.onCreate(savedInstanceState)
    }
}
