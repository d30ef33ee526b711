/*
 * Maps the two options of a document popup onto the host for one document: option one deletes it
 * and option two opens the move screen for it.
 */
package app.melbeno.listview

import ai.document.actions.AiDocumentPopup
import ai.file.model.AiDocument

class FileActionHandler(
    private val host: MelbeNoListViewInterface,
    private val file: AiDocument
) : AiDocumentPopup.PopupActionListener {

    override fun onOptionOne() {
        host.deleteAiDocument(file)
    }

    override fun onOptionTwo() {
        host.openMoveAiDocument(file);
    }
}
