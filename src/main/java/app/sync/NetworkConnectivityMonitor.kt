package app.sync

/** The network category the sync runtime last saw for the signed-in account; sign-out deletes it. */
class NetworkConnectivityMonitor {
    @Volatile
    var category: String? = null

    fun deleteCategory() {
        category = null
    }
}
