// Stand-in for Play's in-app update library (com.google.android.play:app-update), which is not served.
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
