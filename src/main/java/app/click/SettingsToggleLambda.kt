/*
 * Routes invoke to one of eight actions by the kind given at construction, casting the stored
 * target and the argument for that branch. Kinds 0, 2 and 3 hand off to another call and return
 * its result, and kind 4 builds a string from a SerialDescriptor element; the rest act on an
 * activity and return Unit. The add signature branch starts a main-thread coroutine and then logs
 * two events. The else branch toggles the manual crop switch, stores and persists its inverted
 * flag, then logs the switch's state.
 */
package app.click

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.util4.AnalyticsLogger
import app.data.AppSettings
import app.language.AppPreferences
import signature.addSignatureCoroutine
import com.inmobi.media.Ej
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.descriptors.SerialDescriptor
import pdf.scanner.scannerapp.free.pdfscanner.home.setting.ScanSettingsActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraPanelView
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.AddSignatureActivity
import app.context.FeedbackBaseActivity
import app.ui.callback.ChoiceDialog

class SettingsToggleLambda(@JvmField val target: Any?, @JvmField val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(input: Any?): Any {
        val it = kind
        val instance = AppSettings.FACTORY
        val self = target
        return when (it) {
            0 -> {
                (self as CameraPanelView).onIdCardSingleSideTipClick(input as View)
            }
            1 -> {
                val it = input as View
                FilterActivity.BANNER_INTERPOLATOR
                (self as FilterActivity).onLeftActionClick()
                Unit
            }
            2 -> {
                val setting = input as Boolean
                Ej.a(self as Ej, setting)
            }
            3 -> {
                com.inmobi.media.a0_2.a(self as com.inmobi.media.a0_2, input as com.inmobi.media.X_2)
            }
            4 -> {
                val idx = input as Int
                val name = (self as SerialDescriptor).getElementName(idx)
                val annotations = self.getElementDescriptor(idx)
                // Yields the element name and its descriptor's serialName joined by a colon, e.g.
                // "id: kotlin.Int" for an element id of type Int; an index outside the
                // descriptor's elements throws.
                val kindName = annotations.serialName
                "$name: $kindName"
            }
            5 -> {
                val it = input as View?
                val self = self as AddSignatureActivity
                val test = AddSignatureActivity.NO_VALUE
                // The coroutine is launched on the activity's scope and not awaited, so both
                // events below can be logged before addSignatureCoroutine finishes.
                self.launch(Dispatchers.Main) { addSignatureCoroutine(self) }
                val key = "ee_frs"
                val intent = self.getIntent()
                // A missing ee_frs extra reads as 0, which like any value outside 1 to 5 maps to
                // pdf; a value of 3 logs addsignature_done_result.
                val raw = intent.getIntExtra(key, 0)
                val entryTag = when (raw) {
                    1 -> "img"
                    2 -> "tools"
                    3 -> "result"
                    4 -> "edit"
                    5 -> "pdfmore"
                    else -> "pdf"
                }
                val action = "addsignature_done_$entryTag"
                AnalyticsLogger.logSignature(action)
                val settings = instance.getInstance(self)
                val colorName = settings.getSignColor().name
                // The color's name is lowercased with Locale.ROOT so the event key does not vary
                // with device language; e.g. BLUE logs addsignature_color_blue.
                val lowerColor = colorName.lowercase(Locale.ROOT)
                val colorAction = "addsignature_color_$lowerColor"
                AnalyticsLogger.logSignature(colorAction)
                Unit
            }
            6 -> {
                val it = input as AppCompatImageView
                val self = self as FeedbackBaseActivity
                val test = FeedbackBaseActivity.unusedFlag
                val idx = ChoiceDialog.DEFAULT_INDEX
                val dialog = ChoiceDialog(self, self)
                dialog.initContent()
                dialog.show()
                Unit
            }
            else -> {
                val it = input as View?
                val self = self as ScanSettingsActivity
                val manual = self.swManuallyCrop
                val oldState = manual.isChecked()
                // The switch is flipped first, so the saved value and the on or off suffix both
                // follow the new position; e.g. turning it on stores false through setBiscp and
                // logs scansettings_manualcrop_on.
                manual.setChecked(!oldState)
                val settings = instance.getInstance(self)
                val check = self.swManuallyCrop
                // The stored flag is the inverse of the switch state
                val manualEnabled = !check.isChecked()
                settings.setBiscp(manualEnabled)
                val context = settings.appContext
                val prefs = AppPreferences.factory.get(context)
                // Persisted under pb_biscp from getBiscp, so the preference holds the inverted
                // flag, not the switch state.
                AppPreferences.putBoolean(prefs, "pb_biscp", settings.getBiscp())
                val isOn = self.swManuallyCrop
                val suffix = if (isOn.isChecked()) "on" else "off"
                val action = "scansettings_manualcrop_$suffix"
                AnalyticsLogger.logSettings(action)
                Unit
            }
        }
    }
}
