/*
 * Runs nine unrelated actions from one Function1, chosen by kind. target and p are cast to
 * whatever each branch works on. The branches include the sort row of AiDocumentDialog, building a
 * regex MatchGroup, hiding a FilterActivity panel, tiling a pattern over a canvas, and building a
 * query clause. They also include filtering paths against a set and opening the subscription
 * screen from settings. The branches that perform a UI action return Unit, and the rest return a
 * computed value.
 */
package app.details.menu

import c0.P_2
import com.inmobi.media.Fi
import com.inmobi.media.qi
import app.ui.dialog.ShareDialog
import gdrive.BaseCli
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.ShareSubscribeActivity
import app.setting.sync.SettingFragment
import analytics.EventLogger

/** Shared lambda body; [kind] selects the action run against [target]. */
class OptionLambda(val target: Any, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p: Any?): Any? {
        when (kind) {
            0 -> {
                val dialog = target as AiDocumentDialog
                dialog.callback.onSort()
                dialog.dismiss()

                EventLogger.logEvent("file_details", "file_details_more_sort")

                return Unit
            }
            1 -> {
                val it = p as Int
                val matchResult = (target as Nd.g_2).a
                val matcher = matchResult.a
                // A negative start makes the branch return null instead of a MatchGroup. Otherwise
                // the range runs from start up to end, so start 3 and end 7 give 3..6.
                val range = matcher.start(it) until matcher.end(it)
                return if (range.first >= 0)
                    MatchGroup(matchResult.a.group(it), range)
                else
                    null
            }
            2 -> {
                val panel = target as FilterActivity.AdjustPanel
                // This only hides the panel and leaves its other state as it is.
                panel.setVisible(false)
                return Unit
            }
            3 -> {
                val it = p as e0.e_2
                val pattern = target as P_2
                val patternWidth = pattern.width.toFloat()
                val patternHeight = pattern.height.toFloat()
                val width = b0.i_2.d(it.k())
                val height = b0.i_2.b(it.k())
                // Tile the image over the whole canvas, column by column
                var x = 0.0F
                while (x < width) {
                    var y = 0.0F
                    while (y < height) {
                        it.x(pattern, B4.p_2.a(x, y), e0.g_2.a)
                        // Each step moves by the pattern's own size. A 100x50 pattern on a 250x120
                        // canvas draws at x 0, 100, 200 and y 0, 50, 100, which is nine draws, and
                        // the last ones run past the edge.
                        y += patternHeight
                    }
                    x += patternWidth
                }
                return Unit
            }
            4 -> {
                // The event is logged before dismiss, so it is recorded even if dismiss throws.
                EventLogger.logEvent("permissions", "storage_dialog_cancel_sharepdf")
                val dialog = target as ShareDialog
                dialog.dismiss()
                return Unit
            }
            5 -> {
                val s = p as String
                val cli = target as BaseCli
                // The escaped text is wrapped in single quotes, so if escapeQuery returns abc the
                // result is 'abc' in parents.
                return "'" + cli.escapeQuery(s) + "' in parents"
            }
            6 -> {
                val factory = target as Fi
                val permission = p as qi
                return Fi.a(factory, permission)
            }
            7 -> {
                val localStoragePath = p as String
                val set = target as Set<*>
                // Empty paths and paths already in the set give false. With the set {"/a"}, "/a"
                // gives false and "/b" gives true.
                return localStoragePath.length > 0 && !set.contains(localStoragePath)
            }
            else -> {
                val safeContext = (target as SettingFragment).getActivity()
                if (safeContext != null) {
                    // 5839 is passed to the launcher as is. The vip event is logged only when an
                    // activity was present to launch from.
                    ShareSubscribeActivity.ShareSubscribeLauncher.launch(safeContext, 5839)
                    EventLogger.logEvent("vip_enter_setting", "vip_enter_click")
                }
                return Unit
            }
        }
    }
}
