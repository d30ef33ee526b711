/*
 * Runs one of four unrelated tasks chosen by kind, each casting target to its own type. Kind 0
 * resets FilterActivity's banner state, kind 1 runs and clears a pending runnable, kind 2 resets a
 * FeatureBottomSheet's input area, and any other kind refreshes an InstallationService's
 * installation. The refresh reads the stored entry while holding a class-wide monitor and a
 * cross-process lock, registers or refreshes the token with no lock held, and writes the result
 * back under the same two locks. It then notifies ID listeners and reports either success or an
 * error.
 */
package app.filter.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import java.io.IOException;
import java.util.Iterator;

import app.core.AppInstance;
import app.installations.InstallationException;
import app.installations.InstallationService;
import app.installations.ProcessLock;
import app.installations.events.IdListener;
import app.installations.local.InstallationEntry;
import app.installations.local.InstallationStore;
import app.ui.callback.FeatureBottomSheet;

import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity;

public final class BackgroundTaskRunnable implements Runnable {
    /**
     * Selects the branch in run and is fixed at construction, so one instance always performs the
     * same task.
     */
    public final int kind;
    /**
     * Each branch casts this to its own type, so a target that does not match the kind makes run
     * throw ClassCastException.
     */
    public final Object target;

    public BackgroundTaskRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        // Set to 1 when the stored entry must go through registration rather than a token refresh.
        int needsRegister = 0;
        if (kind == 0) {
            PathInterpolator interpolator = FilterActivity.INTERPOLATOR;
            FilterActivity filterActivity = (FilterActivity) this.target;
            // A null token matches every callback and message, so anything still queued on the
            // main handler is dropped before the banner flag is cleared and the banner redrawn.
            filterActivity.mainHandler.removeCallbacksAndMessages((Object) null);
            filterActivity.removeSuccessBannerShown = false;
            filterActivity.updatePremiumBanner();
        } else if (kind == 1) {
            androidx.activity.h_2.j_2 j_2 = (androidx.activity.h_2.j_2) this.target;
            Runnable runnable = j_2.b;
            // Runs the stored runnable at most once: the field is cleared afterwards, so a second
            // run of this task finds null and does nothing.
            if (runnable != null) {
                runnable.run();
                j_2.b = null;
            }
        } else if (kind != 2) {
            InstallationService service = (InstallationService) this.target;
            service.getClass();
            Object classLock = InstallationService.LOCK;
            InstallationEntry entry;
            // The monitor guards the store against threads in this process and ProcessLock guards
            // it against other processes; a null lock is tolerated, leaving only the monitor
            // around the read.
            synchronized (classLock) {
                AppInstance app = service.app;
                app.ensureActive();
                ProcessLock lock = ProcessLock.acquire(app.applicationContext);
                try {
                    entry = service.store.read();
                } finally {
                    if (lock != null) {
                        lock.release();
                    }
                }
            }
            // An entry with status REGISTER_ERROR or UNREGISTERED is registered again from
            // scratch. Any other entry gets a token refresh, and only if the checker says it needs
            // one.
            if ((entry.getStatus() == InstallationStore.Status.REGISTER_ERROR) || entry.getStatus() == InstallationStore.Status.UNREGISTERED) {
                needsRegister = 1;
            }
            InstallationEntry updated;
            try {
                if (needsRegister != 0) {
                    updated = service.registerInstallation(entry);
                } else if (service.tokenChecker.needsRefresh(entry)) {
                    updated = service.fetchToken(entry);
                } else {
                    // The entry is already registered and its token needs no refresh, so nothing
                    // is written and no listener or callback is called.
                    return;
                }
            } catch (InstallationException e) {
                // A failed registration or refresh reports the error and returns before the write
                // below, so the stored entry stays as it was.
                service.notifyError(e);
                return;
            }
            // The network step above ran with no lock held, so the result is written back under
            // the same monitor and process lock that guarded the read.
            synchronized (classLock) {
                AppInstance app = service.app;
                app.ensureActive();
                ProcessLock lock = ProcessLock.acquire(app.applicationContext);
                try {
                    service.store.write(updated);
                } finally {
                    if (lock != null) {
                        lock.release();
                    }
                }
            }
            synchronized (service) {
                // Listeners are told only when the ID differs between the entry that was read and
                // the one that was written. A refresh that keeps the same ID notifies no one.
                if (service.listeners.size() != 0 && !TextUtils.equals(entry.id, updated.id)) {
                    Iterator it = service.listeners.iterator();
                    while (it.hasNext()) {
                        ((IdListener) it.next()).onIdChanged();
                    }
                }
            }
            if (updated.getStatus() == InstallationStore.Status.REGISTERED) {
                String id = updated.id;
                synchronized (service) {
                    // The ID is cached under the service's own monitor, the same one that guards
                    // the listener list above.
                    service.cachedId = id;
                }
            }
            // A registration that ends in REGISTER_ERROR has already been stored, but the caller
            // receives an error instead of the entry.
            if (updated.getStatus() == InstallationStore.Status.REGISTER_ERROR) {
                service.notifyError(new InstallationException());
                return;
            }
            InstallationStore.Status status = InstallationStore.Status.NOT_GENERATED;
            InstallationStore.Status registrationStatus = updated.registrationStatus;
            // A registration status of NOT_GENERATED or ATTEMPT_MIGRATION means the ID was not
            // validated. The caller gets an IOException asking for a retry instead of the entry.
            if (registrationStatus == status || registrationStatus == InstallationStore.Status.ATTEMPT_MIGRATION) {
                service.notifyError(new IOException("Installation ID could not be validated with the Firebase servers (maybe it was deleted). Firebase Installations will need to create a new Installation ID and auth token. Please retry your last request."));
                return;
            }
            // Only an entry that passed every check above reaches the success callback.
            service.notifySuccess(updated);
        } else {
            FeatureBottomSheet featureBottomSheet = (FeatureBottomSheet) this.target;
            // Every getter may return null, so each view's reset is skipped on its own when that
            // view is absent.
            View iconView = featureBottomSheet.getIconView();
            if (iconView != null) {
                iconView.setVisibility(View.VISIBLE);
            }
            TextView textView = featureBottomSheet.getEditText();
            if (textView != null) {
                textView.setText((CharSequence) null);
            }
            // The same edit text that was just emptied is now hidden.
            View editView = featureBottomSheet.getEditText();
            if (editView != null) {
                editView.setVisibility(View.GONE);
            }
            View hintView = featureBottomSheet.getHintView();
            if (hintView != null) {
                hintView.setVisibility(View.VISIBLE);
            }
            View footerView = featureBottomSheet.getFooterView();
            if (footerView != null) {
                footerView.setVisibility(View.GONE);
            }
            // The layout manager is set up last, after each view has its reset visibility.
            featureBottomSheet.setupLayoutManager();
        }
    }
}
