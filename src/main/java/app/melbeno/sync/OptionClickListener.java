/*
 * Handles a click on a folder row by passing the bound folder and the holder's folderIcon view to
 * bindFolderThumbnail on the list callbacks. The holder must be a FolderViewHolder, unlike the
 * document listeners, which cast to DocumentViewHolder.
 */
package app.melbeno.sync;

import ai.file.model.MelbeNo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.melbeno.listview.FolderActionListener;

public final class OptionClickListener implements View.OnClickListener {

  public final DocumentListAdapter adapter;
  public final MelbeNo item;
  public final RecyclerView.ViewHolder holder;

  public OptionClickListener(
    DocumentListAdapter adapter,
    MelbeNo item,
    RecyclerView.ViewHolder holder
  ) {
    this.adapter = adapter;
    this.item = item;
    this.holder = holder;
  }

  @Override
  public void onClick(View v) {
    ((FolderActionListener) adapter.callbacks).bindFolderThumbnail(item, ((DocumentListAdapter.FolderViewHolder) holder).folderIcon);
  }
}
