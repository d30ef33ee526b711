/*
 * Tracks an account's used bytes and its Drive storage quota as StateFlows, and persists the quota
 * usage and limit to AccountCache and preferences. setQuota stores a quota and clears the usage
 * baseline. recordSpaceUsed then publishes each reading and, for the same account, shifts the
 * published quota by the change since the first reading after setQuota. getQuota prefers the
 * in-memory quota and otherwise rebuilds one from persisted values, and clear resets the in-memory
 * state.
 */
package app.sync11

import android.content.Context
import app.data.AccountCache
import app.drive2.DriveStorageQuota
import app.language.AppPreferences
import app.sync9.SyncRepositoryFactory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex

/**
 * currentTimeMillis supplies updatedAtMillis for each usage reading.
 */
class SyncStorageUsageStore(
    private val fetchUsedBytes: suspend (Context, String) -> Long = { context, googleId ->
        SyncRepositoryFactory.createRepository(context, googleId).calculateUsedBytes()
    },
    private val currentTimeMillis: () -> Long = System::currentTimeMillis,
) {

    private val refreshMutex = Mutex()
    // Guards the quota fields and flows in setQuota, clear and runSynchronized.
    private val lock = Any()
    private val usageState = MutableStateFlow<AccountSpaceUsed?>(null)
    private val quotaState = MutableStateFlow<AccountStorageQuota?>(null)
    private var lastGoogleId: String? = null
    private var lastQuota: DriveStorageQuota? = null
    // Used bytes seen first after the quota was set; later values are applied as a delta to it.
    private var lastTimestamp: Long? = null

    val usageFlow: StateFlow<AccountSpaceUsed?> = usageState.asStateFlow()
    val quotaFlow: StateFlow<AccountStorageQuota?> = quotaState.asStateFlow()


    // Does not take lock itself; wrapping the call in runSynchronized orders it against setQuota
    // and clear.
    internal fun recordSpaceUsed(
            bytesUsed: Long,
            googleId: String,
    ) {
        val normalizedUsedBytes = bytesUsed.coerceAtLeast(0L)
        val timestamp = currentTimeMillis()

        // Usage is published for any account, even one with no quota set.
        usageState.value = AccountSpaceUsed(
                googleId = googleId,
                bytes = normalizedUsedBytes,
                updatedAtMillis = timestamp,
        )

        // Only readings for the account of the last setQuota adjust the quota; others stop here.
        if (googleId != lastGoogleId) {
            return
        }

        val quota = lastQuota ?: return
        val lastUsed = lastTimestamp

        // The first reading after setQuota becomes the baseline and leaves the quota unchanged.
        if (lastUsed == null) {
            lastTimestamp = normalizedUsedBytes
            return
        }

        // The delta is measured from the baseline and added to the original quota, not
        // accumulated. E.g. driveUsage 5000 with baseline 1000 and reading 1800 gives 5800, and a
        // later 1200 gives 5200. Results are floored at 0 and the limit is kept.
        val deltaUsed = normalizedUsedBytes - lastUsed
        val updatedDriveUsage = (quota.driveUsage + deltaUsed).coerceAtLeast(0L)
        val updatedQuotaUsage = (quota.quotaUsage + deltaUsed).coerceAtLeast(0L)

        quotaState.value = AccountStorageQuota(
                googleId = googleId,
                quota = DriveStorageQuota(
                        driveUsage = updatedDriveUsage,
                        quotaUsage = updatedQuotaUsage,
                        limit = quota.limit,
                )
        )
    }

    /** Runs [block] on this store under the lock that [setQuota] and [clear] take. */
    fun <T> runSynchronized(block: SyncStorageUsageStore.() -> T): T =
        synchronized(lock) { block() }

    // Persists quotaUsage and the limit before taking the lock, storing a null limit as -1 so
    // getQuota reads it back as no limit.
    fun setQuota(
            context: Context,
            googleId: String,
            quota: DriveStorageQuota,
    ) {
        val cache = AccountCache.getInstance(context.applicationContext)
        val quotaUsage = quota.quotaUsage
        val limit = quota.limit
        cache.cachedQuotaUsage = quotaUsage
        cache.cachedQuotaLimit = limit ?: -1L
        AppPreferences.getInstance(cache.context).putLong("l_cqu", quotaUsage)
        AppPreferences.getInstance(cache.context).putLong("l_cql", cache.cachedQuotaLimit!!)
        // Resetting the baseline makes the next recordSpaceUsed reading the new reference for this
        // quota.
        synchronized(lock) {
            lastGoogleId = googleId
            lastQuota = quota
            lastTimestamp = null
            quotaState.value = AccountStorageQuota(
                    googleId = googleId,
                    quota = quota
            )
        }
    }

    fun getQuota(
        context: Context,
        googleId: String,
    ): DriveStorageQuota? {
        // A published quota is returned only when it belongs to the requested account.
        quotaState.value?.let { quotaSettings ->
            if (quotaSettings.googleId == googleId) {
                return quotaSettings.quota
            }
        }
        // Persisted values are not keyed by account, so any account falls back to the values last
        // saved by setQuota.
        val cache = AccountCache.getInstance(context.applicationContext)
        // Load the cached values from preferences the first time they are needed.
        if (cache.cachedQuotaUsage == null) {
            cache.cachedQuotaUsage = AppPreferences.getInstance(cache.context).sharedPreferences.getLong("l_cqu", -1L)
        }
        val storedQuotaUsage = cache.cachedQuotaUsage!!
        if (cache.cachedQuotaLimit == null) {
            cache.cachedQuotaLimit = AppPreferences.getInstance(cache.context).sharedPreferences.getLong("l_cql", -1L)
        }
        val storedQuotaLimit = cache.cachedQuotaLimit!!
        // Missing usage (default -1) or a zero limit yields null, and a -1 limit becomes null.
        // E.g. usage 2048 with limit -1 gives DriveStorageQuota(2048, 2048, null); driveUsage
        // copies quotaUsage because only that value is persisted.
        if (storedQuotaUsage < 0L || storedQuotaLimit == 0L) return null
        return DriveStorageQuota(
                driveUsage = storedQuotaUsage,
                quotaUsage = storedQuotaUsage,
                limit = if (storedQuotaLimit > 0L) storedQuotaLimit else null,
            )
    }

    // In-memory state resets under lock, and the AccountCache call runs afterwards, outside it.
    fun clear(context: Context) {
        synchronized(lock) {
            usageState.value = null
            quotaState.value = null
            lastGoogleId = null
            lastQuota = null
            lastTimestamp = null
        }
        AccountCache.getInstance(context.applicationContext).clearSyncState()
    }
}
