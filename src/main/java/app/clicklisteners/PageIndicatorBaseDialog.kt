/*
 * Open base for a loading dialog that cannot be cancelled. It plays the "loading1.json" Lottie
 * animation and shows a current/total page counter. initView is final and always ends by calling
 * setPageProgress with pageCount, which subclasses may override. showWithPages shows the dialog
 * first and then sets the page total.
 */
package app.clicklisteners

import android.annotation.SuppressLint
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.ui2.BaseDialogFragment
import com.airbnb.lottie.LottieAnimationView
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * 应用内的页码指示器
 * 基类
 */
open class PageIndicatorBaseDialog : BaseDialogFragment() {
    var loadingView: LottieAnimationView? = null
    /**
     * Total page count. At the default of 1 the counter stays hidden.
     */
    var pageCount = 1
    var currentPageText: AppCompatTextView? = null
    var totalPageText: AppCompatTextView? = null
    override fun getLayoutId(): Int {
        return 2131558847
    }

    final override fun initView(view: View, activity: FragmentActivity) {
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
    open fun setPageProgress(i: Int, i2: Int) {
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

    fun showWithPages(fragmentManager: FragmentManager, pages: Int) {
        // The page total is set after showDialog. If the views do not exist yet, the null-safe
        // calls make setPageProgress do nothing and initView later reads pageCount. If they
        // already exist, the counter updates at once.
        showDialog(fragmentManager)
        pageCount = pages
        setPageProgress(0, pages)
    }
}
