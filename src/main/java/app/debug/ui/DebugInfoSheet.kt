/*
 * Builds a read-only debug dialog that lists remote-configuration values. initView reads each key
 * through ServerOrderConfig, passing a default string with each read. It then writes one "name =
 * value" line per key into a StringBuilder, adds whether ServerConfig reports the ad SDK init as
 * skipped, and shows the whole text in tv_Message.
 */
package app.debug.ui

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.config2.ServerConfig
import app.ui2.BaseDialogFragment
import pdf.scanner.scannerapp.free.pdfscanner.R
import remoteconfig.ServerOrderConfig

class DebugInfoSheet : BaseDialogFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_debug_info_sheet

    override fun initView(view: View, context: FragmentActivity) {

        // Unlike the other keys, show_rate is read through getCommonRemoteConfigString with the
        // context and a null argument; its default is 1.
        val isShowRateUsType = ServerOrderConfig.getCommonRemoteConfigString(context, null, "show_rate", "1")

        val isUseAutoFilterType = ServerOrderConfig.getRemoteString("is_use_auto_filter", "0")

        val isShowGuidePrivacy = ServerOrderConfig.getRemoteString("is_show_guide_privacy", "0")

        val analysisPath = ServerOrderConfig.getRemoteString("analysis_path", "0")

        val analysisSize = ServerOrderConfig.getRemoteString("analysis_size", "0")

        val isScanProcessingBreakAsk = ServerOrderConfig.getRemoteString("is_spb_ask", "0")

        val isUserSatisfactionAsk = ServerOrderConfig.getRemoteString("is_user_s_ask", "0")

        val isShowRateSetting = ServerOrderConfig.getRemoteString("is_show_rate_setting", "0")

        val isOpenPDFCreateRestore = ServerOrderConfig.getRemoteString("is_open_restore", "0")

        val isOpenIdCardMode = ServerOrderConfig.getRemoteString("is_open_id_card", "0")

        val intResultAskInvitingIndex = ServerOrderConfig.getRemoteString("int_result_ask_rei", "0")

        // The splash keys default to 1 and 30 rather than 0, and they are printed below in a
        // different order from these reads.
        val isShowSplashAd = ServerOrderConfig.getRemoteString("is_show_splash_ad", "1")
        val intSplashLoadAdTime = ServerOrderConfig.getRemoteString("int_splash_load_ad_times", "30")

        val isShowSplashAddAd = ServerOrderConfig.getRemoteString("is_show_splash_add_ad", "0")

        val sb = StringBuilder()
        sb.append("isShowRateUsType = ${isShowRateUsType}\n")
        sb.append("isUseAutoFilterType = ${isUseAutoFilterType}\n")
        sb.append("isShowGuidePrivacy = ${isShowGuidePrivacy}\n")
        sb.append("analysisPath = ${analysisPath}\n")
        sb.append("analysisSize = ${analysisSize}\n")
        sb.append("isScanProcessingBreakAsk = ${isScanProcessingBreakAsk}\n")
        sb.append("isUserSatisfactionAsk = ${isUserSatisfactionAsk}\n")
        sb.append("isShowRateSetting = ${isShowRateSetting}\n")
        sb.append("isOpenPDFCreateRestore = ${isOpenPDFCreateRestore}\n")
        sb.append("isOpenIdCardMode = ${isOpenIdCardMode}\n")
        sb.append("intResultAskInvitingIndex = ${intResultAskInvitingIndex}\n")

        sb.append("isShowSplashAd = ${isShowSplashAd}\n")
        sb.append("isShowSplashAddAd = ${isShowSplashAddAd}\n")
        sb.append("intSplashLoadAdTime = ${intSplashLoadAdTime}\n")
        // This line is not a remote string but the result of ServerConfig.isSkipAdmobInit for this
        // context.
        sb.append("isSkipInit = " + ServerConfig.getInstance().isSkipAdmobInit(context) + "\n")
        // The !! means a layout without tv_Message throws a NullPointerException here; the
        // StringBuilder is assigned directly as a CharSequence.
        view.findViewById<TextView>(R.id.tv_Message)!!.text = sb
    }
}
