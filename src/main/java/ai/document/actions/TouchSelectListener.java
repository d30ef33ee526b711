/*
 * Stores the PhotoViewHolder that was last touched into its AiDocumentAdapter's currentHolder
 * field.
 */
package ai.document.actions;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class TouchSelectListener implements View.OnTouchListener {
    public final AiDocumentAdapter holderOwner;
    /**
     * Must be a PhotoViewHolder, or every touch throws ClassCastException.
     */
    public final RecyclerView.ViewHolder holder;

    public TouchSelectListener(AiDocumentAdapter holderOwner, RecyclerView.ViewHolder holder) {
        this.holderOwner = holderOwner;
        this.holder = holder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Remember the touched holder without consuming the event
        AiDocumentAdapter.PhotoViewHolder photoHolder = (AiDocumentAdapter.PhotoViewHolder) this.holder;
        // Overwritten on every touch event, moves and lifts included, so it names the holder
        // touched most recently.
        holderOwner.currentHolder = photoHolder;
        return false;
    }
}
