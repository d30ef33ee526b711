/*
 * Decides whether saving a newly created document counts as a tracked camera take, and records
 * each take. The decision needs an in-memory flag plus two stored settings, plFiav2 and icCount.
 * recordCameraTake sets the flag and raises the stored count. Until it has run in the current
 * process, both checks return false.
 */
package app.util4

import android.content.Context
import app.data.AppSettings
import app.language.AppPreferences
import app.ui2.BaseActivity
import document.ActionType

object CameraTakeHelper {
    /**
     * Starts false in each process and is set only by recordCameraTake.
     */
    var ic: Boolean = false

    fun canSaveNewFile(ctx:Context,type: ActionType?): Boolean {
        return if (ic && (type == ActionType.CREATE_NEW)) {
            val settings = AppSettings.instance(ctx)
            // A null plFiav2 counts as 29, so a missing value takes this branch, which needs
            // icCount to be exactly 1.
            if(((settings.plFiav2 ?: 29L) >= 29) && settings.icCount == 1 ) {
                true
            } else {
                false
            }
        } else {
            false
        }
    }

    fun canSaveCameraTake(ctx:Context,cameraTakeType: ActionType): Boolean {
        return if (ic && (cameraTakeType == ActionType.CREATE_NEW)) {
            // With plFiav2 at 29 or more, or null, icCount must be 2; otherwise it must be 1. For
            // example, plFiav2 = 20 with icCount = 1 gives true.
            if((AppSettings.instance(ctx).plFiav2 ?: 29L) >= 29) {
                if(AppSettings.instance(ctx).icCount == 2) {
                    true
                } else {
                    false
                }
            } else {
                if(AppSettings.instance(ctx).icCount == 1) {
                    true
                } else {
                    false
                }
            }
        } else {
            false
        }
    }

    fun  recordCameraTake(ctx:BaseActivity) {
        var ic = AppSettings.instance(ctx).icCount
        // The count climbs 0, 1, 2, 3 and then stays put, and each new value is also written under
        // pi_ic_cc.
        if (ic <= 2) {
            val settings = AppSettings.instance(ctx)
            settings.icCount = ic + 1
            AppPreferences.forContext(settings.context).putInt2("pi_ic_cc", ic + 1, false)
        }

        // Set on every call, even once the count has stopped rising.
        this.ic = true
    }
}
