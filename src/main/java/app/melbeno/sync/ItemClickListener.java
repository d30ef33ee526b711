/*
 * Handles a click on a document row by passing the bound document and the row's overflowIcon view
 * to bindFileThumbnail on the list callbacks. The holder must be a DocumentViewHolder and the
 * callbacks a FolderActionListener, otherwise the casts throw ClassCastException.
 */
package app.melbeno.sync;

import ai.file.model.AiDocument;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.melbeno.listview.FolderActionListener;

public final class ItemClickListener implements View.OnClickListener {

  public final DocumentListAdapter adapter;
  public final AiDocument item;
  public final RecyclerView.ViewHolder holder;

  public ItemClickListener(
    DocumentListAdapter adapter,
    AiDocument item,
    RecyclerView.ViewHolder holder
  ) {
    this.adapter = adapter;
    this.item = item;
    this.holder = holder;
  }

  @Override
  public void onClick(View v) {
    ((FolderActionListener) adapter.callbacks).bindFileThumbnail(item, ((DocumentListAdapter.DocumentViewHolder)holder).overflowIcon);
  }
}
