/*
 * Reports a plain click on a document view as onFileLongPress to the list callbacks, passing the
 * document bound when the listener was created.
 */
package app.melbeno.sync;

import ai.file.model.AiDocument;
import android.view.View;

import app.melbeno.listview.FolderActionListener;

public final class ItemMenuClickListener implements View.OnClickListener {

  public final DocumentListAdapter adapter;
  public final AiDocument item;

  public ItemMenuClickListener(
    DocumentListAdapter adapter,
    AiDocument item
  ) {
    this.adapter = adapter;
    this.item = item;
  }

  @Override
  public void onClick(View v) {
    ((FolderActionListener) adapter.callbacks).onFileLongPress(item);
  }
}
