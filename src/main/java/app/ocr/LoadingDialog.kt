/*
 * Non-cancelable dialog fragment that plays the loading1.json Lottie animation while OCR runs. Its
 * close button runs clickListener, which dismisses the dialog and then notifies loadingListener if
 * one is set.
 */
package app.ocr

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.ui2.BaseDialogFragment
import com.airbnb.lottie.LottieAnimationView

class LoadingDialog : BaseDialogFragment() {
    var loadingView: LottieAnimationView? = null
    var loadingListener: LoadingCallback? = null

    /** Closes the loading sheet and tells the screen the OCR run is over (also the close button). */
    val clickListener: Runnable = Runnable {
        // dismissAllowingStateLoss lets the close work even after the host has saved its instance
        // state.
        dismissAllowingStateLoss()
        loadingListener?.onFinished()
    }

    override fun getLayoutId(): Int = 0x7f0d01bd

    override fun initView(
        view: View,
        activity: FragmentActivity
    ) {
        isCancelable = false
        this.loadingView =
            view.findViewById(0x7f0a0456)
        // loadingView stays null until initView runs, and from then on the animation starts as
        // soon as the view is built.
        this.loadingView?.setAnimation("loading1.json")
        this.loadingView?.playAnimation()
        view.findViewById<View>(0x7f0a0633)
            .setOnClickListener { clickListener.run() }
    }

    public interface LoadingCallback {
        public abstract fun onFinished()
    }
}
