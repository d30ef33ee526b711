/*
 * Wraps an item View in a RecyclerView.ViewHolder with no extra state; VIEW_TYPE is fixed at 0.
 */
package app.ui3;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public static final int VIEW_TYPE;

    static {
        VIEW_TYPE = 0;
    }

    public ItemViewHolder(View view) {
        super(view);
    }
}
