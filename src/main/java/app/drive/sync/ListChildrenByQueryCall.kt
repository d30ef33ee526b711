/*
 * Runs one page of a Drive file listing for the query, asking for up to 1000 items and only the
 * requested fields.
 */
package app.drive.sync

import com.google.api.services.drive.Drive

private class ListChildrenByQueryCall(
    private val drive: Drive,
    private val query: String,
    private val fields: String,
    private val tokenRef: kotlin.jvm.internal.Ref.ObjectRef<String?>
) {
    fun execute(): com.google.api.services.drive.model.FileList {
        val list = drive.files().list()
            .setSpaces("drive")
            .setQ(query)
            .setFields(fields)
            .setPageSize(1000)
        // A null token asks for the first page; otherwise the listing resumes from that token.
        if (tokenRef.element != null) {
            list.pageToken = tokenRef.element
        }
        return list.execute()
    }
}
