package app.sync7

class ClearObservedRemoteDeletesAction(
    private val manager: LocalRecordManager,
    private val observedLocal: LinkedHashMap<String, *>,
    private val observedRemote: LinkedHashMap<String, *>,
    private val observedOther: LinkedHashMap<String, *>,
) {
    /**
     * Same level order as the local-deletes action, but queued through operationRepo, without the
     * mutex.
     */
    suspend fun execute() {
        manager.operationRepo.enqueueDeletes(
            userId = manager.googleId,
            folders = observedLocal,
            docs = observedRemote,
            resources = observedOther,
        )
    }
}
