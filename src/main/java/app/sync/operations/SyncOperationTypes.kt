package app.sync.operations

/** The operation_type values of sync_operation rows that RemoteOperations resets and reads back. */
object SyncOperationTypes {
    val deleteActions: List<String> =
        listOf("delete_remote_folder", "delete_remote_document", "publish_document_page_delete")

    val deferredDeleteActions: List<String> =
        listOf("deferred_remote_delete_folder", "deferred_remote_delete_document")
}
