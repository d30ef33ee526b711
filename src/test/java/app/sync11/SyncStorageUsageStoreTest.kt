package app.sync11

import app.drive2.DriveStorageQuota
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Used-space readings move the Drive quota of the account it was set for by their change. */
@RunWith(RobolectricTestRunner::class)
class SyncStorageUsageStoreTest {
    @Test
    fun readingsAfterTheBaselineShiftTheQuotaOfTheSameAccountOnly() {
        val context = RuntimeEnvironment.getApplication()
        val store = SyncStorageUsageStore(fetchUsedBytes = { _, _ -> 0L })
        store.setQuota(context, "g1", DriveStorageQuota(2000, 2000, 10000))
        store.runSynchronized { recordSpaceUsed(1000, "g1") }
        store.runSynchronized { recordSpaceUsed(1500, "g1") }
        store.runSynchronized { recordSpaceUsed(9000, "g2") }

        assertEquals(DriveStorageQuota(2500, 2500, 10000), store.getQuota(context, "g1"))
        assertEquals(9000L, store.usageFlow.value!!.bytes)
        // Another account falls back to the cached values.
        assertEquals(DriveStorageQuota(2000, 2000, 10000), store.getQuota(context, "g2"))
    }
}
