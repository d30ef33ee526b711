/*
 * Loading dialog that cannot be cancelled, playing the "loading1.json" Lottie animation over a
 * page counter. initView draws the counter from pageCount, and later setPageProgress calls update
 * it. Before initView the text fields are null, so those calls change nothing on screen.
 */
package app.clicklisteners

import android.annotation.SuppressLint
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import app.ui2.BaseDialogFragment
import com.airbnb.lottie.LottieAnimationView
import pdf.scanner.scannerapp.free.pdfscanner.R

class PageIndicatorDialog : BaseDialogFragment() {
    var loadingView: LottieAnimationView? = null
    /**
     * With the default of 1 the counter starts hidden.
     */
    var pageCount = 1
    var currentPageText: AppCompatTextView? = null
    var totalPageText: AppCompatTextView? = null
    override fun getLayoutId(): Int {
        return 2131558841
    }

    override fun initView(view: View, activity: FragmentActivity) {
        setCancelable(false)
        val messageText = view.findViewById<AppCompatTextView>(R.id.b09)
        currentPageText = view.findViewById<AppCompatTextView>(R.id.aid)
        totalPageText = view.findViewById<AppCompatTextView>(R.id.aj3)
        loadingView = view.findViewById<LottieAnimationView>(R.id.adc)
        //动画资源
        loadingView?.setAnimation("loading1.json")
        loadingView?.playAnimation()
        //默认没有页数
        setPageProgress(0, pageCount)
    }

    @SuppressLint("SetTextI18n")
    fun setPageProgress(i: Int, i2: Int) {
        var i = i
        if (i2 <= 1) {
            currentPageText?.setVisibility(View.GONE)
            totalPageText?.setVisibility(View.GONE)
            return
        }
        currentPageText?.setVisibility(View.VISIBLE)
        totalPageText?.setVisibility(View.VISIBLE)
        if (i == 0) {
            i = 1
        }
        currentPageText?.setText(i.toString())
        totalPageText?.setText("/" + i2)
    }
}
