/*
 * Groups action names into immediate remote delete actions and deferred remote delete actions.
 */
package app.remote

object RemoteOperations {

    val deleteActions = listOf(
        "delete_remote_folder",
        "delete_remote_document",
        "publish_document_page_delete"
    )

    val deferredDeleteActions = listOf(
        "deferred_remote_delete_folder",
        "deferred_remote_delete_document"
    )
}
