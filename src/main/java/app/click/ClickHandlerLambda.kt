/*
 * Dispatches click and callback work on a kind fixed at construction: invoke casts the stored
 * target and the argument to what that branch expects and runs it. Most branches act on a screen
 * and return Unit, often ending with an analytics event. The screens are the camera panel, AI file
 * list, result, scan settings or any FragmentActivity. Kind 2 instead returns a Boolean membership
 * test against a HashSet target, and kind 3 forwards the input to a StreamEventChannel.
 * AppSettings.FACTORY is read once per call and shared by the camera and scan settings branches,
 * which both fetch their settings object through it.
 */
package app.click

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import app.util4.AnalyticsLogger
import app.data.AppSettings
import app.data.FileDataRepo
import app.details.menu.ImageDetailsDialog
import analytics.EventLogger
import app.sync6.LegacyObjectIdentity
import app.language.AppPreferences
import app.sync12.RenameAiDocumentDialog
import app.stream.StreamEventChannel
import consent.PolicyLauncher
import pdf.scanner.scannerapp.free.pdfscanner.home.setting.ScanSettingsActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraPanelView
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiFileListActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.result.ResultActivity

class ClickHandlerLambda(@JvmField val target: Any?, @JvmField val kind: Int) : Function1<Any?, Any> {
    override fun invoke(input: Any?): Any {
        val it = kind
        val instance = AppSettings.FACTORY
        val byProvider = target
        return when (it) {
            0 -> {
                val it = input as View
                CameraPanelView.DEFAULT_VALUE
                val self = byProvider as CameraPanelView
                val context = self.context
                // The first-use check is reset before the tip view is hidden, and the panel's own
                // ID card tip handler runs last with the clicked view.
                val settings = instance.getInstance(context)
                settings.resetFirstCheck()
                val first = self.layoutIdTypeFirstTip
                first.visibility = View.GONE
                self.onIdCardTipClick(it)
                Unit
            }
            1 -> {
                val it = input as View?
                val self = byProvider as AiFileListActivity
                val file = self.currentFile
                val item = self.getCurrentItem()
                // The dialog needs both the current file and the current item; if either is null
                // no dialog opens, yet the more click is still logged below.
                if (file != null && item != null) {
                    val publicImgPathHolder = file
                    val tempImgFolder = item
                    val test = AiFileListActivity.INITIAL_PAGE_INDEX
                    val dialog = ImageDetailsDialog(self, tempImgFolder, publicImgPathHolder, self)
                    dialog.initContent()
                    dialog.show()
                    Unit
                } else {}
                val key = "img_details"
                val path = "img_details_more_click"
                EventLogger.logEvent(key, path)
                Unit
            }
            2 -> {
                // Returns true when the identity's path is in the target set; e.g. a set holding a
                // path and an identity carrying that same path gives true, any other path gives
                // false.
                val path = (input as LegacyObjectIdentity).path
                val set = byProvider as HashSet<*>
                val called = set.contains(path)
                called
            }
            3 -> {
                (byProvider as StreamEventChannel).offer(input as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream.e_2.b_2)
                Unit
            }
            4 -> {
                val it = input as View?
                val self = byProvider as ResultActivity
                val doc = self.currentDoc
                if (doc != null) {
                    val instance = FileDataRepo.getInstance(self)
                    val path = doc.dirPath
                    // A document whose directory has no matching folder makes the !! throw
                    // NullPointerException, so neither the rename dialog nor the event below
                    // happens.
                    val folder = instance.findFolderByPath(path)!!
                    val factory = RenameAiDocumentDialog.DocumentDialogFactory.create(folder, doc, ResultActivity.RenameCallback(self))
                    val fm = self.supportFragmentManager
                    factory.showDialog(fm)
                    Unit
                } else {}
                val key = "result"
                val path = "result_raname_click"
                EventLogger.logEvent(key, path)
                Unit
            }
            5 -> {
                val it = input as AppCompatTextView?
                val self = byProvider as FragmentActivity
                val resources = self.resources
                // The raw id is resolved through Resources.getColor and handed to the policy
                // screen together with the activity.
                val color = resources.getColor(2131099729)
                PolicyLauncher.openPolicy(color, self)
                Unit
            }
            else -> {
                val it = input as View?
                val self = byProvider as ScanSettingsActivity
                val switchView = self.swScanCamera
                // The switch is flipped in code, then its new state, not the old one, goes to
                // setWcEnabled, to the pb_iswc preference and to the on or off suffix; e.g. a
                // switch that was off ends on, stores true and logs
                // scansettings_startwithcamera_on.
                val prev = switchView.isChecked()
                switchView.setChecked(!prev)
                val settings = instance.getInstance(self)
                val check = self.swScanCamera
                settings.setWcEnabled(check.isChecked())
                val context = settings.appContext
                val preferences = AppPreferences.factory.get(context)
                // The persisted value is read back through getWcEnabled, so the stored preference
                // matches what the settings object holds after setWcEnabled.
                AppPreferences.putBoolean(preferences, "pb_iswc", settings.getWcEnabled())
                val isOn = self.swScanCamera
                val suffix = if (isOn.isChecked()) "on" else "off"
                val action = "scansettings_startwithcamera_$suffix"
                AnalyticsLogger.logSettings(action)
                Unit
            }
        }
    }
}
