// Stand-in for an ExoPlayer track-selection class under the name the app's merged lambda classes use; the
// renamed class is not served and no object of it exists here.
package app.player;

public final class TrackSelectionParameters {
    private TrackSelectionParameters() {
    }

    public Builder buildUpon() {
        throw new UnsupportedOperationException("library internal");
    }

    public Builder newBuilder() {
        throw new UnsupportedOperationException("library internal");
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder setRendererType(int type) {
            throw new UnsupportedOperationException("library internal");
        }

        public Builder clearOverrides() {
            throw new UnsupportedOperationException("library internal");
        }

        public Builder clearOverridesOfType(int trackType) {
            throw new UnsupportedOperationException("library internal");
        }

        public Builder enableTrackType(int trackType) {
            throw new UnsupportedOperationException("library internal");
        }

        public TrackSelectionParameters build() {
            throw new UnsupportedOperationException("library internal");
        }
    }
}
