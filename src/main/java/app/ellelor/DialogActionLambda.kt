/*
 * Dispatches on kind across three callers and casts the untyped target, value and p1 in each
 * branch. Kind 0 updates an AiFile row through the target DAO's update adapter. Kind 1 handles
 * confirmation of the crop mode dialog. Any other kind passes a Context and the value to a
 * two-argument function and returns its result as a View.
 */
package app.ellelor

import ai.file.model.AiFile
import android.content.Context
import android.view.View
import androidx.sqlite.SQLiteConnection
import app.crop.detect.CropModeDialog
import app.data.AppSettings
import app.language.AppPreferences
import app.util4.AnalyticsLogger
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.n_2
import kotlin.jvm.internal.Ref

class DialogActionLambda(val kind: Int,
                         val target: Any?,
                         val value: Any?,
) : Function1<Any?,Any?>     {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {

                // updateAdapter 是另一个 EntityDeleteOrUpdateAdapter
                (target as AiFileDaoImpl2).updateAdapter.handle(p1 as SQLiteConnection, value as AiFile)
                return Unit
            }
            1 -> {
                val dialog = target as CropModeDialog
                // The choice is stored twice, in this order: first on the AppSettings instance,
                // then persisted under the key pb_ibsacd.
                val settings = AppSettings.getInstance(dialog.cropContext)
                val autoCrop = value as Ref.BooleanRef
                val isBsacd = autoCrop.element
                settings.isBsacd = isBsacd
                AppPreferences.putBoolean(AppPreferences.getInstance(settings.context), "pb_ibsacd", isBsacd)
                // The confirm event is logged first, then exactly one of the autocrop or nocrop
                // events depending on the same flag. The dialog is dismissed only after all
                // logging.
                AnalyticsLogger.logEvent("multicrop_ask",
                    "multi_ok_click")
                if (autoCrop.element) {

                    AnalyticsLogger.logEvent("multicrop_ask",
                        "multi_crop_autocrop")
                } else {

                    AnalyticsLogger.logEvent("multicrop_ask",
                        "multi_crop_nocrop")
                }
                dialog.dismiss()
                return Unit

            }
            else ->{
                val context = p1 as Context
                val adData = value as n_2
                // The cast to View throws if the wrapped function returns anything else.
                return (target as Function2<Any?, Any?, Any?>).invoke(context, adData) as View

            }

        }
    }
}
