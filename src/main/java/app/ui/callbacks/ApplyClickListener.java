/*
 * On click, builds new track selection parameters from the TrackSelector's current ones and
 * installs them. The new parameters add a SelectionOverride that pairs the given MediaTrack with a
 * TrackGroup made from the item's b, and set the renderer index from the index of item a's group.
 * Afterwards the listener passes the item's c to the holder's l and dismisses the holder's dialog
 * k.
 */
package app.ui.callbacks;

import android.view.View;

import app.collect.TrackGroup;
import app.collect.TrackGroupFactory;
import app.format.TrackSelector;
import app.media.MediaTrack;
import app.player.SelectionOverride;
import app.player.TrackSelectionParameters;

public final class ApplyClickListener implements View.OnClickListener {
    public final TrackSelector controller;
    public final com.google.android.exoplayer2.ui.d_2.j_2 item;
    public final com.google.android.exoplayer2.ui.d_2.k_2 holder;
    public final MediaTrack request;

    public ApplyClickListener(com.google.android.exoplayer2.ui.d_2.k_2 trackHolder, TrackSelector trackSelector, MediaTrack mediaTrack, com.google.android.exoplayer2.ui.d_2.j_2 trackItem) {
        this.holder = trackHolder;
        this.controller = trackSelector;
        this.request = mediaTrack;
        this.item = trackItem;
    }

    @Override
    public final void onClick(View view) {
        com.google.android.exoplayer2.ui.d_2.k_2 trackHolder = holder;
        TrackSelector trackSelector = controller;
        TrackSelectionParameters.Builder builder = trackSelector.getParameters().buildUpon();
        com.google.android.exoplayer2.ui.d_2.j_2 trackItem = item;
        TrackGroup group = TrackGroupFactory.create(trackItem.b);
        MediaTrack mediaTrack = request;
        TrackSelectionParameters.Builder selectionOverride =
                builder.setSelectionOverride(new SelectionOverride(mediaTrack, group));
        TrackSelectionParameters parameters =
                selectionOverride.setRendererIndex(trackItem.a.group.index).build();
        trackSelector.setParameters(parameters);
        // The selector is updated first; only after that is the holder given item c and dialog k
        // closed.
        trackHolder.l(trackItem.c);
        trackHolder.this$0.k.dismiss();
    }
}
