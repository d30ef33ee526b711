/*
 * Shows a bottom sheet of apps to share to, paged through a ViewPager2 with a page indicator.
 * Factory.create builds the dialog and calls initContent before returning it. setupAfterContent
 * then finds the title, close button, pager and indicator views by id and wires them up. A tap on
 * an app travels from ShareAppAdapter inside a SharePagerAdapter page to onAppSelected here, which
 * notifies the caller's listener first and then dismisses the sheet.
 */
package app.share.ui

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.share2.ShareAppInfo
import app.theme.ids.PageIndicator
import app.ui2.BaseBottomSheetDialog
import app.util4.setThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R

class ShareDialog(
    activity: Activity,
    private val mode: Int,
    private val shareAppInfoModelList: List<ShareAppInfo>,
    val listener: ShareAppAdapter.OnShareAppSelectedListener
) : BaseBottomSheetDialog(activity, R.style.ShareToMoreSheetDialogTheme), ShareAppAdapter.OnShareAppSelectedListener {
    override fun onAppSelected(shareAppInfo: ShareAppInfo) {
        listener.onAppSelected(shareAppInfo)
        // The listener hears about the choice first, and dismiss follows, so one tap both reports
        // the selection and closes the sheet.
        dismiss()
    }

    override fun getLayoutId(): Int {
        return R.layout.share_view_content_bottom_sheet
    }

    override fun setupBeforeContent() {

    }

    override fun setupAfterContent() {
        // Mode 2 selects the text title, and every other value, including DEFAULT_MODE 0, selects
        // the file title.
        findViewById<TextView>(R.id.tvTitle)?.text = if (mode == 2) {
            context.getString(R.string.share_to_text)
        } else {
            context.getString(R.string.share_to_file)
        }
        findViewById<View>(R.id.imgClose)?.setThrottledClickListener(600L) {
            dismiss()
        }

        findViewById<ViewPager2>(R.id.vp2)?.let { vp2 ->
            vp2.adapter = SharePagerAdapter(context, shareAppInfoModelList, this)
            findViewById<PageIndicator>(R.id.indicator)?.setViewPager2(vp2)
        }
    }

    companion object{
        private const val DEFAULT_MODE = 0
        object Factory {
            fun create(
                activity: Activity,
                mode: Int = DEFAULT_MODE,
                shareAppInfoModelList: List<ShareAppInfo>,
                listener: ShareAppAdapter.OnShareAppSelectedListener
            ): ShareDialog {
                return ShareDialog(
                    activity = activity,
                    mode = mode,
                    shareAppInfoModelList = shareAppInfoModelList,
                    listener
                ).apply {
                    initContent()
                }
            }
        }
    }
}
