// Stand-in for a library internal under the name the app's merged lambda classes use; the renamed class is not
// served and no object of it exists here.
package settings;

public final class SettingsState {
    public boolean isShowRetryButton;

    private SettingsState() {
    }

    public void update() {
        throw new UnsupportedOperationException("library internal");
    }
}
