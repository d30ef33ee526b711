/*
 * Font source that is always enabled and ready, has an empty setup, and reports the single system
 * font directory.
 */
package app.base;

public final class SystemFontPaths extends MediaBase {
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void setup() {
    }

    @Override
    public final String[] getFontDirectories() {
        return new String[]{"/system/fonts"};
    }
}
