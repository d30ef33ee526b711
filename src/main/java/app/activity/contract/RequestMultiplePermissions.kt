/*
 * Requests runtime permissions through the activity-result contract. getSynchronousResult answers
 * at once when the request is empty or every permission is already granted. Otherwise the Intent
 * from createIntent carries the permission names. parseResult then pairs the returned names with
 * their grant codes, giving a map from permission name to granted.
 */
package app.activity.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.activity.contract.ActivityResultContract.SyncResult

class RequestMultiplePermissions :
    ActivityResultContract<Array<String>, Map<String, Boolean>>() {

    override fun createIntent(context: Context, input: Array<String>): Intent {
        return Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
            .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input)
    }

    override fun getSynchronousResult(
        context: Context,
        input: Array<String>,
    ): SyncResult<Map<String, Boolean>>? {
        // An empty request needs no prompt, so it resolves at once to an empty map instead of
        // launching.
        if (input.isEmpty()) {
            return SyncResult(emptyMap())
        }

        val allGranted = input.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

        // Null means at least one permission is still missing and the request must be launched. A
        // partial map of the already-granted permissions is never returned here.
        return if (allGranted) {
            SyncResult(input.associateWith { true })
        } else {
            null
        }
    }

    override fun parseResult(
        intent: Intent?,
        resultCode: Int,
    ): Map<String, Boolean> {
        // A cancelled result, or one without data, gives an empty map. It does not give a map with
        // every permission marked as denied.
        if ((resultCode != Activity.RESULT_OK) || (intent == null)) {
            return emptyMap()
        }

        val permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")
        val results = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")

        if ((results == null) || (permissions == null)) {
            return emptyMap()
        }

        // zip stops at the shorter list. With names [A, B, C] and codes [GRANTED, DENIED], the
        // result is {A=true, B=false} and C is absent.
        val grantState = results.map { it == PackageManager.PERMISSION_GRANTED }
        return permissions.filterNotNull()
            .zip(grantState)
            .toMap()
    }

}
