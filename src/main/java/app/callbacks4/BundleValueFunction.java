/*
 * Adapts zd_2.a to Function2 by casting the first argument to Bundle and the second to String.
 */
package app.callbacks4;

import app.ui.callbacks2.Function2;

import android.os.Bundle;

import com.inmobi.media.zd_2;

/**
 * The type Bundle value function.
 */
public final class BundleValueFunction implements Function2 {
    @Override
    public final Object invoke(Object bundle, Object key) {
        return zd_2.a((Bundle) bundle, (String) key);
    }
}
