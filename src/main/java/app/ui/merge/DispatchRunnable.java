/*
 * Runs one deferred action, chosen by an integer code, against a stored target that is cast to the
 * type that code expects. Code 0 schedules focus for the rename fragment's input field. Codes 1
 * and 2, and every other value, pass the target to static methods of other classes.
 */
package app.ui.merge;

import app.language.DelayedFocusRunnable;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentActivity;

import com.inmobi.media.W2_2;
import com.inmobi.media.e5;
import com.inmobi.media.ub_2;

public final class DispatchRunnable implements Runnable {
    public final Object target;
    public final int action;

    public DispatchRunnable(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (action) {
            // Does nothing when the fragment has no activity or its input field is not bound.
            // Otherwise it posts the focus runnable on the field itself with a 120 ms delay.
            case 0: {
                MergeNameFragment fragment = (MergeNameFragment) this.target;
                FragmentActivity localActivity = fragment.getActivity();
                if (localActivity != null) {
                    AppCompatEditText inputView = fragment.inputField;
                    if (inputView != null) {
                        try {
                            inputView.postDelayed(new DelayedFocusRunnable(0, inputView, localActivity), 120L);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
                break;
            }
            case 1: {
                W2_2.a((W2_2) this.target);
                break;
            }
            case 2: {
                e5.a((e5) this.target);
                break;
            }
            // Every code other than 0, 1 and 2 lands here. In each case the target must have the
            // type its code expects, or the cast throws ClassCastException.
            default: {
                ub_2.b((ub_2) this.target);
            }
        }
        return;
    }
}
