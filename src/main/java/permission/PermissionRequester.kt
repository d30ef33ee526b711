package permission

import android.app.Activity
import app.permission.MediaPermissions

object PermissionRequester {

    /** Asks for storage access when it is missing; true while the system prompt is up. */
    @JvmStatic
    fun requestStorage(activity: Activity, requestCode: Int): Boolean =
        !MediaPermissions.hasStorageAccess(activity) &&
            MediaPermissions.requestStorageAndCheck(activity, requestCode, false) == 1
}
