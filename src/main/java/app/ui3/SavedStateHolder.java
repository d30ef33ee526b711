/*
 * Declares saving state into a Bundle and restoring it from a Parcelable.
 */
package app.ui3;

import android.os.Bundle;
import android.os.Parcelable;

public interface SavedStateHolder {
    Bundle saveState();

    void restoreState(Parcelable state);
}
