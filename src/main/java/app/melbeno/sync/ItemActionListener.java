/*
 * Forwards a click on a folder row to the list callbacks as onFolderSelected, with the folder
 * bound when the listener was made; the callbacks must implement FolderActionListener or the cast
 * fails.
 */
package app.melbeno.sync;

import ai.file.model.MelbeNo;
import android.view.View;

import app.melbeno.listview.FolderActionListener;

public final class ItemActionListener implements View.OnClickListener {

  public final DocumentListAdapter adapter;
  public final MelbeNo item;

  public ItemActionListener(
    DocumentListAdapter adapter,
    MelbeNo item
  ) {
    this.adapter = adapter;
    this.item = item;
  }

  @Override
  public void onClick(View v) {
    ((FolderActionListener) adapter.callbacks).onFolderSelected(item);
  }
}
