/*
 * Wires up the home tools grid. initData finds ten buttons and the title, then gives each button a
 * click handler throttled at 600 that opens a camera flow, a screen or the subscribe page. For
 * English the title is set at once on one line; for other languages a TitlePostAction is posted to
 * the title view. onResume shows the premium button only when the purchase repository reports a
 * paid purchase. showAdIfReady and launchPdfTool act only when the host is MainActivity, and
 * showAdIfReady does its work at most once per fragment instance.
 */
package ui.home

import pdf.scanner.scannerapp.free.pdfscanner.R
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import app.ads.SplashAdLoader
import app.config2.ServerConfig
import app.data.AppSettings
import app.data.FileDataRepo
import app.language.LocaleManager
import app.ui2.BaseFragment
import app.util4.setThrottledClickListener
import app.theme.ThemeType
import document.AiDocumentType
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import app.click.CameraLauncher
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.ShareSubscribeActivity
import app.iap.IapRepo

/**
 * 首页工具内容 Fragment
 * 包含10个功能按钮网格
 */
class HomeToolsFragment : BaseFragment() {

    /**
     * These stay null until initData runs, or if findView returns null; every handler below is
     * attached through ?., so a missing button is skipped.
     */
    var btnScan: View? = null
    var btnMerge: View? = null
    var btnSplit: View? = null
    var btnCompress: View? = null
    var btnPremium: View? = null
    var btnWord: View? = null
    var btnExcel: View? = null
    var btnPpt: View? = null
    var btnSettings: View? = null
    var btnAbout: View? = null


    var titleText: AppCompatTextView? = null
    
    // 为 true 时 showAdIfReady 尚未执行过
    private var promoShown = true

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_tools
    }

    override fun initViews(activity: FragmentActivity) {
    }

    override fun initData(activity: FragmentActivity) {
        // 查找所有按钮
        btnScan = findView<View>(R.id.btn_scan)

        btnMerge = findView<View>(R.id.btn_merge)

        btnSplit = findView<View>(R.id.btn_split)

        btnCompress = findView<View>(R.id.btn_compress)

        btnPremium = findView<View>(R.id.btn_premium)

        btnWord = findView<View>(R.id.btn_word)

        btnExcel = findView<View>(R.id.btn_excel)

        btnPpt = findView<View>(R.id.btn_ppt)

        btnSettings = findView<View>(R.id.btn_settings)

        btnAbout = findView<View>(R.id.btn_about)

        // 标题：英文时单行显示，其他语言延后处理
        titleText = findView<AppCompatTextView>(R.id.tv_title)
        // Other languages hand the title to TitlePostAction, which runs later from the view's
        // message queue and is given this fragment.
        if (LocaleManager.getLanguage(activity) == ThemeType.EN) {
            titleText?.setText(R.string.app_title)
            titleText?.setLines(1)
        } else {
            titleText?.post(TitlePostAction(activity, this))
        }

        // 设置点击事件

        btnScan?.setThrottledClickListener(600L) { CameraLauncher.startScanCamera(activity) }

        // Merge and split both lead to the same file-selection handler.
        btnMerge?.setThrottledClickListener(600L) { openFileTabForSelection(activity) }

        btnSplit?.setThrottledClickListener(600L) { openFileTabForSelection(activity) }

        btnCompress?.setThrottledClickListener(600L) { startCompressPdfActivity(activity) }

        btnPremium?.setThrottledClickListener(600L) { ShareSubscribeActivity.ShareSubscribeLauncher.launch(activity) }

        btnWord?.setThrottledClickListener(600L) { startWordCamera(activity) }

        btnExcel?.setThrottledClickListener(600L) { startExcelCamera(activity) }

        btnPpt?.setThrottledClickListener(600L) { startPptxCamera(activity) }

        btnSettings?.setThrottledClickListener(600L) { startUserTermsActivity(activity) }

        btnAbout?.setThrottledClickListener(600L) { startPrivacyActivity(activity) }
    }
    
    /**
     * 仅在首次调用时按条件处理广告加载
     */
    internal fun showAdIfReady() {
        // The flag is cleared before any check, so later calls return at once even when the first
        // call found no MainActivity or found ads disallowed.
        if (!promoShown) return
        promoShown = false
        
        (activity as? MainActivity)?.let { mainActivity ->
            if (ServerConfig.getInstance().isSplashAdAllowed(mainActivity)) {
                val loader = SplashAdLoader.getInstance()
                // The ad is preloaded only when canShowAd is false and isReady is true.
                if (!loader.canShowAd(mainActivity) && loader.isReady) {
                    loader.preloadAd(mainActivity)
                }
            }
        }
    }
    
    /**
     * 启动 PDF 转换相机
     */
    internal fun launchPdfTool(type: AiDocumentType) {
        (activity as? MainActivity)?.let { mainActivity ->
            CameraLauncher.startPdfCamera(
                mainActivity,
                FileDataRepo.getInstance(mainActivity).rootFolder.id,
                type,
                116
            )
        }
    }

    /**
     * The premium button is rechecked on every resume, so a purchase made on another screen takes
     * effect on return; the button is visible only while isPaidPurchase is true.
     */
    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.let { mainActivity ->
            btnPremium?.visibility = if (IapRepo.getInstance(mainActivity).isPaidPurchase) View.VISIBLE else View.GONE

        }


    }
}
