/*
 * Delivers an initialization result to the main screen on its UI thread by posting a
 * MainActivityUiTask with the flag, the ad holder and the mediation listener.
 */
package ads.callbacks;

import ads.listener.MainAdEvents.MediationListener;
import app.ads3.InitListener;

import pdf.scanner.scannerapp.free.pdfscanner.MainActivity;

public final class MainActivityUiCallback implements InitListener {
    public final MainActivity mainActivity;
    public final AdHolder holder;
    public final MediationListener listener;

    public MainActivityUiCallback(MainActivity mainActivity, AdHolder holder, MediationListener mediationListener) {
        this.mainActivity = mainActivity;
        this.holder = holder;
        this.listener = mediationListener;
    }

    @Override
    public final void onInitialized(boolean initialized) {
        MediationListener mediationListener = this.listener;
        AdHolder holder = this.holder;
        MainActivity mainActivity = this.mainActivity;
        // runOnUiThread executes the task inline when already on the UI thread and queues it
        // otherwise.
        mainActivity.runOnUiThread(new MainActivityUiTask(initialized, holder, mainActivity, mediationListener));
    }
}
