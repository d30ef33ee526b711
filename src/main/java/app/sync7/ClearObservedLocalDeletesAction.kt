package app.sync7

class ClearObservedLocalDeletesAction(
    private val manager: LocalRecordManager,
    private val observedLocal: LinkedHashMap<String, *>,
    private val observedRemote: LinkedHashMap<String, *>,
    private val observedOther: LinkedHashMap<String, *>,
) {
    /**
     * The maps go to named levels: observedLocal to folders, observedRemote to docs, observedOther
     * to resources.
     */
    suspend fun execute() {
        manager.localOnlyDeletionRepo.recordAllLevels(
            userId = manager.googleId,
            folderPaths = observedLocal,
            docKeys = observedRemote,
            resourceKeys = observedOther,
        )
    }
}
