/*
 * A long press on a row switches the list into selection mode with that row already selected, then
 * redraws the list and notifies the callbacks.
 */
package app.melbeno.sync;

import android.view.View;

import app.melbeno.listview.FolderActionListener;
import app.melbeno.listview.FolderSelection;

public final class SelectionLongClickListener implements View.OnLongClickListener {

  public final DocumentListAdapter adapter;
  public final FolderSelection.SelectionItem selection;

  public SelectionLongClickListener(
    DocumentListAdapter adapter,
    FolderSelection.SelectionItem selection
  ) {
    this.adapter = adapter;
    this.selection = selection;
  }

  @Override
  public boolean onLongClick(View v) {
    adapter.putSelectionMode(true);
    selection.selected = true;
    // Rebinds every row so that each one can show its selection state before the callbacks are
    // told.
    adapter.notifyDataSetChanged();
    ((FolderActionListener) adapter.callbacks).onSelectionChanged();
    // Returning true consumes the long press, so Android does not also deliver a normal click for
    // it.
    return true;
  }
}
