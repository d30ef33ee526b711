/*
 * Runs the sync account screen. initData reads the launch extras, binds views and buttons,
 * subscribes to sync and account-unavailable updates and starts UI sync. Sign-in goes from
 * startSignIn to the Google sign-in screen, then onActivityResult, onSignInResult and its success
 * and failure listeners; a Drive authorization result returns through onActivityResult to
 * onDriveAuthorizationResult, which verifies the account and commits it. isSigningIn, syncing and
 * lastState are the shared state: changes to them are followed by updateLoginUi or
 * renderSyncState, and isBusy combines them.
 */
package pdf.scanner.scannerapp.free.pdfscanner.drive

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import app.actions.AccountUnavailableSubscriber
import app.actions.FeatureFlags
import app.actions.ActionHandler
import app.actions.ActionHandler2
import app.actions.InitialLoginSync
import app.actions.SignOutAccountAction
import app.actions.SuccessCallback
import app.actions.SyncFailureListener
import app.actions.SyncStateSubscriber
import app.actions.TaskHandler
import app.ads2.BaseStatusBarActivity
import app.auth.DriveAuthHelper
import app.data.AccountCache
import app.drive.dialog.LocalStorageFullPresenter
import app.drive.dialog.SyncLogoutDialog
import app.ellelor.CaseFunction
import app.sync.SyncManager
import app.sync.SyncRunPolicy
import app.sync11.Sync3AccountUnavailableSignal
import app.sync11.SyncUiState
import app.ui.handlers.ClickHandler
import app.util4.AnalyticsLogger
import app.util4.setDefaultThrottledClickListener
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * Sync home: Google sign-in and Drive authorization, the signed-in account with its sync state,
 * and the entries to backup, restore, manual sync and sign-out.
 */
class SyncHomeActivity : BaseStatusBarActivity(), SyncLogoutDialog.Callback {

    /**
     * Builds the launch intent; the extras written here are the ones initData reads back.
     */
    companion object Launcher {
        const val DEFAULT_INDEX = 0
        const val DEFAULT_TAB = 0
        const val REQUEST_SIGN_IN = 1001

        const val EXTRA_LOG_SOURCE = "extra_log_source"
        const val EXTRA_FORCE_AUTHORIZATION = "extra_force_authorization"
        const val EXTRA_HOST_ACCOUNT_ID = "extra_host_account_id"

        /** [source] names the entry for analytics; [requireFreshDriveAuthorization] asks for Drive access again. */
        @JvmStatic
        fun start(
            context: Context,
            source: String = "signal",
            requireFreshDriveAuthorization: Boolean = false,
            hostAccountId: String? = null,
        ) {
            val intent = Intent(context, SyncHomeActivity::class.java)
            intent.putExtra(EXTRA_LOG_SOURCE, source)
            intent.putExtra(EXTRA_FORCE_AUTHORIZATION, requireFreshDriveAuthorization)
            hostAccountId?.let { intent.putExtra(EXTRA_HOST_ACCOUNT_ID, it) }
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // startActivity throws.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * Same as start but never passes a host account id.
         */
        @JvmStatic
        fun launch(context: Context, source: String, requireFreshDriveAuthorization: Boolean) =
            start(context, source, requireFreshDriveAuthorization)
    }

    /**
     * Fallback when the source extra is missing; start itself defaults the extra to "signal". Both
     * logSource and logAction end up in event names such as "sync_log_ok_home_login_Y".
     */
    var logSource = "home"
    var logAction = "login"
    var forceAuthorization = false
    var hostAccountId: String? = null

    // Kept while Drive authorization is pending, so the account can be committed afterwards.
    var pendingAccountName: String? = null
    var pendingAccountId: String? = null

    /**
     * Blocks a second startSignIn while one is running and disables the login button. Network
     * errors, failed verification, commit and the Drive result clear it.
     */
    var isSigningIn = false
    /**
     * Local flag from setSyncing; isSyncing also counts lastState.isRunning.
     */
    private var syncing = false
    /**
     * Last rendered state, drawn again by setSyncing and onPopupOptionSelected without a new
     * update.
     */
    private var lastState = SyncUiState()
    var displayMode = 1
    var currentTab = DEFAULT_TAB

    lateinit var tvEmail: AppCompatTextView
    lateinit var tvSyncState: AppCompatTextView
    lateinit var tvSpaceUsed: AppCompatTextView
    lateinit var groupLogin: View
    lateinit var groupAccount: View

    /**
     * The flow is created on first access, not when the activity is built.
     */
    val sync3UiState: Flow<SyncUiState> by lazy { SyncManager.connectivityChannel.uiState(this) }

    private val storageFullPresenter: LocalStorageFullPresenter by lazy { LocalStorageFullPresenter(this) }

    override fun getLayoutId() = R.layout.activity_sync_home

    override fun initViews() {}

    override fun initData() {
        // Extras are read before anything else, so the later calls in initData see the launch
        // values.
        logSource = intent.getStringExtra(EXTRA_LOG_SOURCE) ?: logSource
        forceAuthorization = intent.getBooleanExtra(EXTRA_FORCE_AUTHORIZATION, false)
        hostAccountId = intent.getStringExtra(EXTRA_HOST_ACCOUNT_ID)

        // The lateinit views must be assigned before updateLoginUi below, or reading them throws
        // UninitializedPropertyAccessException.
        tvEmail = findViewById(R.id.tv_sync_email)
        tvSyncState = findViewById(R.id.tv_sync_state)
        tvSpaceUsed = findViewById(R.id.tv_space_used)
        groupLogin = findViewById(R.id.group_sync_login)
        groupAccount = findViewById(R.id.group_sync_account)

        findViewById<View>(R.id.action_back).setDefaultThrottledClickListener { onBackPressed() }
        findViewById<View>(R.id.action_sync_login).setDefaultThrottledClickListener { startSignIn() }
        findViewById<View>(R.id.action_sync_now).setDefaultThrottledClickListener(ActionHandler(this, 0))
        findViewById<View>(R.id.action_sync_backup).setDefaultThrottledClickListener { ClickHandler(this, 1).invoke(it) }
        findViewById<View>(R.id.action_sync_restore).setDefaultThrottledClickListener(TaskHandler(this, 0))
        findViewById<View>(R.id.action_sync_logout).setDefaultThrottledClickListener(CaseFunction(this, 2))

        updateLoginUi()
        storageFullPresenter.bind()
        // Each subscriber gets its own coroutine, so neither waits for the other, and both are
        // cancelled when the activity is destroyed.
        lifecycleScope.launch { SyncStateSubscriber(this@SyncHomeActivity).subscribe() }
        lifecycleScope.launch { AccountUnavailableSubscriber(this@SyncHomeActivity).subscribe() }
        SyncManager.startUiSync(this)
        // With the default source this logs "sync_home_show_home".
        AnalyticsLogger.logSync("sync_home_show_$logSource")
        // A forced authorization starts the sign-in at once, so Drive access is asked for again.
        if (forceAuthorization) startSignIn()
    }

    fun startSignIn() {
        if (isSigningIn) return
        // No cached email gives "login", otherwise "relogin".
        logAction = if (AccountCache.getInstance(this).getEmail().isNullOrEmpty()) "login" else "relogin"
        isSigningIn = true
        // Disables the login button before the sign-in screen opens.
        updateLoginUi()
        // The id is requested because verifyDriveAccount later rejects an account without one.
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestId()
            .build()
        val signInIntent = GoogleSignIn.getClient(this, options).signInIntent
        try {
            @Suppress("DEPRECATION")
            startActivityForResult(signInIntent, REQUEST_SIGN_IN)
        } catch (e: ActivityNotFoundException) {
            // No sign-in screen on this device: the sign-in intent is answered as it is.
            onSignInResult(signInIntent)
        }
    }

    /**
     * Only the sign-in and Drive authorization request codes are handled; other codes only reach
     * super.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_SIGN_IN -> onSignInResult(data)
            DriveAuthHelper.REQUEST_AUTHORIZE_DRIVE -> onDriveAuthorizationResult()
        }
    }

    private fun onSignInResult(data: Intent?) {
        // The time the result arrived is handed to both listeners.
        val startedAt = SystemClock.elapsedRealtime()
        GoogleSignIn.getSignedInAccountFromIntent(data)
            .addOnSuccessListener(SuccessCallback(ActionHandler2(this, startedAt)))
            .addOnFailureListener(SyncFailureListener(this, startedAt))
    }

    /** After Drive access was granted, the account kept while authorizing is committed. */
    private fun onDriveAuthorizationResult() {
        // Cleared first, so the early return below also leaves the login button enabled.
        isSigningIn = false
        val account = GoogleSignIn.getLastSignedInAccount(this)
        if (account == null || !DriveAuthHelper.hasDriveScope(account)) {
            updateLoginUi()
            return
        }
        // Values kept from before authorization win; otherwise the account's own email and id are
        // used.
        val name = pendingAccountName ?: account.email
        val id = pendingAccountId ?: account.id
        forceAuthorization = false
        lifecycleScope.launch {
            // Commit runs only when verification passes, and the event is logged only when commit
            // returns true, e.g. "sync_log_ok_signal_relogin_Y".
            if (verifyDriveAccount(account) && commitAuthorizedDriveAccount(name, id)) {
                AnalyticsLogger.logSync("sync_log_ok_" + logSource + "_" + logAction + "_Y")
            }
        }
    }

    /**
     * Keeps the login button disabled while the Drive consent step is open.
     */
    fun onAuthorizationPending() {
        isSigningIn = true
        updateLoginUi()
    }

    fun isNetworkConnected(): Boolean {
        // A missing service or no active network gives false. Only the INTERNET capability is
        // checked.
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun showNetworkError() {
        isSigningIn = false
        updateLoginUi()
        FeatureFlags.showToast(getString(R.string.common_network_disconnected))
    }

    /** The signed-in account must carry an id and hold the Drive scope. */
    fun verifyDriveAccount(account: GoogleSignInAccount): Boolean {
        // On a blank id or missing Drive scope, the sign-in state is reset and a toast is shown
        // before returning false.
        if (!account.id.isNullOrBlank() && DriveAuthHelper.hasDriveScope(account)) return true
        isSigningIn = false
        updateLoginUi()
        FeatureFlags.showToast(getString(R.string.network_fail_tip))
        return false
    }

    /**
     * Saves the authorized account through the sync engine; on success the pending names are
     * dropped and the first sync of this login starts.
     */
    suspend fun commitAuthorizedDriveAccount(accountName: String?, googleId: String?): Boolean {
        // Blank input returns false without touching the pending fields or isSigningIn.
        if (accountName.isNullOrBlank() || googleId.isNullOrBlank()) return false
        val committed = SyncManager.checkRemoteAccount(this, accountName, googleId)
        // The pending values are dropped whether or not the engine accepted the account.
        pendingAccountName = null
        pendingAccountId = null
        isSigningIn = false
        updateLoginUi()
        if (committed) {
            // The first sync runs in its own coroutine, so this method returns without waiting for
            // it.
            lifecycleScope.launch { InitialLoginSync(this@SyncHomeActivity).run() }
        }
        return committed
    }

    fun buildSyncPolicy(): SyncRunPolicy = SyncRunPolicy.defaultPolicy()

    fun setSyncing(running: Boolean) {
        syncing = running
        renderSyncState(lastState)
    }

    /**
     * True if either the local flag or the last rendered state says a sync is running.
     */
    fun isSyncing(): Boolean = syncing || lastState.isRunning

    fun isBusy(): Boolean = isSigningIn || isSyncing()

    /** Shows the sign-in button without an account, else the account part. */
    fun updateLoginUi() {
        // The shown email comes from the account cache, while signed-in below is decided by
        // DriveAuthHelper.
        val email = AccountCache.getInstance(this).getEmail()
        // Signed in while the saved Drive account is still the signed-in Google account.
        val signedIn = DriveAuthHelper.getActiveAccountName(this) != null
        groupLogin.visibility = if (signedIn) View.GONE else View.VISIBLE
        groupAccount.visibility = if (signedIn) View.VISIBLE else View.GONE
        findViewById<View>(R.id.action_sync_login).isEnabled = !isSigningIn
        setAccountEmail(email)
    }

    fun setAccountEmail(email: String?) {
        tvEmail.text = email.orEmpty()
    }

    fun renderSyncState(state: SyncUiState) {
        lastState = state
        // First match wins. Busy beats storage full, which beats a blocked network; with storage
        // full and the network blocked, only the storage text shows. With none of these the text
        // is empty.
        tvSyncState.text = when {
            isSyncing() -> getString(R.string.sync_busy_notice)
            state.driveStorageFull -> getString(R.string.drive_storage_full_backup_blocked)
            !state.networkAllowed -> getString(R.string.drive_network_blocked_backup)
            else -> ""
        }
    }

    /** The pair holds the space used on Drive and the space available. */
    fun showPair(pair: Pair<*, *>) {
        // For example, ("1 GB", "15 GB") shows "1 GB / 15 GB", ("1 GB", null) shows "1 GB", and
        // (null, null) shows "".
        tvSpaceUsed.text = if (pair.second == null) "${pair.first ?: ""}" else "${pair.first ?: ""} / ${pair.second}"
    }

    fun onPopupOptionSelected(mode: Int) {
        displayMode = mode
        renderSyncState(lastState)
    }

    fun selectTab(index: Int) {
        currentTab = index
    }

    fun finishSyncActivities(signal: Sync3AccountUnavailableSignal) {
        // The package-qualified name calls the package-level function rather than this
        // one-argument member.
        pdf.scanner.scannerapp.free.pdfscanner.drive.finishSyncActivities(this, signal)
    }

    /**
     * After sign-out, the login part is redrawn and the sync text is rendered from a default
     * state.
     */
    override fun onLogout() {
        lifecycleScope.launch {
            SignOutAccountAction(this@SyncHomeActivity) {
                updateLoginUi()
                renderSyncState(SyncUiState())
            }.signOut()
        }
    }
}
