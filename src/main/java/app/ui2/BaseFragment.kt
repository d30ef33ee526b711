/*
 * Base fragment that inflates its layout into rootView, then runs initViews and initData, but only
 * while an activity is attached. Hide/show transactions and pause/resume both reach the same
 * onShown and onHidden hooks. Pause and resume forward only when the fragment is not hidden, so a
 * hidden fragment gets no extra callbacks.
 */
package app.ui2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

abstract class BaseFragment : Fragment() {
    lateinit var rootView: View

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findView(id: Int): T {
        return rootView.findViewById(id)
    }

    abstract fun getLayoutId(): Int

    abstract fun initViews(activity: FragmentActivity)

    abstract fun initData(activity: FragmentActivity)

    @CallSuper
    final override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false; the fragment manager adds the returned view to the container
        // itself.
        rootView = inflater.inflate(getLayoutId(), container, false)
        activity?.let {
            initViews(it)
            initData(it)
        }
        return rootView
    }


    @CallSuper
    final override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            dispatchVisibility(false)
        } else {
            dispatchVisibility(true)
        }
    }

    open fun onShown(activity: FragmentActivity) {}

    open fun onHidden(activity: FragmentActivity) {}

    fun dispatchVisibility(show: Boolean) {
        activity?.let {
            if (show) {
                onShown(it)
            } else {
                onHidden(it)
            }
        }
    }

    @CallSuper
    final override fun onPause() {
        if (!isHidden) {
            dispatchVisibility(false)
        }
        super.onPause()
    }

    @CallSuper
    override fun onResume() {
        if (!isHidden) {
            dispatchVisibility(true)
        }
        super.onResume()
    }
}
