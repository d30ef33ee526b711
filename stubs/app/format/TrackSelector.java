// Stand-in for an ExoPlayer track-selection class under the name the app's merged lambda classes use; the
// renamed class is not served and no object of it exists here.
package app.format;

public interface TrackSelector {
    app.player.TrackSelectionParameters getParameters();

    void setParameters(app.player.TrackSelectionParameters parameters);

    app.player.TrackSelectionParameters getTrackParameters();

    void setTrackParameters(app.player.TrackSelectionParameters parameters);
}
