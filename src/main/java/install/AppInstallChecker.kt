/*
 * Checks whether a package is installed by asking the package manager for its info and treating
 * the not-found exception as absent.
 */
package install

import android.content.Context
import android.content.pm.PackageManager

object AppInstallChecker {

    /** Whether a package of that name is installed. */
    @JvmStatic
    fun isAppInstalled(context: Context, packageName: String): Boolean =
        try {
            // Flags 0 asks for no extra info; only whether the lookup throws matters.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
}
