/*
 * Bundles several no-argument actions into one callable. caseIndex picks the branch, and target is
 * cast to the type that branch expects, so a mismatched pair throws ClassCastException only when
 * invoke runs. Branches that act only by side effect return Unit.
 */
package restore

import android.widget.TextView
import com.inmobi.media.Sk
import com.inmobi.media.Xn
import app.drive.dialog.LocalStorageFullPresenter
import java.io.ByteArrayInputStream
import java.util.UUID
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.setting.PDFSettingActivity

/**
 * 인자 없는 여러 람다를 하나로 묶은 클래스.
 * caseIndex 로 동작을 고르고, target 객체를 대상으로 실행한다.
 */
class SwitchedLambda(
    private val caseIndex: Int,
    private val target: Any,
) : () -> Any? {
    override operator fun invoke(): Any? {
        // Any index outside 0 to 7 reaches the else branch, which builds a
        // LocalStorageFullPresenter from a MainActivity target.
        when (caseIndex) {
            0 -> {
                val tabType = (target as RestoreListFragment).arguments?.getString("arg_tab_type")
                return if (tabType != null) {
                    // The stored name must exactly match a TabType constant, or valueOf throws
                    // IllegalArgumentException. A missing argument falls back to RESTORABLE.
                    RestoreListFragment.TabType.valueOf(tabType)
                } else {
                    RestoreListFragment.TabType.RESTORABLE
                }
            }
            1 -> {
                (target as FilterActivity).launchSave()
                return Unit
            }
            2 -> return (target as PDFSettingActivity).findViewById<TextView>(R.id.tv_pdf_current)
            3 -> {
                // 저장된 식별자가 없으면 새 UUID 를 만든다
                return (target as com.moloco.sdk.internal.ilrd.a).b?.a ?: UUID.randomUUID().toString()
            }
            4 -> {
                (target as Function0<*>).invoke()
                return Unit
            }
            // The stream reads the given array directly, so later writes to that array show
            // through.
            5 -> return ByteArrayInputStream(target as ByteArray)
            6 -> return Sk.f(target as Sk)
            7 -> return Xn.h(target as Xn)
            else -> return LocalStorageFullPresenter(target as MainActivity)
        }
    }
}
