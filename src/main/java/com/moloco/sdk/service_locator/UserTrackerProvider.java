/*
 * Builds a UserTrackerImpl from new tracking defaults and the shared acmHttp value, cast to
 * UserTrackerStorage; each invoke makes a new tracker.
 */
package com.moloco.sdk.service_locator;

import app.tracking.TrackingDefaults;

import com.moloco.sdk.internal.services.usertracker.UserTrackerImpl;
import com.moloco.sdk.internal.services.usertracker.UserTrackerStorage;

import app.ui.callbacks2.NoArgFunction;

public final class UserTrackerProvider implements NoArgFunction {
    @Override // app.ui.callbacks2.NoArgFunction
    public final Object invoke() {
        return new UserTrackerImpl(new TrackingDefaults(), (UserTrackerStorage) EventServices.acmHttp.getValue());
    }
}
