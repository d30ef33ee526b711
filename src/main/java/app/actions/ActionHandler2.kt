/*
 * Bundles several unrelated callbacks into one function object: caseIndex picks which branch
 * invoke runs, owner is cast to the host that branch expects, and the argument is cast to that
 * branch's input type. A mismatched owner or argument throws ClassCastException at the cast. Most
 * branches act only for their side effects and return Unit. Case 1 returns the network gate's
 * answer, and case 3 returns whatever Hd_2.a returns. The sign-in branch hands its work to
 * handleSignInSuccess on the activity's lifecycle scope, so those suspend steps run after invoke
 * has returned.
 */
package app.actions

import android.content.Context
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.inmobi.ads.InMobiNative
import com.inmobi.media.Hd_2
import app.melbeno.sync.HomeFragment
import app.sync.SyncRunPolicy
import app.sync.network.DriveStatus
import app.sync.network.NetworkGate
import app.util4.AnalyticsLogger
import document.AiDocumentType
import app.auth.DriveAuthHelper
import filtertype.FilterType2
import kotlinx.coroutines.launch
import analytics.EventLogger
import ui.home.HomeToolsFragment
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity
import pdf.scanner.scannerapp.free.pdfscanner.home.setting.SettingPDFActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.RemoveAdActivity
import java.util.Collections

/**
 * Any caseIndex outside 0 to 6 falls through to the text-tool branch, so the else branch is not
 * reserved for a single index.
 */
class ActionHandler2(val owner: Any, val caseIndex: Int) :
    Function1<Any?, Any?> {
    /**
     * Always selects case 0, the sign-in branch, with the SyncHomeActivity as owner.
     */
    constructor(activity: SyncHomeActivity, l: Long) : this(activity as Any, 0)

    override fun invoke(value: Any?): Any? {
        return when (caseIndex) {
            0 -> {
                val account = value as GoogleSignInAccount
                val activity = owner as SyncHomeActivity
                // The signing-in flag is cleared and the UI refreshed before any async work, so
                // the login UI leaves its in-progress state even when later steps return early.
                activity.isSigningIn = false
                activity.updateLoginUi()
                // The account counts as having Drive access only if every required scope is among
                // the granted ones; copying grantedScopes into a HashSet makes containsAll a hash
                // lookup.
                val requiredScopes = HashSet<Scope>()
                Collections.addAll(requiredScopes, DriveAuthHelper.driveScope)
                val hasDriveScope = HashSet(account.grantedScopes).containsAll(requiredScopes)
                val name = account.email
                // A null or blank email becomes null, so an email of "  " is passed on as no
                // account name rather than as whitespace.
                val accountName = if (name != null && !name.isBlank()) name else null
                // launch returns at once, so invoke yields Unit before the network check and
                // authorization in handleSignInSuccess run.
                activity.lifecycleScope.launch {
                    handleSignInSuccess(activity, hasDriveScope, account, accountName)
                }
                Unit
            }

            1 -> {
                val activePolicy = value as SyncRunPolicy
                // The gate's result is returned directly as this branch's value; owner must be a
                // Context.
                NetworkGate.isAllowedByPolicy(
                    owner as Context,
                    activePolicy,
                    DriveStatus.NETWORK_CALLBACK
                )
            }

            2 -> {
                val firstType = value as FilterType2
                val activity = owner as FilterActivity
                // The same first type becomes both the active and the default filter before the
                // thumbnail adapter selects it; a null adapter skips only that last step.
                activity.activeFilter = firstType
                activity.defaultFilterType = firstType
                activity.thumbnailAdapter?.selectFilterType(firstType, true)
                Unit
            }

            3 -> {
                Hd_2.a(owner as Hd_2, value as InMobiNative)
            }

            4 -> {
                // The cast only checks that the argument is a non-null View; the view itself is
                // not used.
                value as View
                val fragment = owner as HomeFragment
                // Menus are dismissed before the import starts, and the click is logged last.
                fragment.dismissMenus()
                fragment.startImport()
                EventLogger.log("home", "import_click")
                Unit
            }

            5 -> {
                // The nullable cast accepts a null click argument here, unlike the non-null casts
                // in cases 4 and else.
                value as View?
                (owner as RemoveAdActivity).onBackPressed()
                Unit
            }

            6 -> {
                value as View?
                (owner as SettingPDFActivity).finish()
                Unit
            }

            else -> {
                value as View
                AnalyticsLogger.logTools("tools_click_text")
                val tool = AiDocumentType.TEXT
                val fragment = owner as HomeToolsFragment
                val hostActivity = fragment.activity
                // The tool opens only when the fragment is attached to a MainActivity; the ad
                // check below runs in every case.
                if (hostActivity != null && hostActivity is MainActivity) {
                    fragment.launchPdfTool(tool)
                }
                fragment.showAdIfReady()
                Unit
            }
        }
    }
}
