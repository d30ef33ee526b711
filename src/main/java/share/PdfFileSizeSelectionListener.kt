/*
 * Handles the pick from the size dialog that showShareEmailPDFSizeDialog opens. The chosen
 * CompressionLevel is stored on the helper and saved in AppSettings, and then the badge type
 * decides the next step: either the subscribe page opens, or the helper's share processing starts
 * at once.
 */
package share

import iap.BadgeType
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.ShareSubscribeActivity
import pagesetup.CompressionLevel
import pdfexport.sizedialog.FileSizeDialog
import app.data.AppSettings

/**
 * PDF 文件大小选择回调
 * 功能：处理文件大小选择、保存设置、订阅检查
 */
class PdfFileSizeSelectionListener(
    val helper: SharePdfHelper
) : FileSizeDialog.SizeSelectListener {

    /**
     * 文件大小选择回调
     * @param pdfFileSizeType 选择的文件大小类型
     * @param iapSubType 订阅类型
     */
    override fun onSelected(
        pdfFileSizeType: CompressionLevel,
        iapSubType: BadgeType
    ) {
        // 保存选择的文件大小
        helper.selectedSizeType = pdfFileSizeType
        // The level is saved before the branch, so it is kept even when the user goes to the
        // subscribe page instead.
        AppSettings.getInstance(helper.activity).setFileSize(pdfFileSizeType)

        when (iapSubType) {
            // SUBSCRIBE skips loadInBackground here.
            BadgeType.SUBSCRIBE -> {
                // 跳转到订阅页面
                ShareSubscribeActivity.ShareSubscribeLauncher.launch(helper.activity, 5837)
            }
            BadgeType.REMOVE_AD, BadgeType.FREE -> {
                // 无需订阅，直接继续处理
                helper.loadInBackground()
            }
        }
    }

}
