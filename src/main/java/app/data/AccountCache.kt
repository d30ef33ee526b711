/*
 * Caches account and backup settings from AppPreferences in nullable fields. Each getter reads its
 * key only while its field is null, and then serves the field. setDisabled and setDiarEnabled
 * write both the field and the preferences. The lastUploadTime, autoRestoreCache and
 * autoBackupEnabled setters change only the field. saveAccount stores the email and id, and wipes
 * sync-state keys when either one changed. The clear methods remove keys with commit and then null
 * the matching fields, so the next getter reads the preferences again. getInstance hands out one
 * instance per process, built on the application context.
 */
package app.data

import android.content.Context
import app.language.AppPreferences

class AccountCache(val context: Context) {
    // Debug account sheet (app.debug.ui.DebugSettingsView): "debug_iosu" and "debug_isut", read once.
    var debugIosu: Boolean? = null
    var debugIsut: Int? = null
    @Volatile private var cachedDiarEnabled: Boolean? = null
    private var cachedDisabled: Boolean? = null
    private var cachedDisabledInit: Boolean? = null
    /**
     * Filled only through the lastUploadTime setter and reset by clearSyncTimestamp. No getter
     * here reads "l_lsut" into it.
     */
    private var cachedSyncTimestamp: Long? = null
    internal var cachedQuotaUsage: Long? = null
    internal var cachedQuotaLimit: Long? = null
    private var cachedEmail: String? = null
    internal var cachedId: String? = null
    private var cachedSyncState: Int? = null
    private var cachedLoaded: Boolean? = null
    private var cachedCount: Int? = null
    @Volatile private var cachedBslEnabled: Boolean? = null
    @Volatile private var cachedRslEnabled: Boolean? = null

    /** Last upload time ("l_lsut") still kept in preferences, until it moves to the account row. */
    var lastUploadTime: Long?
        get() = cachedSyncTimestamp
        set(value) {
            // Only the cache changes here; the "l_lsut" preference is left as it is.
            cachedSyncTimestamp = value
        }

    fun getEmail(): String? {
        // This is filled on first call and kept until saveAccount overwrites it. Removing "s_dae"
        // elsewhere does not refresh it.
        if (cachedEmail == null) cachedEmail = AppPreferences.getInstance(context).getString("s_dae", "")
        return cachedEmail
    }

    fun getId(): String? {
        if (cachedId == null) cachedId = AppPreferences.getInstance(context).getString("s_dai", "")
        return cachedId
    }

    fun getSyncState(): Int {
        if (cachedSyncState == null) cachedSyncState = AppPreferences.getInstance(context).prefs.getInt("i_snt", 1)
        val state = cachedSyncState!!
        // A stored 1 returns 1, a stored 2 or 3 returns 3, and any other value returns 1. For
        // example, a stored 2 gives 3, and a missing key gives the default 1.
        return if (state == 1) 1 else when (state) { 2, 3 -> 3; else -> 1 }
    }

    /** Cached auto-restore flag ("b_diar"); the switch writes it here and to the preferences. */
    var autoRestoreCache: Boolean?
        get() = cachedDiarEnabled
        set(value) { cachedDiarEnabled = value }

    fun isDiarEnabled(): Boolean {
        // If "b_diar" was never written this reads true. It reads false only after an explicit
        // false is stored.
        if (cachedDiarEnabled == null) cachedDiarEnabled = AppPreferences.getInstance(context).prefs.getBoolean("b_diar", true)
        return cachedDiarEnabled!!
    }

    fun isBslEnabled(): Boolean {
        // A missing key reads false. No setter here changes this field, so it keeps its first read
        // for the life of the process.
        if (cachedBslEnabled == null) cachedBslEnabled = AppPreferences.getInstance(context).prefs.getBoolean("b_bsl_124", false)
        return cachedBslEnabled!!
    }

    fun isDisabled(): Boolean {
        // A missing "b_dis" reads true. clearDisableFlags brings it back to that default on the
        // next call.
        if (cachedDisabled == null) cachedDisabled = AppPreferences.getInstance(context).prefs.getBoolean("b_dis", true)
        return cachedDisabled!!
    }

    fun isDisabledInit(): Boolean {
        if (cachedDisabledInit == null) cachedDisabledInit = AppPreferences.getInstance(context).prefs.getBoolean("b_disi", true)
        return cachedDisabledInit!!
    }

    /** Cached automatic-backup choice ("b_disi"); its callers write the preference themselves. */
    var autoBackupEnabled: Boolean
        get() = isDisabledInit()
        set(value) {
            // The getter goes to preferences only while the field is null. After this setter runs,
            // the stored preference is not consulted again until clearDisableFlags nulls the
            // field.
            cachedDisabledInit = value
        }

    /** Cloud backup on or off ("b_dis"). */
    fun setDisabled(value: Boolean) {
        cachedDisabled = value
        // The field is set before apply so a getter called right away sees the new value, while
        // the disk write finishes in the background.
        AppPreferences.getInstance(context).prefs.edit().putBoolean("b_dis", value).apply()
    }

    /** Automatic restore on or off ("b_diar"). */
    fun setDiarEnabled(value: Boolean) {
        cachedDiarEnabled = value
        AppPreferences.getInstance(context).prefs.edit().putBoolean("b_diar", value).apply()
    }

    /** Backup is on ("b_dis", read by isDisabled). */
    fun isBackupEnabled(): Boolean = isDisabled()

    /** A sync run is going on now (the home's sync icon then opens the sync home instead of the enable prompt). */
    fun isSyncStarted(): Boolean = app.sync.SyncManager.activeJob?.isActive == true

    /** Backup is on and runs automatically after local edits ("b_dis" and "b_disi"). */
    fun isSyncEnabled(): Boolean = sync.isSyncEnabled(isDisabled(), isDisabledInit())

    fun isRslEnabled(): Boolean {
        if (cachedRslEnabled == null) cachedRslEnabled = AppPreferences.getInstance(context).prefs.getBoolean("b_rsl_124", false)
        return cachedRslEnabled!!
    }

    fun saveAccount(email: String, id: String) {
        // Both sides are compared with null treated as "". This call may load the old values from
        // preferences first. For example, the same email with a new id makes changed true.
        val changed = (getEmail() ?: "") != email || (getId() ?: "") != id
        cachedEmail = email
        cachedId = id
        AppPreferences.getInstance(context).prefs.edit()
            .putString("s_dae", email)
            .putString("s_dai", id)
            .apply()
        // Runs after the new account is saved. The quota and sync keys of the previous account are
        // dropped only when the account really changed.
        if (changed) clearSyncState()
    }

    fun clearDisableFlags() {
        // commit writes synchronously before the fields are nulled. The next getters then read the
        // defaults: true for "b_dis", "b_disi" and "b_diar", and 1 for "i_snt".
        AppPreferences.getInstance(context).prefs.edit()
            .remove("b_dis")
            .remove("b_disi")
            .remove("b_diar")
            .remove("i_snt")
            .commit()
        cachedDisabled = null
        cachedDisabledInit = null
        cachedDiarEnabled = null
        cachedSyncState = null
    }

    fun clearSyncState() {
        // Of the keys removed here, only the two quota values are cached fields. Those are reset
        // so their next readers do not see the old account's numbers.
        AppPreferences.getInstance(context).prefs.edit()
            .remove("l_dsu")
            .remove("s_csu")
            .remove("s_cst")
            .remove("l_cqu")
            .remove("l_cql")
            .commit()
        cachedQuotaUsage = null
        cachedQuotaLimit = null
    }

    fun clearSyncTimestamp() {
        cachedSyncTimestamp = null
        AppPreferences.getInstance(context).prefs.edit().remove("l_lsut").commit()
    }

    companion object {
        @Volatile private var instance: AccountCache? = null
        /**
         * Double-checked locking on the volatile instance lets only one AccountCache be built. The
         * application context is kept, so the singleton does not hold on to a caller's Activity.
         */
        fun getInstance(context: Context): AccountCache =
            instance ?: synchronized(this) {
                instance ?: AccountCache(context.applicationContext).also { instance = it }
            }
    }
}
