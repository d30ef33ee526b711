/*
 * Toggles one row's selection when it is clicked, keeps that row's checkbox in step, and then
 * tells the list callbacks whether every item is now selected. The holder must be a
 * DocumentViewHolder and the callbacks a FolderActionListener, otherwise the casts fail.
 */
package app.melbeno.sync;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.melbeno.listview.FolderActionListener;
import app.melbeno.listview.FolderSelection;

public final class CheckToggleListener implements View.OnClickListener {

  public final FolderSelection.SelectionItem selection;
  public final RecyclerView.ViewHolder holder;

  public final DocumentListAdapter adapter;

  public CheckToggleListener(
    FolderSelection.SelectionItem selection,
    RecyclerView.ViewHolder holder,
    DocumentListAdapter adapter
  ) {
    this.selection = selection;
    this.holder = holder;
    this.adapter = adapter;
  }

  @Override
  public void onClick(View v) {
    // The flag is flipped first so that the checkbox set below shows the new value.
    selection.selected = !selection.selected;
    ((DocumentListAdapter.DocumentViewHolder) holder).selectBox.setChecked(selection.selected);
    ((FolderActionListener) adapter.callbacks).onSelectAllChanged(adapter.isAllSelected());
  }
}
