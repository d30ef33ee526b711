package app.sync

/** Passes a policy to [SyncManager.connectivityChannel]; [immediate] selects the method used. */
class PolicyPublisher(private val immediate: Boolean) : (SyncRunPolicy) -> Unit {
    override fun invoke(policy: SyncRunPolicy) {
        val channel = SyncManager.connectivityChannel
        // The choice between sendNow and send is fixed per instance.
        if (immediate) {
            channel.sendNow(policy)
        } else {
            channel.send(policy)
        }
    }
}
