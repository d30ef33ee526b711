package app.melbeno.ui

import ai.file.model.AiDocument
import android.view.View

/** The share button of a document found by the search: opens the share sheet for it. */
class DocumentShareClickListener(
    private val adapter: SearchResultAdapter,
    private val document: AiDocument
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.activity.actionSheet.setDocument(document)
    }
}
