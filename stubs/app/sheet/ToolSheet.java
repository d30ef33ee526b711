// Stand-in for a library's sheet panel internal under the name the app's merged lambda classes use; the renamed
// class is not served and no object of it exists here.
package app.sheet;

public final class ToolSheet {
    private ToolSheet() {
    }

    public void closePanel() {
        throw new UnsupportedOperationException("library internal");
    }

    public void notifyClosed() {
        throw new UnsupportedOperationException("library internal");
    }
}
