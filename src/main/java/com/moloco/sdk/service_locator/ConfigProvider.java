/*
 * Factory callback whose classId picks what invoke returns: 0 creates a ConfigService, and any
 * other id defers to Y5_2.C().
 */
package com.moloco.sdk.service_locator;

import com.inmobi.media.Y5_2;
import com.moloco.sdk.internal.services.config.ConfigService;

import app.ui.callbacks2.NoArgFunction;

public final class ConfigProvider implements NoArgFunction {
    public final int classId;

    public ConfigProvider(int i) {
        this.classId = i;
    }

    @Override // app.ui.callbacks2.NoArgFunction
    public final Object invoke() {
        // For id 0 every call builds a new ConfigService, so sharing depends on the Lazy that
        // wraps this callback, as in ConfigHolder.
        int i = this.classId;
        switch (i) {
            case 0:
                return new ConfigService();
            default:
                return Y5_2.C();
        }
    }
}
