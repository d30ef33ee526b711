// Stand-in for an ExoPlayer video-surface view internal under the name the app's merged lambda classes use;
// the renamed class is not served and no object of it exists here.
package video;

public final class VideoSurfaceOwner {
    public android.view.Surface surface;
    public android.graphics.SurfaceTexture surfaceTexture;
    public final java.util.concurrent.CopyOnWriteArrayList<SurfaceListener> surfaceListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    private VideoSurfaceOwner() {
    }

    public interface SurfaceListener {
        void onSurfaceDestroyed();
    }
}
