/*
 * Opens the file list screen for the current document when an item is clicked, passing the
 * document id and the clicked position as intent extras and starting it for a result.
 */
package ai.document.actions;

import android.content.Intent;
import android.view.View;

import ai.file.model.AiDocument;
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiFileListActivity;

public final class ActivityClickListener implements View.OnClickListener {
    public final AiDocumentAdapter owner;
    public final int position;

    public ActivityClickListener(AiDocumentAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        AiDocumentActivity activity = this.owner.activity;
        AiDocument doc = activity.document;
        // With no document loaded, the click does nothing and no screen is opened.
        if (doc != null) {
            long id = doc.getDocId();
            Intent intent = new Intent(activity, (Class<?>) AiFileListActivity.class);
            intent.putExtra("el_adi", id);
            intent.putExtra("ei_afp", this.position);
            activity.startActivityForResult(intent, 114);
        }
    }
}
